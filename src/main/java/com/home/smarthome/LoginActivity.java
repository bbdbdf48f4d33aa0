/*
 * Runs the login screen. It reads a username and password, marks empty fields, then disables the
 * form and shows a progress bar while API.login runs. Success leads through a chain of steps: a
 * user check, then a cleared and reloaded UUIC cache, and finally DevicesActivity. A failure
 * before the UUIC step shows a fixed toast and re-enables the form. The remember-me toggle sets
 * keepMeLoggedIn, which is passed to API.login. The static instance set in onCreate gives
 * callbacks a context for toasts and keyboard calls.
 */
package com.home.smarthome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.home.Utils.Utils;
import com.home.services.API;
import com.home.services.ArrangementManager;
import com.home.services.FavoritesManager;
import com.home.services.GatewaysManager;
import com.home.services.SessionManager;
import com.home.services.SystemManager;
import com.home.services.TimeDateManager;
import com.home.services.UUICManager;
import com.home.services.UsersManager;

public class LoginActivity extends MindolifeActivity {
    // Values for username and password at the time of the login attempt.
    private String name;
    /**
     * Filled together with name by attemptLogin just before login() sends both, so login() depends
     * on attemptLogin having run first.
     */
    private String password;
    private EditText usernameTextView;
    private EditText passwordTextView;
    private ProgressBar progressBar;
    /**
     * Holds the last screen whose onCreate ran, and getInstance returns it. It stays null until
     * onCreate has run once.
     */
    private static LoginActivity instance;
    private Button loginButton;
    private Context context;
    /**
     * Mirrors the remember-me toggle through its change listener and is passed to API.login; it
     * stays false if the toggle is never touched.
     */
    private boolean keepMeLoggedIn= false;
    public static boolean initApp = false;
    private ToggleButton keepMeLoggedInSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        usernameTextView = (EditText) findViewById(R.id.name);
        passwordTextView = (EditText)findViewById(R.id.password);
        getSupportActionBar().setIcon(android.R.color.transparent);

