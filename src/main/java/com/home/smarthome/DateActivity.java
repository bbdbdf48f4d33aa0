/*
 * Shows the gateway's date and time in two pickers and sends a changed value back through
 * TimeDateManager, first the date and then the time. Choosing a time zone leaves this screen: the
 * picked values go into the static keptDate, the activity finishes, and the new instance that
 * TimezonesActivity starts either restores them or applies the chosen zone and reads the gateway's
 * clock again. Manager answers are handled through runOnUiThread before any picker, text or toast
 * is touched.
 */
package com.home.smarthome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.TimeDateManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows and sets the gateway's date, time and time zone. The zone row opens TimezonesActivity,
 * which starts a new DateActivity with "timezoneId" and "timezoneName" after a choice, or with
 * "reloadTime" false on back.
 */
public class DateActivity extends Activity {

    /**
     * The picked date and time, kept while TimezonesActivity is open. With "reloadTime" false they
     * are shown instead of the gateway's.
     */
    private static Calendar keptDate;

    DatePicker datePicker;
    TimePicker timePicker;
    TextView timezoneText;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_background_color)));
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setTitle(Html.fromHtml("<b><font size=22>" + StringHolder.getInstance().getString("time") + "</font></b>"));

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timezoneText = (TextView) findViewById(R.id.timezone_text);
        saveButton = (Button) findViewById(R.id.done_button);

        timezoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimezones();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDate();
            }
        });

        // reloadTime defaults to true, so any start without the extra reads the gateway. keptDate
        // is also null after a process restart, and in that case the gateway is read too.
        if (getIntent().getBooleanExtra("reloadTime", true) || keptDate == null) {
            loadGatewayDate();
        } else {
            showDate(keptDate.getTime());
        }

        // Only present after a zone was chosen. The name from the intent is shown at once, before
        // the gateway answers.
        String timezoneId = getIntent().getStringExtra("timezoneId");
        if (timezoneId != null) {
            timezoneText.setText(getIntent().getStringExtra("timezoneName"));
            // The answer comes with the gateway's setTimezone event; the gateway's clock moves
            // with the zone, so it is read again.
            TimeDateManager.getInstance().setTimeZone(timezoneId, true, new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // A successful zone change replaces any date restored from keptDate with the
                    // gateway's new clock.
                    loadGatewayDate();
                }

                @Override
                public void onFailure(String error) {
                    showMessage(StringHolder.getInstance().getString("error"));
                    // Reading the zone back replaces the chosen name shown above, because the
                    // gateway did not take it.
                    loadTimeZone();
                }
            });
        } else {
            loadTimeZone();
        }
    }

    private void loadGatewayDate() {
        TimeDateManager.getInstance().acquireGatewayDate(new Utils.ResponseCallback<Date>() {
            @Override
            public void onSuccess(final Date date) {
                // The picker update is posted to the UI thread, since the manager's callback is
                // not assumed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDate(date);
                    }
                });
            }

            @Override
            public void onFailure(Date date) {
                // The pickers keep whatever they showed before, either the kept date or their
                // initial value.
                showMessage(StringHolder.getInstance().getString("error"));
            }
        });
    }

    private void loadTimeZone() {
        TimeDateManager.getInstance().getTimeZone(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(final String timezone) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timezoneText.setText(timezone);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                showMessage(StringHolder.getInstance().getString("error"));
            }
        });
    }

    private void showDate(Date date) {
        // Uses the device's default time zone. Calendar months and DatePicker months both count
        // January as 0, so no shift is needed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private Calendar getPickedDate() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to zero. The milliseconds keep their current value, but the HH:mm and
        // dd.MM.yyyy formats drop them.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return calendar;
    }

    /**
     * TimezonesActivity starts a new DateActivity instead of returning, so this one finishes.
     */
    private void openTimezones() {
        // Saved before finish, so the next instance can restore the unsaved pick when it is
        // started with reloadTime false.
        keptDate = getPickedDate();
        Intent intent = new Intent(this, TimezonesActivity.class);
        intent.putExtra("groupedTimezones", true);
        finish();
        startActivity(intent);
    }

    /**
     * The date is sent first, then the time, in the formats the manager reads back.
     */
    private void saveDate() {
        Date picked = getPickedDate().getTime();
        // Both strings come from one picked instant, so the time sent matches the date sent even
        // if the pickers change during the request. Locale.US keeps the digits ASCII whatever the
        // device locale, so 9:05 in the evening formats as 21:05.
        final String time = new SimpleDateFormat("HH:mm", Locale.US).format(picked);
        TimeDateManager.getInstance().setDate(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(picked), new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Only reached after the date is accepted. A date failure skips the time, and a
                // time failure leaves the new date already set on the gateway.
                TimeDateManager.getInstance().setTime(time, new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        showMessage(getString(R.string.time_saved));
                    }

                    @Override
                    public void onFailure(String error) {
                        showMessage(error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                showMessage(error);
            }
        });
    }

    private void showMessage(final String message) {
        // Every toast goes through the UI thread, because the gateway callbacks above call this
        // method directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DateActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
