/*
 * Shows and edits one user's account: username, display name and role, with a link to a password
 * screen. The user is read from the shared UserHolder at creation. It is written back to the
 * holder before the password screen opens and again when the activity is destroyed, so the next
 * screen can retrieve the same object. Each role radio button and the display-name dialog sends
 * its change through UsersManager with a callback. The callback moves to the UI thread to update
 * the label and end the LoadToast with success or error. When the edited user is the logged-in
 * user, the role row's label, toggle, text and divider are disabled.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.Users.User;
import com.home.entities.holders.UserHolder;
import com.home.services.UsersManager;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Change user details activity
 */
public class ChangeUserActivity extends MindolifeActivity {

    /**
     *  RadioButton the user role indicator.
     */
    RadioButton regularButton, adminButton, childButton;

    /**
     *  TextView text details on user.
     */
    TextView userName, displayName, roleTextView, roleStaticTxt;

    /**
     *  ImageView horizontal line divides the fields in the screen.
     */
    ImageView line;

    /**
     *  Button  TextView to open the panel.
     */
    Button displayNameBtn, passwordBtn, passwordBtnToChange;

    /**
     *  ImageButton  TextView to open the panel.
     */
    ImageButton roleBtn;

    /**
     *  LinearLayout layout for the settings.
     */
    LinearLayout roleLayout, passwordLayout;

    /**
     *  Loading indicator toast
     */
    LoadToast toast;

    RadioGroup radioGroup;

    /**
     *  Current user, selected user
     */
    User user;

    /**
     * Activity reference kept for Toast calls inside anonymous callbacks, where "this" means the
     * callback object rather than the activity.
     */
    Context context;

