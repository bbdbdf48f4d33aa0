/*
 * Base activity for the app's screens. On create it applies the language saved in shared
 * preferences and sets up the status bar. On resume, every screen except LoginActivity and
 * BaseActivity asks UsersManager, after a time interval, whether the user is still logged in, and
 * only logs the answer.
 */
package com.home.smarthome;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.home.Utils.Utils;
import com.home.services.TimeDateManager;
import com.home.services.UsersManager;

import java.util.Locale;

public abstract class MindolifeActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadLocale gives an empty string when no language is saved, and then the device locale
        // stays in effect.
        String lang = loadLocale();
        if (!lang.isEmpty()) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Subclasses call super.onCreate before setContentView, so their layouts inflate with
            // this locale; Locale.setDefault also changes the default for the whole process.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.multi_switches_status_bar));

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public String loadLocale(){
        // Reads the "Language" key from the private "CommonPrefs" preferences, defaulting to an
        // empty string.
        return getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE)
                .getString("Language", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
   if (!(this instanceof LoginActivity) && !(this instanceof BaseActivity)) {
       // The check runs only when TimeDateManager reports that 10.0 has passed since the last
       // marked request.
       if(TimeDateManager.getInstance().hasTimePassedSinceLastRequest(10.0)) {
           UsersManager.getInstance().isLoggedInUser(new Utils.ResponseCallback<String>() {
               @Override
               public void onSuccess(String response) {
                   Log.i("MindolifeActivity", "User is still logged in.");
               }

               @Override
               public void onFailure(String response) {
                   Log.i("MindolifeActivity", "User is not logged in anymore.");
               }
           });

       }
       // The time is marked on every such resume, even when no check ran, so the interval counts
       // from the most recent resume.
       TimeDateManager.getInstance().markRequestTime();
   }
    }
}
