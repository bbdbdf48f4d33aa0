/*
 * Builds and sends the app's server requests for gateways, users, devices, policies, groups, time
 * settings and sessions. Each public static method packs its arguments into a list of name/value
 * pairs, wraps them with the caller's callbacks in a request object, and calls commit. Results
 * come back through ResponseCallback rather than return values. Many write operations first ask
 * the PermissionVerifyer singleton. When that check fails they report a failure through the
 * callback and send nothing. Loading the class registers async event handlers for five request
 * types with ClientBridgeManager, and the last two methods inspect the JSON "error" field of a
 * ServerResponse.
 */
package com.home.services;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils.ResponseCallback;
import com.home.entities.Requests.CheckVersionRequest;
import com.home.entities.Requests.DevicesRequests.AddDeviceRequest;
import com.home.entities.Requests.DevicesRequests.AddGatewayRequest;
import com.home.entities.Requests.DevicesRequests.BindGatewayRequest;
import com.home.entities.Requests.DevicesRequests.ChangeControlConfigRequest;
import com.home.entities.Requests.DevicesRequests.ChangeStateRequest;
import com.home.entities.Requests.DevicesRequests.DeleteDeviceRequest;
import com.home.entities.Requests.DevicesRequests.DeleteGatewayRequest;
import com.home.entities.Requests.DevicesRequests.DoCalibrationRequest;
import com.home.entities.Requests.DevicesRequests.GetDevicesRequest;
import com.home.entities.Requests.DevicesRequests.GetGatewaysRequest;
import com.home.entities.Requests.DevicesRequests.GetNotificationTopicRequest;
import com.home.entities.Requests.DevicesRequests.UnbindGatewayRequest;
import com.home.entities.Requests.DevicesRequests.UpdateDeviceNameRequest;
import com.home.entities.Requests.GetSessionRequest;
import com.home.entities.Requests.GroupRequests.AddGroupDeviceRequest;
import com.home.entities.Requests.GroupRequests.AddGroupRequest;
import com.home.entities.Requests.GroupRequests.GetGroupsRequest;
import com.home.entities.Requests.GroupRequests.RemoveGroupDeviceRequest;
import com.home.entities.Requests.GroupRequests.RemoveGroupRequest;
import com.home.entities.Requests.GroupRequests.UpdateGroupRequest;
import com.home.entities.Requests.PolicyRequests.AddPolicyRequest;
import com.home.entities.Requests.PolicyRequests.DeletePolicyRequest;
import com.home.entities.Requests.PolicyRequests.DoPolicyRequest;
import com.home.entities.Requests.PolicyRequests.GetPoliciesRequest;
import com.home.entities.Requests.PolicyRequests.UpdatePolicyRequest;
import com.home.entities.Requests.SetSessionRequest;
import com.home.entities.Requests.TimeRequests.GetAvailableTimezonesRequest;
import com.home.entities.Requests.TimeRequests.GetDateRequest;
import com.home.entities.Requests.TimeRequests.GetTimeRequest;
import com.home.entities.Requests.TimeRequests.GetTimeZoneRequest;
import com.home.entities.Requests.TimeRequests.SetDateRequest;
import com.home.entities.Requests.TimeRequests.SetTimeRequest;
import com.home.entities.Requests.TimeRequests.SetTimeZoneRequest;
import com.home.entities.Requests.UUICRequests.ClearUUICRequest;
import com.home.entities.Requests.UUICRequests.GetUUICRequest;
import com.home.entities.Requests.UUICRequests.SetUUICRequest;
import com.home.entities.Requests.UsersRequests.AddUserRequest;
import com.home.entities.Requests.UsersRequests.ChangeDisplayNameRequest;
import com.home.entities.Requests.UsersRequests.ChangePasswordRequest;
import com.home.entities.Requests.UsersRequests.ChangeRoleRequest;
import com.home.entities.Requests.UsersRequests.GetUsersRequest;
import com.home.entities.Requests.UsersRequests.IsLoggedInUserRequest;
import com.home.entities.Requests.UsersRequests.LoginRequest;
import com.home.entities.Requests.UsersRequests.LogoutRequest;
import com.home.entities.Requests.UsersRequests.RemoveUserRequest;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.devices.Gateway;
import com.home.services.Events.BridgeEventHandler;
import com.home.services.Events.Bridges.ClientBridgeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no mutable state of its own; the shared state it
 * relies on lives in the GatewaysManager, PermissionVerifyer, StringHolder and ClientBridgeManager
 * singletons.
 */