    /**
     * Initialize on create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chagne_user);

        Configuration configuration = getResources().getConfiguration();
        // The loading toast is built with the current layout direction taken from the resources
        // configuration.
        toast = new LoadToast(this,configuration.getLayoutDirection());
        context = this;
        // Every later step reads this user, so the holder must contain the selected user before
        // this activity starts.
        user = UserHolder.getInstance().retrieve();

        userName = (TextView)findViewById(R.id.user_name_text_view);
        displayName = (TextView)findViewById(R.id.display_name_text_view);

        adminButton = (RadioButton)findViewById(R.id.admin_radio);
        regularButton = (RadioButton)findViewById(R.id.regular_radio);
        childButton = (RadioButton)findViewById(R.id.child_radio);

        displayNameBtn = (Button)findViewById(R.id.display_name_button);
        roleBtn = (ImageButton)findViewById(R.id.role_button);
        roleTextView = (TextView)findViewById(R.id.role_txt);
        passwordBtn = (Button)findViewById(R.id.password_open_button);

        roleLayout = (LinearLayout)findViewById(R.id.checkbox_role_layout);
        passwordLayout = (LinearLayout)findViewById(R.id.password_box);
        passwordBtnToChange = (Button)findViewById(R.id.send_to_password_button);

        radioGroup = (RadioGroup)findViewById(R.id.myRadioGroup);

        roleStaticTxt = (TextView)findViewById(R.id.role_text_view);
        line = (ImageView)findViewById(R.id.line_role);

        // Users are compared by id, so editing your own account disables the role label, toggle
        // button, role text and divider line.
        if(UsersManager.getInstance().getLogInUser().getId() == user.getId())
        {
            roleStaticTxt.setEnabled(false);
            roleBtn.setEnabled(false);
            roleTextView.setEnabled(false);
            line.setEnabled(false);
        } else{
            // Enabling explicitly in the other branch means the state never depends on the
            // layout's defaults.
            roleStaticTxt.setEnabled(true);
            roleBtn.setEnabled(true);
            roleTextView.setEnabled(true);
            line.setEnabled(true);
        }

        displayNameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDisplayName();
                }
        });

        passwordBtnToChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user is saved back to the holder first so ChangePasswordActivity can
                // retrieve it. finish() runs before startActivity, so pressing back on the
                // password screen does not return here.
                UserHolder.getInstance().save(user);
                Intent intent = new Intent(ChangeUserActivity.this,ChangePasswordActivity.class);
                finish();
                startActivity(intent);
            }
        });

        roleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The radio-button layout and the role text alternate: whenever one is VISIBLE
                    // the other is GONE.
                    if(roleLayout.getVisibility() == LinearLayout.VISIBLE)
                    {
                        roleLayout.setVisibility(LinearLayout.GONE);
                        roleTextView.setVisibility(TextView.VISIBLE);
                    }
                    else {
                        roleLayout.setVisibility(LinearLayout.VISIBLE);
                        roleTextView.setVisibility(TextView.GONE);
                    }
                }
            });

        passwordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the password box between VISIBLE and GONE.
                if(passwordLayout.getVisibility() == LinearLayout.VISIBLE)
                {
                    passwordLayout.setVisibility(LinearLayout.GONE);
                }
                else {
                    passwordLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });

        regularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loading toast is shown before the asynchronous request. The request sends
                // the id as a string and the role enum's toString value.
                toast.show();
                UsersManager.getInstance().changeRole(String.valueOf(user.getId()), User.RoleStatus.Regular.toString(), new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(final String response) {
                        // The result is posted with runOnUiThread so the label and the toast are
                        // touched on the main thread, whichever thread calls back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                roleTextView.setText(User.RoleStatus.Regular.toString());
                                toast.success();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                // The checked states are set immediately on click, without waiting for the
                // server's answer. Clearing the other two keeps exactly one role checked.
                regularButton.setChecked(true);
                childButton.setChecked(false);
                adminButton.setChecked(false);
            }
        });

        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                toast.show();
                UsersManager.getInstance().changeRole(String.valueOf(user.getId()), User.RoleStatus.Administrator.toString(), new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                roleTextView.setText(User.RoleStatus.Administrator.enumName());
                                toast.success();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                regularButton.setChecked(false);
                childButton.setChecked(false);
                adminButton.setChecked(true);
            }
        });

        childButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toast.show();
                UsersManager.getInstance().changeRole(String.valueOf(user.getId()), User.RoleStatus.Child.toString(), new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                roleTextView.setText(User.RoleStatus.Child.toString());
                                toast.success();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                regularButton.setChecked(false);
                childButton.setChecked(true);
                adminButton.setChecked(false);
            }
        });




        try {

            // Any exception while filling the fields is only logged under the "WebServices" tag,
            // and fields not yet reached keep their layout values.
            userName.setText(user.getUserName());
            displayName.setText(user.getDisplayName());
            // The role label is looked up in StringHolder using the lowercased toString of the
            // role as the key.
            roleTextView.setText(StringHolder.getInstance().getString(user.getRoleStatus().toString().toLowerCase()));

            // Any role other than Administrator or Regular falls through to checking the Child
            // button.
            if(user.getRoleStatus().equals(User.RoleStatus.Administrator)){
                adminButton.setChecked(true);
            }
            else if(user.getRoleStatus().equals(User.RoleStatus.Regular)){
                regularButton.setChecked(true);
            } else{
                childButton.setChecked(true);
            }

        }
        catch(Exception e){
            Log.i("WebServices", e.toString());
        }
    }

    /**
     * Set display name by opening popup window
     */
    private void setDisplayName() {


        // Builds the change_name_popup dialog. OK sends the typed name to UsersManager, and on
        // success the display-name label is updated. The dialog is dismissed on both success and
        // failure, and Cancel dismisses it without sending a request.
        LayoutInflater inflater = this.getLayoutInflater();

        // The view is inflated with a null parent because the dialog supplies its own container
        // through setView below.
        View popup = inflater.inflate(R.layout.change_name_popup, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        Button cancel = (Button)popup.findViewById(R.id.cancel_btn);
        Button ok = (Button)popup.findViewById(R.id.ok_btn);
        final EditText input = (EditText)popup.findViewById(R.id.edit_name_box);
        // LengthFilter caps the field at 20 characters, so further typing is dropped. The next
        // line places the cursor after any existing text.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        input.setSelection(input.getText().length());

        alertDialog.setView(popup);
        alertDialog.setIcon(android.R.drawable.ic_menu_edit);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The name is read when OK is clicked and kept final so the callback can show it.
                // An empty string is sent unchanged, because nothing here checks it.
                final String newName = input.getText().toString();

                toast.show();
                UsersManager.getInstance().changeDisplayName(String.valueOf(user.getId()), newName, new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label shows the locally typed value that was sent, not the
                                // response body.
                                displayName.setText(newName);
                                toast.success();
                                alertDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Saves user in user holder on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saving on every exit, such as back, leaves the holder with this user. This repeats the
        // save done before opening the password screen.
        UserHolder.getInstance().save(user);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
