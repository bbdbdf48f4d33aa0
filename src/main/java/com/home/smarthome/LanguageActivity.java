/*
 * Lets the user choose the app language from six options in a spinner. Done maps the chosen label
 * to a language code and asks for confirmation. If the user confirms, the code is saved to
 * "CommonPrefs" under "Language", set as the default locale and applied to the resources. A
 * relaunch is then scheduled through AlarmManager and the current process is killed. On open, the
 * spinner starts on the saved language, which relies on the list order matching the indexes in
 * setLanguageSelect.
 */
package com.home.smarthome;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.home.entities.UI.Utils.StringHolder;
import com.home.services.SystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends MindolifeActivity {
    private Spinner chooseSpinner;
    private Button done;
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ActionBar actionBar = getSupportActionBar();

        // setting color and logo which is in the action bar
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_background_color)));
        actionBar.setIcon(android.R.color.transparent);
        // The action bar title is built as HTML so it shows in bold at a larger size.
        actionBar.setTitle(Html.fromHtml("<b><font size=22>" + StringHolder.getInstance().getString("language") + "</font></b>"));
        // creating spinner
        chooseSpinner = (Spinner) findViewById(R.id.spinner);
        // setting listener to done button
        done = (Button) findViewById(R.id.button_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checking which language the user has chosen.
                String languageChoosen = chooseSpinner.getSelectedItem().toString();
                // Compares against the same string resources used to fill the list, so matching
                // works in whatever language the labels are shown; a label with no match does
                // nothing.
                if (languageChoosen.equals(getString(R.string.Hebrew))) {
                    setMessaege("iw");

                } else if (languageChoosen.equals(getString(R.string.English))) {
                    setMessaege("en");

                } else if (languageChoosen.equals(getString(R.string.Arabic))) {
                    setMessaege("ar");

                } else if (languageChoosen.equals(getString(R.string.Finnish))) {
                    setMessaege("fi");
                } else if (languageChoosen.equals(getString(R.string.Croatian))) {
                    setMessaege("hr");
                } else if (languageChoosen.equals(getString(R.string.Slovianian))) {
                    setMessaege("sl");
                }
            }
        });

        // creating list for spinner items.
        List<String> sprinerItemsList = new ArrayList<>();
        // The order here must match the indexes in setLanguageSelect: iw 0, en 1, fi 2, ar 3, sl
        // 4, hr 5.
        sprinerItemsList.add(getString(R.string.Hebrew));
        sprinerItemsList.add(getString(R.string.English));
        sprinerItemsList.add(getString(R.string.Finnish));
        sprinerItemsList.add(getString(R.string.Arabic));
        sprinerItemsList.add(getString(R.string.Slovianian));
        sprinerItemsList.add(getString(R.string.Croatian));


        // creating adapter for linking list with the spinner.
        ArrayAdapter<String> adp1 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, sprinerItemsList);
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseSpinner.setAdapter(adp1);

        // setting current language in the spinner exactly as the current language
        chooseSpinner.setSelection(setLanguageSelect());

    }

    // returning the index of the current language
    private int setLanguageSelect() {

        // Reads the preference again on each branch; a saved code not in the list, or the empty
        // default, falls to index 0.
        if (loadLocale().equals("iw")) {
            return 0;
        } else if (loadLocale().equals("en")) {
            return 1;
        } else if (loadLocale().equals("fi")) {
            return 2;
        } else if (loadLocale().equals("ar")) {
            return 3;
        } else if (loadLocale().equals("sl")) {
            return 4;
        } else if (loadLocale().equals("hr")) {
            return 5;
        }

        return 0;
    }

    // messsage to the user that the app should reset, if the user will ok, app will reset.
    private void setMessaege(final String lang) {
        // Choosing No closes the dialog and nothing is saved or changed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringHolder.getInstance().getString("change_language"));
        builder.setMessage(StringHolder.getInstance().getString("app_reset"));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                changeLang(lang);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setIcon(R.drawable.yellow_warning).show();
    }

    // this method is calls after user press ok.
    // setting the language he had choosen
    private void changeLang(String lang) {
        // An empty code leaves everything as it is.
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        // Saved before the restart so that loadLocale returns this code after the relaunch.
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updates the running process's resources, although the restart below ends that process.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        updateTexts();
    }

    private void updateTexts() {
        // Restarts with a 5 ms alarm delay.
        restart(LanguageActivity.this, 5);            // 5  ms delay
    }

    // this method restarting the app
    public void restart(Context context, int delay) {
        // A delay of 0 is raised to 1 ms before the alarm time is set.
        if (delay == 0) {
            delay = 1;
        }
        Log.e("", "restarting app");
        // Sets the init flag in SystemManager before the process is killed.
        SystemManager.getInstance().setToInit("true");
        Intent restartIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any pending intent for request code 0 with one for this
        // launch intent.
        PendingIntent intent = PendingIntent.getActivity(
                context, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires the launcher activity at now plus delay; killing the process right after
        // leaves the alarm to start the app again.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // restart activity
    private void restartActivity() {
        Intent n = getIntent();
        finish();
        startActivity(n);

    }

    // saving the chosen language
    private void saveLocale(String lang) {
        // commit writes to storage synchronously, which matters because the process is killed
        // right after this call chain.
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        editor.commit();
    }

    // load the chosen language saved in prefs
    @Override
    public String loadLocale() {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // Returns an empty string when no language has been saved.
        return prefs.getString("Language", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