public class API
{
    public static final String developerKey = "YOUR_DEVELOPER_KEY";

    /**
     * Runs once, when the class is first initialized, so the handlers are registered before any
     * request method here can run. Reading developerKey from another class does not trigger it,
     * because that field is a compile-time constant and is inlined.
     */
    static
    {
        initAsyncHandlers();
    }

    /**
     * Maps each request type's eventName to the handler returned by its static
     * getAsyncEventHandler. Because a HashMap keeps one value per key, two types sharing an
     * eventName would leave only the later handler. The method is public, so callers can run the
     * registration again after the static block has done it.
     */
    public static void initAsyncHandlers()
    {
        Map<String,BridgeEventHandler> asyncEventHandlerMap = new HashMap<String,BridgeEventHandler>();
        asyncEventHandlerMap.put(ChangeStateRequest.eventName, ChangeStateRequest.getAsyncEventHandler());
        asyncEventHandlerMap.put(ChangeControlConfigRequest.eventName, ChangeControlConfigRequest.getAsyncEventHandler());
        asyncEventHandlerMap.put(DoCalibrationRequest.eventName, DoCalibrationRequest.getAsyncEventHandler());
        asyncEventHandlerMap.put(DoPolicyRequest.eventName, DoPolicyRequest.getAsyncEventHandler());
        asyncEventHandlerMap.put(SetTimeZoneRequest.eventName, SetTimeZoneRequest.getAsyncEventHandler());

        ClientBridgeManager.getInstance().addEventHandlers(asyncEventHandlerMap);
    }

    // //////////////////////////////////////////////////
    // //////////////////// Gateways ////////////////////
    // //////////////////////////////////////////////////

    public static void addGateway(String licenseKey, String gatewayName, ResponseCallback<String> successResult)
    {
        // Unlike deleteGateway, adding a gateway has no permission check. gatewayName is sent as a
        // pair and is also handed to the request object itself.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("licenseKey", licenseKey));
        nameValuePairs.add(new BasicNameValuePair("gatewayName", gatewayName));

        AddGatewayRequest addGatewayRequest = new AddGatewayRequest(nameValuePairs, gatewayName, successResult);
        addGatewayRequest.commit();
    }

    public static void deleteGateway(int gatewayId, ResponseCallback<String> successResult)
    {
        // Permission-gated pattern used by most write operations: the check runs before any pair
        // is built. If it fails, onFailure runs synchronously on the caller's thread with the
        // StringHolder text for key "error_6004", and no request is created or committed.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Concatenating with "" turns the int into its decimal text, so gatewayId 42 is sent
            // as "42".
            nameValuePairs.add(new BasicNameValuePair("gatewayId", "" + gatewayId));

            DeleteGatewayRequest deleteGatewayRequest = new DeleteGatewayRequest(nameValuePairs, successResult);
            deleteGatewayRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getGateways(ResponseCallback<String> successResult)
    {
        // Listing gateways sends an empty parameter list; the outcome arrives only through
        // successResult.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetGatewaysRequest getGatewaysRequest = new GetGatewaysRequest(nameValuePairs, successResult);
        getGatewaysRequest.commit();
    }

    public static void bindGateway(ResponseCallback<String> successResult)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The current gateway must already be set in GatewaysManager, because both lines
        // dereference getCurrentGateway() without a null check. It is read twice, once per value.
        nameValuePairs.add(new BasicNameValuePair("gatewayId", "" + GatewaysManager.getInstance().getCurrentGateway().getID()));
        nameValuePairs.add(new BasicNameValuePair("demoSessionExpiration", "" + GatewaysManager.getInstance().getCurrentGateway().getDemoSessionExpiration()));

        BindGatewayRequest bindGatewayRequest = new BindGatewayRequest(nameValuePairs, successResult);
        bindGatewayRequest.commit();
    }

