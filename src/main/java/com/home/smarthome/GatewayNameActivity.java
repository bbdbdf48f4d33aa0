/*
 * Registers a scanned gateway under a user-entered name and then routes the user on from the
 * result. The gateway identifier comes from the launching intent's "gateway" extra and is sent
 * with the name to API.addGateway. On success, finishAddingGateway unbinds and rebinds the current
 * gateway through GatewaysManager. A non-demo gateway then opens LoginActivity, while a demo
 * gateway goes through loginToDemo and opens DevicesActivity. The progress bar is shown on submit
 * and hidden on every exit path except a demo login failure or an unparsable bind response.
 */
package com.home.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.API;
import com.home.services.ArrangementManager;
import com.home.services.FavoritesManager;
import com.home.services.GatewaysManager;
import com.home.services.SessionManager;
import com.home.services.TimeDateManager;
import com.home.services.UUICManager;
import com.home.services.UsersManager;

import org.json.JSONObject;

public class GatewayNameActivity extends MindolifeActivity {

    // UI references.
    EditText gatewayName;
    Button addButton;
    ProgressBar progressBar;
    RelativeLayout relativeLayout;

    /**
     * Fixed credentials passed to API.login by loginToDemo, used only when the freshly bound
     * gateway reports isDemo().
     */
    public static String demoLoginName = "admin";
    public static String demoLoginPassword = "admin";

    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_name);

        // The keyboard opens at once because the name field is the only input on this screen.
        Utils.showKeyboard(this);

        gatewayName = findViewById(R.id.gateway_name);
        addButton = findViewById(R.id.addGateway_btn);
        progressBar = findViewById(R.id.addGatewayName_loading);
        relativeLayout = findViewById(R.id.layout);

        // counts taps on the background layout
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gateway_name, menu);
        return true;
    }

    /**
     * Registers the scanned gateway on the server under the entered name.
     */
    public void getSessionKey(View view) {
        gatewayName.clearFocus();
        String userNameS = gatewayName.getText().toString();

        // Gateway name is required
        if (TextUtils.isEmpty(userNameS)) {
            gatewayName.setError(getString(R.string.error_field_required));
            return;
        } else {
            Utils.hideKeyboard(this); // hide keyboard when click on add button - we don't need it any more
            gatewayName.setError(null);
        }

        // The button stays disabled for the whole request chain so repeated taps cannot send a
        // second addGateway call. Only a bindGateway failure re-enables it, because every other
        // outcome finishes this activity.
        addButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);


        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and this line would then throw.
        String gatewayNameString = getIntent().getExtras().getString("gateway");
        String nameS = gatewayName.getText().toString();
        API.addGateway(gatewayNameString, nameS, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The comparison is exact, so only that literal body, or null, is treated as an
                // unregistered license. Any other response text, for example the same JSON with
                // added spaces, continues to finishAddingGateway.
                if (data != null && !data.equals("{\"status\":\"Error\"}")) {
                    finishAddingGateway();
                    Log.v("gateway_result",data);
                } else {
                    removeProgressBar();
                    Toast.makeText(getBaseContext(), StringHolder.getInstance().getString("unregistered_license"), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GatewayNameActivity.this, MainActivity.class);
                    startActivity(intent);
                    GatewayNameActivity.this.finish();
                }
            }

            @Override
            public void onFailure(final String error) {
                // Exceptions from hiding the progress bar are ignored so that the error toast and
                // the return to the QR scanner still happen.
                try {
                    removeProgressBar();
                }catch (Exception e){}
                Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(GatewayNameActivity.this, ScanQRcodeActivity.class);
                startActivity(intent);
                GatewayNameActivity.this.finish();
            }
        });
    }

    public void screen_click(View view) {
        gatewayName.clearFocus();
        gatewayName.setError(null);
    }

    /**
     * The change is posted through runOnUiThread so the API and manager callbacks can call this
     * method whatever thread they run on.
     */
    public void removeProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Logs in with the demo credentials and then checks the session through UsersManager. After
     * that it clears and reloads the UUIC cache and starts the session, timezone, favorites and
     * arrangement refreshes. Opening DevicesActivity waits only for loadUUIC and happens whether
     * that load succeeds or fails.
     */
    public void loginToDemo(){
        API.login(demoLoginName, demoLoginPassword, true, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                UsersManager.getInstance().isLoggedInUser(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        UUICManager.getInstance().clearCache();
                        UUICManager.getInstance().loadUUIC(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                removeProgressBar();
                                Intent intent = new Intent(GatewayNameActivity.this, DevicesActivity.class);
                                GatewayNameActivity.this.finish();
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(final String error) {
                                removeProgressBar();
                                Intent intent = new Intent(GatewayNameActivity.this, DevicesActivity.class);
                                GatewayNameActivity.this.finish();
                                startActivity(intent);
                            }
                        });

                        // This starts right after loadUUIC without waiting for it, and its outcome
                        // is only logged, so navigation never depends on it.
                        SessionManager.getInstance().acquireSessionClientInfo(GatewayNameActivity.this.getApplicationContext(), new Utils.ResponseCallback<String>() {

                            @Override
                            public void onSuccess(String data) {
                                Log.i("GatewayNameActivity", "Control identified and registered");
                            }

                            @Override
                            public void onFailure(final String error) {
                                Log.i("GatewayNameActivity", "Control not identified");
                            }
                        });

                        // These three refreshes take no callback, so DevicesActivity may open
                        // before they complete.
                        TimeDateManager.getInstance().registerNewTimezoneFromGateway();
                        FavoritesManager.getInstance().refreshFavorites();
                        ArrangementManager.getInstance().refreshArrangements();
                    }

                    @Override
                    public void onFailure(final String error) {

                        // A failed session check sends the user back to scan a gateway again
                        // rather than to the device list.
                        removeProgressBar();
                        Intent intent = new Intent(GatewayNameActivity.this, ScanQRcodeActivity.class);
                        GatewayNameActivity.this.finish();
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(final String error) {

                // On a login failure the error is shown with LoginActivity's instance as the
                // context, and no navigation happens from here.
                Toast.makeText(LoginActivity.getInstance(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unbinds the current gateway and then binds again. Both unbind outcomes lead to the same
     * rebind, so a failed unbind does not stop the flow. The rebind result decides where the user
     * goes next.
     */
    public void finishAddingGateway(){
        GatewaysManager.getInstance().unbindGateway(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
               callback();
            }

            @Override
            public void onFailure(String error) {
                callback();
            }

            // Shared by both unbind branches so the bind step and its handling are written once.
            private void callback(){
                GatewaysManager.getInstance().bindGateway(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        // the response must be valid JSON before going on
                        try {
                            // The parsed object is used only as a check. If parsing throws, the
                            // catch below skips the toast and the navigation, and the progress bar
                            // stays visible.
                            JSONObject gatewayObject = new JSONObject(data);
                            Toast.makeText(getBaseContext(), StringHolder.getInstance().getString("registered_license"), Toast.LENGTH_SHORT).show();
                            // we don't need to login into demo
                            if(!GatewaysManager.getInstance().getCurrentGateway().isDemo()) {
                                removeProgressBar();
                                Intent intent = new Intent(GatewayNameActivity.this, LoginActivity.class);
                                startActivity(intent);
                                GatewayNameActivity.this.finish();
                            }else{
                                loginToDemo();
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        removeProgressBar();
                        // The button is re-enabled on the UI thread so the user can tap add again
                        // from this same screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addButton.setEnabled(true);
                            }
                        });
                    }
                });
            }

        });
    }

}
