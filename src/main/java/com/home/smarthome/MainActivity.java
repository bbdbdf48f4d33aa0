/*
 * Acts as the app's launch screen. A second launcher copy of the task is closed at once. Otherwise
 * Crashlytics starts, and once the EULA runnable is invoked the screen sets its layout, stores the
 * display size and asks SystemManager to check initialization. Each resume, also behind the EULA,
 * may mark the install as admin by device id, then checks the app version with the server. The
 * result either shows a mandatory update dialog or runs init. init routes to QR scanning, gateway
 * management, login or the device screen, based on the session, the current gateway and the user
 * state.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.home.Utils.Eula;
import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.devices.Gateway;
import com.home.services.API;
import com.home.services.ArrangementManager;
import com.home.services.Events.Bridges.ClientBridgeManager;
import com.home.services.FavoritesManager;
import com.home.services.GatewaysManager;
import com.home.services.MindolifePermissions;
import com.home.services.SessionManager;
import com.home.services.SystemManager;
import com.home.services.TimeDateManager;
import com.home.services.UUICManager;
import com.home.services.UsersManager;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends BaseActivity {
    /**
     * Keeps track of the last instance of the Main activity
     */
    private static MainActivity instance;
    /**
     * Time on screen
     */
    protected static final Integer LOADING_TIME = 1000;
    /**
     * Current activity context
     */
    private Context context;
    /**
     * Mindolife permissions
     */
    MindolifePermissions mindolifePermissions;
    /**
     * Request codes for the permission system
     */
    private final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1;
    private final int REQUEST_PERMISSION_INTERNET = 2;
    private final int REQUEST_PERMISSION_CAMERA = 3;
    private final int REQUEST_PERMISSION_READ_PHONE_STATE = 4;
    private final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 5;
    private final int REQUEST_PERMISSION_ACCESS_NETWORK_STATE = 6;
    private final int REQUEST_PERMISSION_FLASHLIGHT = 7;
    private final int REQUEST_PERMISSION_WAKE_LOCK = 8;
    private final int REQUEST_PERMISSION_C2D_MESSAGE = 9;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matches a launcher start (MAIN action, LAUNCHER category) while this activity is not the
        // task root. That extra copy is closed so the running task comes forward instead of
        // restarting the start-up flow.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            // Returning here also skips Crashlytics setup and the EULA for that duplicate copy.
            return;
        }

        // Crash reporting is started with its core explicitly enabled, before the EULA and any
        // routing.
        Fabric.with(this,
                new Crashlytics.Builder().core(
                        new CrashlyticsCore.Builder().disabled(false).build())
                        .build()
        );


        // Layout, screen size and instance are set only when Eula.showEula invokes this runnable.
        // Until then getInstance returns null.
        Eula.showEula(this, new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_main);

                context = MainActivity.this;

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                // Stores the full display size in pixels in the shared size fields clientPxHeight
                // and clientPxWidth.
                clientPxHeight = outMetrics.heightPixels;
                clientPxWidth = outMetrics.widthPixels;

                instance = MainActivity.this;
                // Both outcomes are ignored here; routing happens from onResume through init.
                SystemManager.getInstance().checkForInit(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onFailure(String response) {

                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                });

            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume and gated by the EULA runnable in the same way as onCreate.
        Eula.showEula(this, new Runnable() {
            @Override
            public void run() {

                try {
                    // If the instance is still null, or reading the device id throws (for example
                    // a SecurityException without phone-state permission), the whole admin check
                    // is skipped.
                    TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
                    // IMEI
                    String imei_phone_state = telephonyManager.getDeviceId();
                    // The device id itself is passed to hasPermission, and a true result marks
                    // this install as admin.
                    if(SystemManager.getInstance().hasPermission(imei_phone_state)){
                        SystemManager.getInstance().setAsAdmin(true);
                    }
                }catch (Exception e){

                }

                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // The server reply decides the path. The exact string "false" shows the update
                    // dialog, while any other reply and any failure continue to init.
                    API.checkVersion(info.versionName, new Utils.ResponseCallback<String>() {
                        @Override
                        public void onFailure(String response) {
                            init();
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (response.equals("false"))
                                popupSendToPlayStore();
                            else
                                init();
                        }
                    });

                } catch (PackageManager.NameNotFoundException e) {
                    // If the package can't be found, neither init nor the update dialog runs.
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back has an effect only while a service error is flagged. In that case SystemManager is
        // cleared before the screen closes; otherwise the press is ignored.
        if (SystemManager.hasServiceError()) {
            SystemManager.getInstance().clear();
            super.onBackPressed();
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Restores the current session and opens the matching screen
     */
    private void init() {
        // Touches the bridge manager's singleton before any routing happens.
        ClientBridgeManager.getInstance();
        // Routing: with no session, the QR scanner opens. With a logged-in user on a non-demo
        // gateway, initSystem runs, then the user check, then the device screen. Any other case
        // clears the UUIC cache first: a valid demo gateway goes to gateway management, another
        // valid gateway goes to login, and an invalid gateway goes to gateway management.
        if (SessionManager.getInstance().getCurrentSession() != null) {
            final Gateway gateway = GatewaysManager.getInstance().getCurrentGateway();
            if (gateway.getLoggedInUser() != null && !GatewaysManager.getInstance().CurrentGatewayIsDemo()) {
                SystemManager.getInstance().initSystem(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onFailure(String response) {
                        // A failed system init sends the user to the login screen with a toast.
                        Toast.makeText(MainActivity.getInstance(), StringHolder.getInstance().getString("error_login"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        MainActivity.this.finish();
                        startActivity(intent);

                    }

                    @Override
                    public void onSuccess(String response) {
                        UsersManager.getInstance().isLoggedInUser(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onFailure(String response) {
                                // If the user check fails after a successful init, gateway
                                // management opens instead of the login screen.
                                Log.i("MainActivity", "No user logged in.");
                                Intent intent = new Intent(MainActivity.this, ManageGatewaysActivity.class);
                                MainActivity.this.finish();
                                startActivity(intent);
                            }

                            @Override
                            public void onSuccess(String response) {
                                UUICManager.getInstance().loadUUIC(new Utils.ResponseCallback<String>() {
                                    @Override
                                    public void onFailure(String response) {
                                        // Both load outcomes open the device screen. Unlike
                                        // LoginActivity, favorites and arrangements are refreshed
                                        // here even when the load failed.
                                        Intent intent = new Intent(MainActivity.this, DevicesActivity.class);
                                        MainActivity.this.finish();
                                        startActivity(intent);
                                        FavoritesManager.getInstance().refreshFavorites();
                                        ArrangementManager.getInstance().refreshArrangements();
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        Intent intent = new Intent(MainActivity.this, DevicesActivity.class);
                                        MainActivity.this.finish();
                                        startActivity(intent);
                                        FavoritesManager.getInstance().refreshFavorites();
                                        ArrangementManager.getInstance().refreshArrangements();
                                    }
                                });

                                // Started without waiting for the UUIC load. Its result is only
                                // logged, and the timezone registration is fired alongside it.
                                SessionManager.getInstance().acquireSessionClientInfo(context,
                                        new Utils.ResponseCallback<String>() {
                                            @Override
                                            public void onSuccess(String successMessage) {
                                                Log.i("MainActivity", "Control identified and registered");
                                            }

                                            @Override
                                            public void onFailure(String errorMessage) {
                                                Log.i("MainActivity", "Control not identified");
                                            }
                                        });
                                TimeDateManager.getInstance().registerNewTimezoneFromGateway();
                            }
                        });
                    }
                });
            } else {
                UUICManager.getInstance().clearCache();

                if (gateway.isValid()){
                    // Manager state is cleared before the user is sent to log in or to pick a
                    // gateway.
                    SystemManager.getInstance().clearManagers();

                    if(GatewaysManager.getInstance().CurrentGatewayIsDemo()){
                       startActivity(new Intent(this,ManageGatewaysActivity.class));
                       finish();
                    }else {
                        startActivity(new Intent(this, LoginActivity.class));
                        this.finish();
                    }
                }
                else{
                    startActivity(new Intent(this, ManageGatewaysActivity.class));
                    this.finish();
                }
            }

        } else {
            startActivity(new Intent(this, ScanQRcodeActivity.class));
            this.finish();
        }
    }

    /**
     * Popup to send the user to Google Play to Update the app
     */
    public void popupSendToPlayStore() {
        // The dialog can't be cancelled and has no negative button, so it can't continue to init.
        // After the store opens, the next resume runs the version check again.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(StringHolder.getInstance().getString("please_update_app"));
        builder.setCancelable(false);
        builder.setPositiveButton(StringHolder.getInstance().getString("update"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = getPackageName();
                try {
                    // Tries the store app's market scheme first. If no app handles it, it falls
                    // back to the web page for the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });
        builder.show();
    }

    public static String getAppRoot() {
        return "";
    }
}