    public static void unbindGateway(ResponseCallback<String> successResult)
    {
        // Unlike bindGateway, no gateway id is sent; the request carries no parameters.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        UnbindGatewayRequest unbindGatewayRequest = new UnbindGatewayRequest(nameValuePairs, successResult);
        unbindGatewayRequest.commit();
    }

    // //////////////////////////////////////////////////
    // ////////////////// Check Version /////////////////
    // //////////////////////////////////////////////////

    public static void checkVersion(String currentVersion, ResponseCallback<String> successResult)
    {
        URL.getClientApp();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Platform and application name are fixed strings, so only clientApplicationVersion varies
        // with the caller.
        nameValuePairs.add(new BasicNameValuePair("clientPlatform", "Android"));
        nameValuePairs.add(new BasicNameValuePair("clientApplicationVersion", currentVersion));
        nameValuePairs.add(new BasicNameValuePair("clientApplicationName", "MindolifeMainApp"));

        CheckVersionRequest checkVersionRequest = new CheckVersionRequest(nameValuePairs, successResult);
        checkVersionRequest.commit();
    }

    // //////////////////////////////////////////////////
    // ///////////////////// UUIC ///////////////////////
    // //////////////////////////////////////////////////

    static public void getUUIC(int requestMode, String category, ResponseCallback<String> successResult)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // requestMode is sent as decimal text and is also passed to the GetUUICRequest
        // constructor. newFormat is always "true", because true + "" yields that string.
        nameValuePairs.add(new BasicNameValuePair("requestMode", requestMode + ""));
        nameValuePairs.add(new BasicNameValuePair("category", category));
        nameValuePairs.add(new BasicNameValuePair("newFormat", true + ""));

