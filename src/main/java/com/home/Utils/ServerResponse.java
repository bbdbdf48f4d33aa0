package com.home.Utils;

import android.util.Log;

import org.json.JSONObject;

/**
 * Wraps one server JSON reply. Each check picks its own result for a missing reply and for a
 * missing field, so they are not interchangeable.
 */
public class ServerResponse {
    /**
     * Holds the result operation to the server
     */
    private JSONObject response;

    /**
     * Parse json string -  return message by format :
     * <p/>
     * {"status":"true"}
     * or
     * {"error":{"id":"50","text":"Dev&WebSocket n/a."}}
     *
     * @param result- result of the operation returned from the server
     */
    public ServerResponse(String result) {
        // response stays null when the input is null or is not a JSON object. Every method below
        // has to cope with that.
        this.response = null;
        if (result == null)
            return;
        try {
            this.response = new JSONObject(result);
            // toString(4) pretty-prints with an indent of 4 for the log.
            Log.i("WebServices","Server response:"+response.toString(4));
        } catch (Exception e) {
            Log.w("WebServices", "Failed to parse json: " + e);
        }
    }

    public JSONObject getResponse() {
        return this.response;
    }

    /**
     * verify if in the login stage an error occurred.
     * json message (json-return):
     * {"status":"true"}
     *
     * @return true - if error (got message different than {"status":"true"})
     * else - false
     */
    public boolean IsLoginError() {
        String status = "false";
        try {
            // Only an exact "status" of "true" counts as success. A missing reply, or a missing or
            // other status, is an error.
            if (response == null)
                return true;
            status = response.getString("status");
            return !status.equals("true");
        } catch (Exception e) {
            return true;
        }
    }

    public String getLoginError() {
        String message = "";
        try {
            // Returns the raw status text, or "" when there is no reply or no status.
            message = response.getString("status");

        } catch (Exception e) {

        }
        return message;
    }

    /**
     * Verify if in the add gateway stage an error occurred.
     * json message (json-return):
     * {"key":"xxxxxxxxxxxxxxxxx"}
     *
     * @return true - if error (got message different than {"key":"xxxxxxxxxxxxxxxxx"})
     * else - false
     */
    public boolean addGatewayError() {
        String key = "";
        try {
            if (response == null)
                return true;

            key = response.getString("key");
            // An empty key counts as an error as well: {"key":""} gives true.
            return !(key != null && !key.isEmpty());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Verify if in the add device stage an error occurred.
     *
     * @return true - if the response contains an "error" object
     * else - false
     */
    public boolean addDeviciesError() {
        JSONObject error = null;
        try {
            // Here the meaning is reversed: no reply, or no "error" object, means no error.
            if (response == null)
                return false;
            error = response.getJSONObject("error");
            return error != null;
        } catch (Exception e) {
            return false;
        }
    }

    public String getAddDeviciesError() {
        String errorId = null;
        try{
            // Returns the "id" inside "error", or null when the reply has no such object.
            errorId = response.getJSONObject("error").getString("id");
        } catch (Exception e) {
        }

        return errorId;
    }

    /**
     * Verify if in the remove/get device stage an error occurred.
     * json message (json-return):
     * {"status":"true"}
     *
     * @return true - if error (got message different than {"status":"true"})
     * else - false
     */
    public boolean getDeviciesError() {
        String status;
        try {
            // No reply counts as an error, but a reply without "status" makes getString throw, and
            // that gives false.
            if (response == null)
                return true;

            status = response.getString("status");
            return status == null || !status.equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return true - if there is no response or the response carries a "status" value
     * else - false
     */
    public boolean getPoliciesError() {
        String status;
        try {
            if (response == null)
                return true;

            status = response.getString("status");
            return status != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Verify if in the turn on/off stage an error occurred.
     * status message could be
     *  """{"status":"false"}""" or """, or "{"status":"true"}"
     *
     * @return true - if error (got message different than {"status":"true"})
     * else - false
     */
    public boolean changeStateError() {
        String status;
        try {
            if (response == null)
                return true;
            // Unlike getDeviciesError, a missing "status" also counts as an error here.
            status = response.getString("status");

            return status == null || !status.equals("true");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Verify if in the delete policy stage an error occurred.
     *
     * @return true - if the response contains an "error" object
     * else - false
     */
    public boolean removePolicyError() {
        JSONObject error;
        try {
            if (response == null)
                return false;
            error = response.getJSONObject("error");
            return error != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Verify if an error occurred.
     * json message (json-return):
     * {"status":"true"}
     *
     * @return true - if error (got message different than {"status":"true"})
     * else - false
     */
    public boolean checkIsError() {
        String status;
        try {
            // No reply counts as an error; a reply without "status" is treated as no error.
            if (response == null)
                return true;
            status = response.getString("status");
            return status == null || !status.equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    public String getError() {
        String errorMessage;
        try {
            // A null response throws NullPointerException, which the broad catch turns into null.
            errorMessage = response.getJSONObject("error").getString("id");
        } catch (Exception e) {
            errorMessage = null;
        }
        return errorMessage;
    }

    public String getErrorCode() {
        String errorMessage;
        try {
            errorMessage = response.getJSONObject("error").getString("id");
        } catch (Exception e) {
            errorMessage = null;
        }
        return errorMessage;
    }

}
