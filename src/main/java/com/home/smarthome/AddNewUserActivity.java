/*
 * A form for creating a user from a user name, display name, a password typed twice and a role
 * chosen from three radio buttons. Pressing OK checks the password against verifyPassword and then
 * checks that both entries match; only then does it ask UsersManager to add the user, showing a
 * LoadToast while the request runs. On success exit is set and back is triggered, and with exit
 * set onBackPressed finishes this screen and opens ManageUsersActivity; in every other case back
 * behaves normally.
 */
package com.home.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.Users.User;
import com.home.services.UsersManager;

import net.steamcrafted.loadtoast.LoadToast;

public class AddNewUserActivity extends MindolifeActivity {

    RadioButton admin, regular, child;
    Context context;

    EditText userName, displayName, enterPassword, reEnterPassword;
    String userNameStr, displayNameStr, enterPasswordStr, reEnterPasswordStr;
    Button info, ok, cancel;
    LoadToast toast;
    /**
     * Defaults to Administrator to match the admin radio button, which onCreate checks at start.
     */
    User.RoleStatus roleStatus = User.RoleStatus.Administrator;
    /**
     * Set only after a successful add, so onBackPressed opens the user list instead of simply
     * returning.
     */
    boolean exit=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);

        Configuration configuration = getResources().getConfiguration();
        // LoadToast is given the configuration's layout direction so the progress toast follows
        // the current layout direction.
        toast = new LoadToast(this, configuration.getLayoutDirection());

        context = this;

        info = (Button)findViewById(R.id.info);

        userName = (EditText)findViewById(R.id.user_name_ed);
        displayName = (EditText)findViewById(R.id.display_name_ed);
        enterPassword = (EditText)findViewById(R.id.enter_password_ed);
        reEnterPassword = (EditText)findViewById(R.id.re_enter_password_ed);

        admin = (RadioButton) findViewById(R.id.admin_radio);
        admin.setChecked(true);
        regular = (RadioButton) findViewById(R.id.regular_radio);
        child = (RadioButton) findViewById(R.id.child_radio);

        // Each role button checks itself, clears the other two and updates roleStatus, so exactly
        // one role is selected and roleStatus always matches it.
        regular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regular.setChecked(true);
                admin.setChecked(false);
                child.setChecked(false);
                roleStatus= User.RoleStatus.Regular;
            }
        });

        admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regular.setChecked(false);
                child.setChecked(false);
                admin.setChecked(true);
                roleStatus= User.RoleStatus.Administrator;
            }
        });

        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regular.setChecked(false);
                admin.setChecked(false);
                child.setChecked(true);
                roleStatus= User.RoleStatus.Child;
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,StringHolder.getInstance().getString("passwordinfo"),Toast.LENGTH_LONG).show();
            }
        });

        ok = (Button)findViewById(R.id.ok_btn);
        cancel = (Button)findViewById(R.id.cancel_btn);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field values are read when OK is clicked, so edits made up to that moment are
                // used.
                displayNameStr=displayName.getText().toString();
                userNameStr=userName.getText().toString();
                enterPasswordStr=enterPassword.getText().toString();
                reEnterPasswordStr=reEnterPassword.getText().toString();
                // The pattern is checked first; a password that fails it gets the error on both
                // fields even if the two entries match.
                if(verifyPassword(enterPasswordStr)){
                    if(enterPasswordStr.equals(reEnterPasswordStr)){
                        toast.show();
                        // The role is sent as its enum name string.
                        UsersManager.getInstance().addUser(displayNameStr, userNameStr, enterPasswordStr, roleStatus.toString(),
                                new Utils.ResponseCallback<String>() {
                                    @Override
                                    public void onSuccess(String res) {
                                        // Views and toasts are touched only inside runOnUiThread,
                                        // since they must be updated on the main thread.
                                        AddNewUserActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toast.success();
                                                // exit must be set before onBackPressed, otherwise
                                                // that call would only return to the previous
                                                // screen.
                                                exit=true;
                                                AddNewUserActivity.this.onBackPressed();
                                            }
                                        });

                                    }
                                    @Override
                                    public void onFailure(String result) {
                                        AddNewUserActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toast.error();
                                                // The failure text passed to the callback is shown
                                                // to the user as is.
                                                Toast.makeText(context,result,Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });

                    }else{
                        enterPassword.setError(StringHolder.getInstance().getString("not_matching"));
                        reEnterPassword.setError(StringHolder.getInstance().getString("not_matching"));
                    }
                }
                else{
                    enterPassword.setError(StringHolder.getInstance().getString("password_not_illegal"));
                    reEnterPassword.setError(StringHolder.getInstance().getString("password_not_illegal"));
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes directly, without opening ManageUsersActivity.
                finish();
            }
        });
    }

    /**
     * Requires at least 8 characters with no whitespace and at least one digit, lowercase letter,
     * uppercase letter and listed special character; for example, "Abcdef1!" passes, "abcdef1!"
     * fails for lack of an uppercase letter, and "Abc 1!xyz" fails because of the space.
     */
    public static boolean verifyPassword(String password) {
        String regex =
                // ^                          Start anchor
                //(?=.*[0-9])                 Positive Lookahead - digit need occur once
                //(?=.*[a-z])                 Positive Lookahead - match a lower case character
                //(?=.*[A-Z])                 Positive Lookahead - match an upper case character
                //(?=.*[...])                 Positive Lookahead - one of the special characters has to be present
                //(?=\S+$)                    Positive Lookahead - white space not allowed
                //.{8,}                       Matches anything with a length of at least 8 characters
                //$                           End anchor.

                "^" +
                        "(?=.*[0-9])" +
                        "(?=.*[a-z])" +
                        "(?=.*[A-Z])" +
                        "(?=.*[!@#$%^&*()\\-_=+/\\\\\\[\\]{}|<>,.?:;\"'~])" +
                        "(?=\\S+$)" +
                        ".{8,}" +
                        "$";

        // String.matches tests the whole string against the pattern.
        return password.matches(regex);
    }

    @Override
    public void onBackPressed() {
        // After a successful add, this screen is finished before ManageUsersActivity is started.
        if(exit){
            Intent intent = new Intent(AddNewUserActivity.this, ManageUsersActivity.class);
            finish();
            startActivity(intent);
        }else{
            super.onBackPressed();
        }
    }
}