        GetUUICRequest getUUICRequest = new GetUUICRequest(nameValuePairs, requestMode, successResult);
        getUUICRequest.commit();
    }

    static public void setUUIC(String categoriesJson, boolean isNew, ResponseCallback<String> successResult)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // categoriesJson is forwarded unchanged as one parameter; isNew becomes "true" or "false".
        nameValuePairs.add(new BasicNameValuePair("categories", categoriesJson));
        nameValuePairs.add(new BasicNameValuePair("isNew", isNew + ""));
        nameValuePairs.add(new BasicNameValuePair("newFormat", true + ""));

        SetUUICRequest setUUICRequest = new SetUUICRequest(nameValuePairs, successResult);
        setUUICRequest.commit();
    }

    static public void clearUUIC(int requestMode, String category, ResponseCallback<String> successResult)
    {
        // Takes the same requestMode and category keys as getUUIC, but unlike getUUIC and setUUIC
        // it sends no newFormat flag.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("requestMode", requestMode + ""));
        nameValuePairs.add(new BasicNameValuePair("category", category));

        ClearUUICRequest clearUUICRequest = new ClearUUICRequest(nameValuePairs, successResult);
        clearUUICRequest.commit();
    }

    // //////////////////////////////////////////////////
    // /////////////////// Login / Session ///////////////
    // //////////////////////////////////////////////////

    public static void isLoggedInUser(ResponseCallback<String> successResult)
    {
        // Sends no parameters; whether a user is logged in is decided from the reply delivered to
        // successResult.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        IsLoggedInUserRequest isLoggedInUserRequest = new IsLoggedInUserRequest(nameValuePairs, successResult);
        isLoggedInUserRequest.commit();
    }

    public static void logout(ResponseCallback<String> successResult)
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        LogoutRequest logoutRequest = new LogoutRequest(nameValuePairs, successResult);
        logoutRequest.commit();
    }

    /**
     * Convenience overload that always asks the login request to update its cache.
     */
    public static void login(String username, String password, boolean keepMeLoggedIn, ResponseCallback<String> successResult)
    {
        login(username, password, keepMeLoggedIn, true, successResult);
    }

    public static void login(String username, String password, boolean keepMeLoggedIn, boolean shouldUpdateCache, ResponseCallback<String> successResult)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The gateway is checked before any pair is added. With no current gateway, the callback
        // fails with an empty message, the method returns, and nothing is sent.
        Gateway currentGateway = GatewaysManager.getInstance().getCurrentGateway();

        if (currentGateway == null)
        {
            Log.i("API_gatewayError", "current gateway is null");
            successResult.onFailure("");
            return;
        }

        nameValuePairs.add(new BasicNameValuePair("username", username));
        String keepMeLoggedInTime;
        // The session time is derived in two steps. Step one: a non-demo gateway with
        // keepMeLoggedIn true gets "-1", and every other case gets "86400". Step two, below: a
        // demo gateway replaces that value with its own demo expiration.
        if (keepMeLoggedIn && !currentGateway.isDemo())
        {
            keepMeLoggedInTime = "-1";
        }
        else
        {
            keepMeLoggedInTime = "86400";
        }

        // For a demo gateway this always overrides the value above. For example, a demo gateway
        // whose getDemoSessionExpiration() is 3600 sends "3600", whatever keepMeLoggedIn is.
        if (currentGateway.isDemo())
        {
            keepMeLoggedInTime = "" + currentGateway.getDemoSessionExpiration();
        }

        nameValuePairs.add(new BasicNameValuePair("password", password));
        // The caller's flag is sent unchanged, even for a demo gateway whose time came from the
        // demo expiration.
        nameValuePairs.add(new BasicNameValuePair("keepMeLoggedIn", "" + keepMeLoggedIn));
        nameValuePairs.add(new BasicNameValuePair("keepMeLoggedInTime", keepMeLoggedInTime));
        // Null credentials are only logged here. The pairs already hold those values, and the
        // request is still committed.
        if (username == null)
        {
            Log.i("username", "null");
        }
        if (password == null)
        {
            Log.i("password", "null");
        }

        LoginRequest loginRequest = new LoginRequest(nameValuePairs, successResult);
        // Must be called before commit so that the cache setting applies to this request.
        loginRequest.updateCache(shouldUpdateCache);
        loginRequest.commit();
    }

    public static void getSessionClientInfo(ResponseCallback<String> successResult)
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetSessionRequest getSessionRequest = new GetSessionRequest(nameValuePairs, successResult);
        getSessionRequest.commit();
    }

    /**
     * All three strings are sent unchanged under their own keys.
     */
    public static void setSessionClientInfo(String nickname, String clientName, String clientSource, ResponseCallback<String> successResult)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
        nameValuePairs.add(new BasicNameValuePair("clientName", clientName));
        nameValuePairs.add(new BasicNameValuePair("clientSource", clientSource));

        SetSessionRequest setSessionRequest = new SetSessionRequest(nameValuePairs, successResult);
        setSessionRequest.commit();
    }

    // //////////////////////////////////////////////////
    // ///////////////////// Users //////////////////////
    // //////////////////////////////////////////////////

    public static void addUser(String displayName, String username, String password, String role, ResponseCallback<String> successResult)
    {
        // Gated like deleteGateway; displayName, username, password and role are sent as four
        // separate pairs.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("displayName", displayName));
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("role", role));

            AddUserRequest addUserRequest = new AddUserRequest(nameValuePairs, successResult);
            addUserRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void removeUser(String userId, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // userId is already a String, so the concatenation only changes a null id into the
            // text "null".
            nameValuePairs.add(new BasicNameValuePair("userId", "" + userId));

            RemoveUserRequest removeUserRequest = new RemoveUserRequest(nameValuePairs, successResult);
            removeUserRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getUsers(ResponseCallback<String> successResult)
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetUsersRequest getUsersRequest = new GetUsersRequest(nameValuePairs, successResult);
        getUsersRequest.commit();
    }

    public static void changePassword(String userId, String oldPassword, String newPassword, ResponseCallback<String> successResult)
    {
        // No permission check here, so any caller can send a password change; both old and new
        // passwords travel as pairs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("oldPassword", oldPassword));
        nameValuePairs.add(new BasicNameValuePair("newPassword", newPassword));

        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(nameValuePairs, successResult);
        changePasswordRequest.commit();
    }

    /**
     * Ungated like changePassword; it sends only the user id and the new name.
     */
    public static void changeDisplayName(String userId, String newDisplayName, ResponseCallback<String> successResult)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("newDisplayName", newDisplayName));

        ChangeDisplayNameRequest changeDisplayNameRequest = new ChangeDisplayNameRequest(nameValuePairs, successResult);
        changeDisplayNameRequest.commit();
    }

    public static void changeRole(String userId, String role, ResponseCallback<String> successResult)
    {
        // Unlike changeDisplayName, a role change requires the permission check to pass.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", userId));
            nameValuePairs.add(new BasicNameValuePair("role", role));

            ChangeRoleRequest changeRoleRequest = new ChangeRoleRequest(nameValuePairs, successResult);
            changeRoleRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    // //////////////////////////////////////////////////
    // ////////////////// Devices ///////////////////////
    // //////////////////////////////////////////////////

    public static void addDevice(String deviceName, String licenseKey, ResponseCallback<String> successResult)
    {
        // The device name is sent under key "name", the same key updateDeviceName uses.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("licenseKey", licenseKey));
            nameValuePairs.add(new BasicNameValuePair("name", deviceName));

            AddDeviceRequest addDeviceRequest = new AddDeviceRequest(nameValuePairs, successResult);
            addDeviceRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    /**
     * At least one id must be passed: the varargs array is read at index 0 in both branches, so an
     * empty call throws ArrayIndexOutOfBoundsException.
     */
    public static void deleteDevice(ResponseCallback<String> successResult, String removeControlPassword, Integer... deviceId)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("removeControlPassword", removeControlPassword));
            // A single id goes under key "id", while several go under key "ids" as one
            // comma-joined string.
            if (deviceId.length == 1)
            {
                nameValuePairs.add(new BasicNameValuePair("id", "" + deviceId[0]));
            }
            else
            {
                // Worked example: ids 3, 7, 9 start the list as "3", then the loop appends ",7"
                // and ",9", giving "3,7,9".
                String list = deviceId[0] + "";

                for (int i = 1; i < deviceId.length; ++i)
                {
                    list += "," + deviceId[i];
                }

                nameValuePairs.add(new BasicNameValuePair("ids", list));
            }

            DeleteDeviceRequest deleteDeviceRequest = new DeleteDeviceRequest(nameValuePairs, successResult);
            deleteDeviceRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getDevices(ResponseCallback<String> successResult)
    {
        // This request type is built from the callback alone, with no pair list.
        GetDevicesRequest getDevicesRequest = new GetDevicesRequest(successResult);
        try
        {
            // Any exception thrown by commit is caught and only logged. In that case successResult
            // is never notified.
            getDevicesRequest.commit();
        }
        catch (Exception ex)
        {
            Log.i("API_Error", "getDevices Exception: " + ex.toString());
        }
    }

    /**
     * Gated; the id and the new name are sent under the keys "id" and "name".
     */
    public static void updateDeviceName(String deviceName, int deviceId, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", "" + deviceId));
            nameValuePairs.add(new BasicNameValuePair("name", deviceName));

            UpdateDeviceNameRequest updateDeviceNameRequest = new UpdateDeviceNameRequest(nameValuePairs, successResult);
            updateDeviceNameRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    /**
     * No permission check is made here. successResultCallback receives the direct reply.
     * asyncCallback goes to the request, whose handler for ChangeStateRequest.eventName was
     * registered in initAsyncHandlers. controlId and jsonValue are both sent as pairs and passed
     * to the constructor.
     */
    public static void changeControlState(int controlId, String jsonValue, ResponseCallback<String> successResultCallback, ResponseCallback<String> asyncCallback)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", "" + controlId));
        nameValuePairs.add(new BasicNameValuePair("state", jsonValue));

        ChangeStateRequest changeStateRequest = new ChangeStateRequest(controlId, jsonValue, nameValuePairs, successResultCallback, asyncCallback);
        changeStateRequest.commit();
    }

    public static void changeControlConfig(int controlId, String jsonValue, ResponseCallback<String> successResultCallback, ResponseCallback<String> asyncCallback)
    {
        // On refusal only successResultCallback is told. asyncCallback is never invoked.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", "" + controlId));
            nameValuePairs.add(new BasicNameValuePair("config", jsonValue));

            ChangeControlConfigRequest changeControlConfigRequest = new ChangeControlConfigRequest(nameValuePairs, successResultCallback, asyncCallback);
            changeControlConfigRequest.commit();
        }
        else
        {
            successResultCallback.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    /**
     * Takes three callbacks: successResultCallback for the direct reply or a permission refusal,
     * and onSuccessCallback and onErrorCallback, which go to DoCalibrationRequest together with
     * controlId. Its async handler is registered under DoCalibrationRequest.eventName.
     */
    public static void doCalibration(int controlId, String calibrationName, ResponseCallback<String> successResultCallback, ResponseCallback<String> onSuccessCallback, ResponseCallback<String> onErrorCallback)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", "" + controlId));
            // calibrationName is sent under key "action"; the concatenation makes a null name the
            // text "null".
            nameValuePairs.add(new BasicNameValuePair("action", "" + calibrationName));

            DoCalibrationRequest calibrationRequest = new DoCalibrationRequest(nameValuePairs, successResultCallback, onSuccessCallback, onErrorCallback, controlId);
            calibrationRequest.commit();
        }
        else
        {
            successResultCallback.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    /**
     * Ungated; the registration id is sent under key "regID".
     */
    public static void getNotificationTopic(String regID, ResponseCallback<String> successResultCallback)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("regID", regID));

        GetNotificationTopicRequest getNotificationTopicRequest = new GetNotificationTopicRequest(nameValuePairs, successResultCallback);
        getNotificationTopicRequest.commit();
    }

    // //////////////////////////////////////////////////
    // /////////////////// Policies ////////////////////
    // //////////////////////////////////////////////////

    public static void addPolicy(String name, Boolean status, Boolean isOneTime, Boolean isExecuted, String groupId,
                                 String extendedDetails, String tagsString, String type, ResponseCallback<String> successResult)
    {
        // Boolean objects are concatenated, so each flag is sent as "true" or "false", or as
        // "null" when the argument is null; groupId is sent under key "groupID".
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("groupID", groupId));
        nameValuePairs.add(new BasicNameValuePair("isExecuted", "" + isExecuted));
        nameValuePairs.add(new BasicNameValuePair("isOneTime", "" + isOneTime));
        nameValuePairs.add(new BasicNameValuePair("status", "" + status));
        nameValuePairs.add(new BasicNameValuePair("extendedDetails", extendedDetails));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("tags", tagsString));

        AddPolicyRequest addPolicyRequest = new AddPolicyRequest(nameValuePairs, successResult);
        addPolicyRequest.commit();
    }

    public static void deletePolicy(int policyID, ResponseCallback<String> successResult)
    {
        // No permission check here or anywhere else in the policy methods; the policy is
        // identified only by its numeric id.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", "" + policyID));

        DeletePolicyRequest deletePolicyRequest = new DeletePolicyRequest(nameValuePairs, successResult);
        deletePolicyRequest.commit();
    }

    public static void getPolicies(Boolean enabledPoliciesOnly, ResponseCallback<String> successResult)
    {
        // The request is committed with an empty parameter list.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetPoliciesRequest getPoliciesRequest = new GetPoliciesRequest(nameValuePairs, successResult);
        getPoliciesRequest.commit();
    }

    public static void updatePolicy(int policyId, String name, Boolean status, Boolean isOneTime, Boolean isExecuted, String groupId,
                                    String extendedDetails, String tagsString, String type, ResponseCallback<String> successResult)
    {
        // Sends the same keys as addPolicy plus "id", so an update needs every field again, not
        // just the changed ones.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", "" + policyId));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("status", "" + status));
        nameValuePairs.add(new BasicNameValuePair("groupID", groupId));
        nameValuePairs.add(new BasicNameValuePair("isExecuted", "" + isExecuted));
        nameValuePairs.add(new BasicNameValuePair("isOneTime", "" + isOneTime));
        nameValuePairs.add(new BasicNameValuePair("extendedDetails", extendedDetails));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("tags", tagsString));

        UpdatePolicyRequest updatePolicyRequest = new UpdatePolicyRequest(nameValuePairs, successResult);
        updatePolicyRequest.commit();
    }

    public static void doPolicy(int policyID, ResponseCallback<String> asyncCallback)
    {
        // Only an async callback is taken. DoPolicyRequest receives policyID and asyncCallback,
        // and its handler is registered under DoPolicyRequest.eventName, so there is no separate
        // direct-result callback.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", "" + policyID));

        DoPolicyRequest doPolicyRequest = new DoPolicyRequest(nameValuePairs, policyID, asyncCallback);
        doPolicyRequest.commit();
    }

    // ///////////////////////////////////////////////////
    // ///////////////// Groups //////////////////////////
    // ///////////////////////////////////////////////////

    public static void addGroup(String groupName, int groupType, String groupDescription, String devicesString, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("name", groupName));
            nameValuePairs.add(new BasicNameValuePair("type", "" + groupType));
            // The "devices" key is left out entirely when devicesString is null, rather than being
            // sent with a null value.
            if (devicesString != null)
            {
                nameValuePairs.add(new BasicNameValuePair("devices", devicesString));
            }
            // Unlike devices, the description is always added, even when it is null.
            nameValuePairs.add(new BasicNameValuePair("description", groupDescription));

            AddGroupRequest addGroupRequest = new AddGroupRequest(nameValuePairs, successResult);
            addGroupRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void removeGroup(int groupId, ResponseCallback<String> successResult)

    {
        // Gated; the group is identified only by its id.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", "" + groupId));

            RemoveGroupRequest removeGroupRequest = new RemoveGroupRequest(nameValuePairs, successResult);
            removeGroupRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getGroups(ResponseCallback<String> successResult)
    {
        // Reading groups is not gated, while every group change below is.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetGroupsRequest getGroupsRequest = new GetGroupsRequest(nameValuePairs, successResult);
        getGroupsRequest.commit();
    }

    public static void updateGroup(int groupId, String groupName, Integer groupType, String description, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", "" + groupId));
            nameValuePairs.add(new BasicNameValuePair("name", groupName));
            // groupType is an Integer, so a null argument is sent as the text "null" instead of
            // failing.
            nameValuePairs.add(new BasicNameValuePair("type", "" + groupType));
            nameValuePairs.add(new BasicNameValuePair("description", description));

            UpdateGroupRequest updateGroupRequest = new UpdateGroupRequest(nameValuePairs, successResult);
            updateGroupRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void addGroupDevice(int groupId, String deviceId, String description, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // deviceId is a String here, while deleteDevice takes Integer ids.
            nameValuePairs.add(new BasicNameValuePair("groupId", "" + groupId));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
            nameValuePairs.add(new BasicNameValuePair("description", description));

            AddGroupDeviceRequest addGroupDeviceRequest = new AddGroupDeviceRequest(nameValuePairs, successResult);
            addGroupDeviceRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void removeGroupDevice(int groupId, String deviceId, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            // Mirrors addGroupDevice without the description.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("groupId", "" + groupId));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));

            RemoveGroupDeviceRequest removeGroupDeviceRequest = new RemoveGroupDeviceRequest(nameValuePairs, successResult);
            removeGroupDeviceRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    // //////////////////////////////////////////////////
    // /////////////////// Time & Date /////////////////
    // //////////////////////////////////////////////////

    public static void setTime(String time, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The time string is forwarded as given; this method does not check its format.
            nameValuePairs.add(new BasicNameValuePair("time", time));

            SetTimeRequest setTimeRequest = new SetTimeRequest(nameValuePairs, successResult);
            setTimeRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getTime(ResponseCallback<String> successResult)
    {
        // Ungated read that sends no parameters.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetTimeRequest getTimeRequest = new GetTimeRequest(nameValuePairs, successResult);
        getTimeRequest.commit();
    }

    public static void setDate(String date, ResponseCallback<String> successResult)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Like setTime, the date string is forwarded unchanged.
            nameValuePairs.add(new BasicNameValuePair("date", date));

            SetDateRequest setDateRequest = new SetDateRequest(nameValuePairs, successResult);
            setDateRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getDate(ResponseCallback<String> successResult)
    {
        // Ungated read that sends no parameters.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetDateRequest getDateRequest = new GetDateRequest(nameValuePairs, successResult);
        getDateRequest.commit();
    }

    public static void setTimezone(String timezoneId, boolean shouldUpdate, ResponseCallback<String> successResult)
    {
        // This overload passes the caller's callback as the async callback. It therefore receives
        // the SetTimeZoneRequest async event, not the direct reply.
        setTimezone(timezoneId, shouldUpdate, null, successResult);
    }

    public static void setTimezone(String timezoneId, boolean shouldUpdate, ResponseCallback<String> resultCallback, ResponseCallback<String> asyncResponseCallback)
    {
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("timezoneId", timezoneId));
            // shouldUpdate becomes "true" or "false".
            nameValuePairs.add(new BasicNameValuePair("shouldUpdate", shouldUpdate + ""));

            SetTimeZoneRequest setTimeZoneRequest = new SetTimeZoneRequest(nameValuePairs, resultCallback, asyncResponseCallback);
            setTimeZoneRequest.commit();
        }
        else
        {
            // the three-argument overload passes no result callback
            if (resultCallback != null)
            {
                resultCallback.onFailure(StringHolder.getInstance().getString("error_6004"));
            }
            Log.i("API_Error", "No Permissions.");
        }
    }

    public static void getTimezone(ResponseCallback<String> successResult)
    {
        // Reading the current timezone is ungated, while listing the available ones below is
        // gated.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        GetTimeZoneRequest getTimeZoneRequest = new GetTimeZoneRequest(nameValuePairs, successResult);
        getTimeZoneRequest.commit();
    }

    public static void getAvailableTimezones(ResponseCallback<String> successResult)
    {
        // The permission check applies even though this request only reads data.
        if (PermissionVerifyer.getInstance().verifyPermissions())
        {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            GetAvailableTimezonesRequest getAvailableTimezonesRequest = new GetAvailableTimezonesRequest(nameValuePairs, successResult);
            getAvailableTimezonesRequest.commit();
        }
        else
        {
            successResult.onFailure(StringHolder.getInstance().getString("error_6004"));
            Log.i("API_Error", "No Permissions.");
        }
    }

    /**
     * Returns true only when the response's "error" object has an "id" of "6002". getResponse must
     * not return null, because the JSONException catch below does not cover a
     * NullPointerException.
     */
    static public boolean checkResultError(ServerResponse successResult)
    {
        JSONObject jsonResult = successResult.getResponse();

        boolean userNotLoggedInError = false;

        try
        {
            // A missing "error" key, a non-object "error" value or a missing "id" throws
            // JSONException, which is caught and printed, leaving false. For example,
            // {"error":{"id":"6002"}} gives true, {"error":{"id":"6004"}} gives false, and a reply
            // with no "error" key gives false.
            userNotLoggedInError = jsonResult.getJSONObject("error").getString("id").equals("6002") ? true : false;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return userNotLoggedInError;
    }

    /**
     * Returns true whenever an "error" key is present with a non-null value, whatever its
     * contents.
     */
    static public boolean checkResultGeneralError(ServerResponse successResult)
    {
        JSONObject jsonResult = successResult.getResponse();

        boolean result = true;

        // isNull is true both for a missing key and for an explicit JSON null. So {"error":null}
        // and a reply with no "error" key both give false, while {"error":{"id":"6002"}} gives
        // true.
        if (jsonResult.isNull("error"))
        {
            result = false;
        }

        return result;
    }
}
