/*
 * Lets the stored user change their password. The user is read from the user holder when the
 * screen opens, and on confirm the three fields are checked locally. Only when both checks pass is
 * the change sent to the users manager with a success/failure callback. On success the user is
 * saved back and the screen closes; on failure the returned message is shown in a toast. The user
 * is saved again whenever the activity is destroyed.
 */
package com.home.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.Users.User;
import com.home.entities.holders.UserHolder;
import com.home.services.UsersManager;

import net.steamcrafted.loadtoast.LoadToast;

public class ChangePasswordActivity extends MindolifeActivity {
    View view;
    Button confirm;
    EditText oldPassword;
    EditText newPassword;
    EditText reEnterPassword;
    Button clearNewPassword;
    Button clearOldPassword;
    Button clearReEnterPassword;
    TextView userName;
    User changePasswordUser;
    String newPasswordStr;
    String reEnterPasswordStr;
    String oldPasswordStr;
    Button info;
    /**
     * Kept so the anonymous listeners and callbacks can show toasts and reach the activity.
     */
    Context context;
    LoadToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        context = this;
        Configuration currentConfig = getResources().getConfiguration();
        // The loading toast takes the current layout direction. It is shown while the request is
        // pending, and the callback turns it into a success or error state.
        toast = new LoadToast(this, currentConfig.getLayoutDirection());

        info = (Button) findViewById(R.id.info);
        userName = (TextView) findViewById(R.id.userDisplayNameTxt);
        oldPassword = (EditText) findViewById(R.id.old_password_ed);
        newPassword = (EditText) findViewById(R.id.new_password_ed);
        reEnterPassword = (EditText) findViewById(R.id.re_enter_password_ed);
        clearNewPassword = (Button) findViewById(R.id.clear_new_password);
        clearOldPassword = (Button) findViewById(R.id.clear_old_password);
        clearReEnterPassword = (Button) findViewById(R.id.clear_re_enter_password);
        confirm = (Button) findViewById(R.id.confirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordStr = oldPassword.getText().toString();
                newPasswordStr = newPassword.getText().toString();
                reEnterPasswordStr = reEnterPassword.getText().toString();
                // Both checks run before branching. The format check is tested first, so a
                // password that fails the pattern reports only that error, even when the two
                // fields also differ.
                Boolean verifyPassword = verifyPassword(newPasswordStr);
                Boolean verifyReEnter = checkReEnterValid();

                if (verifyPassword) {
                    if (verifyReEnter) {
                        toast.show();
                        // changePasswordUser is set further down in onCreate from the holder,
                        // before any click can reach this handler.
                        String id = String.valueOf(changePasswordUser.getId());
                        UsersManager.getInstance().changePassword(id, oldPasswordStr, newPasswordStr, new Utils.ResponseCallback<String>()
                            {
                                @Override
                                public void onSuccess(String response) {
                                    // The toast change goes through runOnUiThread, so it runs on
                                    // the UI thread whichever thread delivers the response.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            toast.success();
                                        }
                                    });
                                    // Saves the user back to the holder before closing the screen.
                                    UserHolder.getInstance().save(changePasswordUser);
                                    finish();
                                    ((Activity)context).onBackPressed();

                                }

                            @Override
                            public void onFailure(String result) {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,result, Toast.LENGTH_LONG).show();
                                        toast.error();
                                    }
                                });

                            }
                        });
                    } else {
                        newPassword.setError(StringHolder.getInstance().getString("not_matching"));
                        reEnterPassword.setError(StringHolder.getInstance().getString("not_matching"));
                    }
                } else {
                    newPassword.setError(StringHolder.getInstance().getString("password_not_illegal"));
                }
            }
        });

        // Read after the listeners are attached but still inside onCreate, so the confirm handler
        // always sees it set.
        changePasswordUser = UserHolder.getInstance().retrieve();
        userName.setText(changePasswordUser.getDisplayName());

        clearNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword.setText("");
            }
        });

        clearReEnterPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reEnterPassword.setText("");
            }
        });

        clearOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPassword.setText("");
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,StringHolder.getInstance().getString("passwordinfo"), Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * The lookaheads require at least one digit, one lowercase letter, one uppercase letter and
     * one symbol from the listed set, plus no whitespace anywhere and at least 8 characters. For
     * example, "Abcdefg1!" passes, "abcdefg1!" fails for lack of an uppercase letter, and "Abc
     * 1234!" fails on the space. Passing null throws.
     */
    public static boolean verifyPassword(String password) {
        String pattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*()\\-_=+/\\\\\\[\\]{}|<>,.?:;\"'~])(?=\\S+$).{8,}$";
        return password.matches(pattern);
    }

    private boolean checkReEnterValid() {
        // Re-reads both fields rather than using the values the click handler captured. The
        // comparison is exact and case-sensitive, so two empty fields count as matching, though
        // they still fail the format check.
        newPasswordStr = newPassword.getText().toString();
        reEnterPasswordStr = reEnterPassword.getText().toString();
        if (newPasswordStr.equals(reEnterPasswordStr)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, which closes the screen as well.
        finish();
        super.onBackPressed();
    }

    //när vi stänger appen denna aktiviteten spara changePasswordUser
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the user this screen holds on every destroy, whether or not the password change
        // succeeded.
        UserHolder.getInstance().save(changePasswordUser);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