        // Both text fields share one watcher, so an edit to either field clears the error marker
        // on the username field before the text changes.
        TextWatcher loginTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                usernameTextView.setError(null);
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {}
        };

        // Published before any listener is wired, so getInstance already returns this screen when
        // a click or callback uses it.
        instance = this;

        usernameTextView.addTextChangedListener(loginTextWatcher);
        passwordTextView.addTextChangedListener(loginTextWatcher);

        keepMeLoggedInSwitch = (ToggleButton) findViewById(R.id.remember_me_toggle);

        loginButton = (Button) findViewById(R.id.sign_in_button);
        progressBar = (ProgressBar) findViewById(R.id.sign_in_bar);

        keepMeLoggedInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                keepMeLoggedIn = b;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is greyed and disabled only when both fields have text. attemptLogin
                // still runs either way, so empty fields get their error markers instead.
                if(!usernameTextView.getText().toString().equals("") &&
                         !passwordTextView.getText().toString().equals("")){
                    loginButton.setTextColor(Color.rgb(153,153,204));
                    loginButton.setEnabled(false);
                }
                attemptLogin();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    /**
     * Called on menu item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the advanced item is handled: it opens gateway management above this screen and
        // reports the event as consumed. Any other item returns false so the system handles it.
        switch (item.getItemId()) {
            case R.id.advanced:
                startActivity(new Intent(this, ManageGatewaysActivity.class));
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        SystemManager.getInstance().clearManagers();
        LoginActivity.super.finish();
        super.onBackPressed();
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    /**
     * Validates the form fields and starts the login
     */
    public void attemptLogin() {
        // Resets the shared service error flag at the start of each attempt, so an earlier failure
        // is not still reported.
        SystemManager.setServiceError(false);
        // Reset errors.
        usernameTextView.setError(null);
        passwordTextView.setError(null);

        // Get values from UI.
        name = usernameTextView.getText().toString();
        password = passwordTextView.getText().toString();

        // The password is checked before the name, so when both are empty both fields show errors
        // and focus ends on the username field.
        View focusView = null;
        boolean cancel = false;

        // Check for a valid password
        if (TextUtils.isEmpty(password)) {
            passwordTextView.setError(getString(R.string.error_field_required));
            focusView = passwordTextView;
            cancel = true;
        }

        if (TextUtils.isEmpty(name)) {
            usernameTextView.setError(getString(R.string.error_field_required));
            focusView = usernameTextView;
            cancel = true;
        }

        // focusView is non-null here because cancel is only ever set in the same branch that
        // assigns it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The form is locked before the request starts, so the fields can't be edited or
            // resubmitted while login runs.
            showProgress(true);
            login();
        }
    }

    /**
     * Shows or hides the progress UI and disables or enables the login form.
     */
    private void showProgress(final boolean show) {
        // Wrapped in runOnUiThread so any caller, including the login callbacks, can lock or
        // unlock the form.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show){
                    usernameTextView.setEnabled(false);
                    usernameTextView.requestFocus();
                    passwordTextView.setEnabled(false);
                    loginButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    Utils.hideKeyboard(getInstance());
                }
                else{
                    loginButton.setEnabled(true);
                    passwordTextView.setEnabled(true);
                    usernameTextView.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Utils.showKeyboard(getInstance());
                }
            }
        });
    }

    @Override
    public void onResume() {
        // On every return to the screen, focus goes to the username field and the keyboard opens.
        usernameTextView.requestFocus();
        Utils.showKeyboard(this);
        try {

            // The title is the current gateway's name in bold after a non-breaking space. If any
            // step throws, the title is left as it was.
            setTitle(Html.fromHtml("&nbsp;"+ "<b>" + GatewaysManager.getInstance().getCurrentGateway().getName() + "</b>"));
        }
        catch (Exception e){

        }
        super.onResume();
    }

    public void login() {
        // Each stage starts only from the previous stage's success callback. Only the last stage,
        // the UUIC load, opens the device screen, and it does so on either outcome.
        API.login(name, password, keepMeLoggedIn, new Utils.ResponseCallback<String>() {
            @Override
            public void onFailure(final String error) {
                try {
                    // The server's error text is not shown; the user sees a fixed message, and the
                    // form is unlocked for another try.
                    Toast.makeText(getInstance(), "Error Login", Toast.LENGTH_LONG).show();
                    showProgress(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(String response) {
                // After the server accepts the credentials, the user check gates everything else.
                // If it fails, the error is shown and the form is re-enabled.
                UsersManager.getInstance().isLoggedInUser(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onFailure(String response) {
                        try {
                            Toast.makeText(getInstance(), "Error Login", Toast.LENGTH_LONG).show();
                            showProgress(false);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Clearing first makes loadUUIC start from an empty cache.
                        UUICManager.getInstance().clearCache();
                        UUICManager.getInstance().loadUUIC(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onFailure(String response) {
                                // A failed load still opens the device screen, but without
                                // refreshing favorites and arrangements.
                                Intent intent = new Intent(LoginActivity.this, DevicesActivity.class);
                                // The login screen is finished, so pressing back on the device
                                // screen does not return to it.
                                LoginActivity.super.finish();
                                startActivity(intent);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // Favorites and arrangements are refreshed only on this path,
                                // after a successful UUIC load.
                                FavoritesManager.getInstance().refreshFavorites();
                                ArrangementManager.getInstance().refreshArrangements();

                                Intent intent = new Intent(LoginActivity.this, DevicesActivity.class);
                                LoginActivity.super.finish();
                                startActivity(intent);}
                        });

                        // These calls are started right after loadUUIC, not from its callbacks, so
                        // their outcome never changes which screen opens. Session info results are
                        // only logged, and the timezone registration below is fired in the same
                        // way.
                        SessionManager.getInstance().acquireSessionClientInfo(context,
                                new Utils.ResponseCallback<String>() {
                                    @Override
                                    public void onSuccess(String successMessage) {
                                        Log.i("LoginActivity", "Control identified and registered");
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        Log.i("LoginActivity", "Control not identified");
                                    }
                                });

                        TimeDateManager.getInstance().registerNewTimezoneFromGateway();
                    }
                });
            }
        });
    }
}
