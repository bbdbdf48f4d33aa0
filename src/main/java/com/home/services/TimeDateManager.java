/*
 * Wraps the gateway's time, date and time-zone calls in one lazily created shared instance and
 * builds on their results. Raw calls pass straight to API with the caller's callback. Other
 * methods chain calls, parse the returned strings into maps or a Date, or compare the gateway's
 * zone with the phone's and prompt the user when they differ. checkTimeZoneSync fills the context
 * and zone strings that the prompt reads. updateTimezone or registerNewTimezoneFromGateway must
 * set currentTimezone before the gateway-time helpers run. A request timestamp supports simple
 * elapsed-time checks.
 */
package com.home.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.home.Utils.Utils;
import com.home.smarthome.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeDateManager {
    /**
     * Every caller shares this one object, so the zone, context and request-time fields below are
     * shared state.
     */
    private static TimeDateManager instance;
    /**
     * Rebuilt each time the zone prompt is shown.
     */
    private static AlertDialog.Builder alert;
    /**
     * Null until updateTimezone runs or registerNewTimezoneFromGateway's callback arrives; the
     * gateway-time helpers read it.
     */
    private TimeZone currentTimezone;
    private Context context;
    /**
     * Set by checkTimeZoneSync and read by messageNewDevice for the dialog text, the buttons and
     * the values saved.
     */
    private String rpiTimezone, phoneTimezone;
    /**
     * Becomes true when the zones match, a stored preference exists, or the user picks a zone in
     * the prompt.
     */
    private boolean isTimezoneDetermined = false;
    /**
     * Zero means markRequestTime has never run, and hasTimePassedSinceLastRequest then reports
     * that time has passed.
     */
    private long lastRequestTime = 0;

    public static TimeDateManager getInstance(){
        if (instance == null){
            instance = new TimeDateManager();
        }
        return instance;
    }

    //Time zone API calls
    public void setTimeZone(String timezone, boolean rebootReq, Utils.ResponseCallback<String> callback) {
        // rebootReq is passed through unchanged; the prompt's positive button calls
        // API.setTimezone directly with true.
        API.setTimezone(timezone, rebootReq, callback);
    }

    public void setTime(String time, Utils.ResponseCallback<String> callback) {
        API.setTime(time, callback);
    }

    public void setDate(String date, Utils.ResponseCallback<String> callback) {
        API.setDate(date, callback);
    }

    /**
     * The getters return nothing themselves; the gateway's reply arrives later through the
     * callback.
     */
    public void getTimeZone(Utils.ResponseCallback<String> callback) {
        API.getTimezone(callback);
    }

    public void getTime(Utils.ResponseCallback<String> callback) {
        API.getTime(callback);
    }

    public void getDate(Utils.ResponseCallback<String> callback) {
        API.getDate(callback);
    }

    /**
     * Fetches the zone list and blocks the calling thread on a latch until the callback finishes.
     * Slot 0 maps each region to its zones, with each zone keyed by its third string. Slot 1 holds
     * the zones of every region except "Etc" in one flat map. Both slots stay null on failure or
     * on any parse error.
     */
    public Map[] getAvailableTimeZones() {
        final CountDownLatch latch = new CountDownLatch(1);

        // An array, so that the anonymous callback can write results that this method returns
        // after the wait.
        final Map[] availableTimeZones = {null, null};

        API.getAvailableTimezones(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("getAvailableTimezones", response);
                String jsonString = new String(response);
                Map<String, Map<String, String[]>> timezoneRegions = new HashMap<String, Map<String, String[]>>();
                Map<String, String[]> timezoneUSAndCan = new HashMap<String, String[]>();

                // Every backslash is removed before parsing, so escaped characters in the reply
                // reach the JSON parser unescaped.
                jsonString = jsonString.replace("\\", "");

                JSONObject jsonTimeZones = null;
                try {
                    jsonTimeZones = new JSONObject(jsonString);
                } catch (JSONException e) {
                    // Every exit path counts down first; otherwise await below would never return.
                    latch.countDown();
                    e.printStackTrace();
                    return;
                }

                Iterator<String> regionsIterator = jsonTimeZones.keys();
                while (regionsIterator.hasNext()) {
                    String keyRegion = regionsIterator.next();
                    try {

                        // Only region values that are arrays are read; other values are skipped.
                        if (jsonTimeZones.get(keyRegion) instanceof JSONArray) {
                            JSONArray zoneList = jsonTimeZones.getJSONArray(keyRegion);

                            Map<String, String[]> timezoneList = new HashMap<String, String[]>();

                            for (int i = 0; i < zoneList.length(); i++){
                                // Each zone entry is copied into a three-slot array, and its third
                                // element becomes the map key.
                                String[] currentZone = new String[3];
                                JSONArray currentZoneData = zoneList.getJSONArray(i);

                                for (int z = 0; z < currentZoneData.length(); z++) {
                                    currentZone[z] = currentZoneData.getString(z);
                                }

                                // If two entries share a key, the later entry replaces the earlier
                                // one.
                                timezoneList.put(currentZone[2], currentZone);

                                // Zones from every region except "Etc" are also gathered into the
                                // second, flat map.
                                if (!keyRegion.equals("Etc")){
                                    timezoneUSAndCan.put(currentZone[2], currentZone);
                                }
                            }

                            timezoneRegions.put(keyRegion, timezoneList);
                        }

                    } catch (JSONException e) {
                        // One bad region discards everything parsed so far, so both slots stay
                        // null.
                        latch.countDown();
                        e.printStackTrace();
                        return;
                    }
                }

                availableTimeZones[0] = timezoneRegions;
                availableTimeZones[1] = timezoneUSAndCan;


                latch.countDown();
            }

            @Override
            public void onFailure(String error) {
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {}

        // If the wait is interrupted, the array is returned as it stands, which may leave both
        // slots null.
        return availableTimeZones;
    }

    /**
     * Requests the time, then the date, and combines them. Every failure, including a reply that
     * does not match, reaches dateResponse.onFailure with null.
     */
    public void acquireGatewayDate(final Utils.ResponseCallback<Date> dateResponse){
        getTime(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(final String time) {
                getDate(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        //Initialize default Pi date
                        Pattern pattern = Pattern.compile("([\\d]{2}).([\\d]{2}).([\\d]{4})");
                        // The dots match any separator, so the first run of two digits, a
                        // separator, two digits, a separator and four digits is read as day, month
                        // and year in that order.
                        Matcher matcher = pattern.matcher(response);

                        int year, month, day, hour, minute;
                        if (matcher.find()) {
                            year = Integer.parseInt((matcher.group(3)));
                            // Calendar months are zero-based, so a month of 03 becomes 2.
                            month = Integer.parseInt(matcher.group(2)) - 1;
                            day = Integer.parseInt(matcher.group(1));

                            //Initialize default Pi time
                            pattern = Pattern.compile("([\\d]{2}):([\\d]{2})");
                            // Takes the first hh:mm in the time reply. A reply of "14:05:30" gives
                            // hour 14 and minute 5, and the seconds are dropped.
                            matcher = pattern.matcher(time);
                            if (matcher.find()) {
                                hour = Integer.parseInt(matcher.group(1));
                                minute = Integer.parseInt(matcher.group(2));

                                // The fields are set on a calendar in the phone's default zone,
                                // and the milliseconds of the current moment are kept.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DATE, day);
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, 0);

                                dateResponse.onSuccess(calendar.getTime());
                                return;
                            }
                        }
                        dateResponse.onFailure(null);
                    }

                    @Override
                    public void onFailure(String error) {
                        dateResponse.onFailure(null);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dateResponse.onFailure(null);
            }
        });
    }

    public boolean isTimezoneDetermined(){
        return isTimezoneDetermined;
    }

    /**
     * Stores the context for the prompt. It asks the gateway for its zone only when no zone
     * preference is stored yet.
     */
    public void checkTimeZoneSync(final Context context){
        this.context = context;
        if (!checkPrefsForTimezone()) {
            Log.i("TimeDateManager", "Time zone preference not yet determined");
            phoneTimezone = TimeZone.getDefault().getID();
            getTimeZone(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String timezone) {
                    rpiTimezone = timezone;
                    if (!phoneTimezone.equals(rpiTimezone)) {
                        Log.i("TimeDateManager", "System and device timezones don't match");
                        messageNewDevice(context);
                    }
                    else{
                        // A match sets the flag without saving a preference, so a later call
                        // queries the gateway again.
                        isTimezoneDetermined = true;
                    }
                    Log.i("onSuccess", timezone);
                }

                @Override
                public void onFailure(String error) {
                    // A failed request leaves isTimezoneDetermined false and shows no prompt.
                    rpiTimezone = "";
                    Log.i("onFailiure", error);
                }
            });
        }
        else{
            // Falls back to the phone's default zone ID if the stored value is absent.
            phoneTimezone = CacheManager.getInstance().getStoredStringOrDefault("timezonePref", TimeZone.getDefault().getID());
            isTimezoneDetermined = true;
            Log.i("TimeDateManager", "Time zone preference already determined");
        }
    }

    /**
     * Lets the user move the gateway to the phone's zone or keep the gateway's zone. Both choices
     * save the chosen ID and its display name.
     */
    private void messageNewDevice(final Context context){
        alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.timezone_setup));
        alert.setMessage(context.getResources().getString(R.string.timezone_setup_message, rpiTimezone, phoneTimezone));
        alert.setPositiveButton(context.getResources().getString(R.string.device_timezone, phoneTimezone), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sent with the reboot flag set. Prefs and the flag change only on success; a
                // failure shows the prompt again.
                API.setTimezone(phoneTimezone, true, new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The display name is the long, standard-time form in US English.
                        savePrefs(phoneTimezone, TimeZone.getTimeZone(phoneTimezone).getDisplayName(false, TimeZone.LONG, Locale.US));
                        Log.i("setTimezone", response);
                        isTimezoneDetermined = true;
                    }

                    @Override
                    public void onFailure(String error) {
                        messageNewDevice(context);
                        Log.i("setTimezone", error);
                    }
                });
            }
        });
        alert.setNegativeButton(context.getResources().getString(R.string.current_timezone, rpiTimezone), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeping the gateway's zone needs no request, so the preference is saved at once.
                savePrefs(rpiTimezone, TimeZone.getTimeZone(rpiTimezone).getDisplayName(false, TimeZone.LONG, Locale.US));
                isTimezoneDetermined = true;
            }
        });
        // The user cannot cancel the dialog and must pick one of the two buttons.
        alert.setCancelable(false);
        alert.setIcon(R.drawable.yellow_warning).show();
    }

    /**
     * currentTimezone is set by updateTimezone and registerNewTimezoneFromGateway. Any exception
     * yields null.
     */
    public Date calculateGatewayTime(){
        try{
            // The returned Date is the current instant; the zone changes only the calendar's
            // fields, not the Date's millis.
            return Calendar.getInstance(currentTimezone).getTime();
        }
        catch (Exception e){
            return null;
        }
    }

    public Calendar getGatewayCalendar(){
        try{
            // The calendar's field getters report the current time in the gateway's zone; any
            // exception gives null.
            return Calendar.getInstance(currentTimezone);
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Requires updateTimezone or registerNewTimezoneFromGateway to have run first. Shifts the
     * epoch millis by the zone offset at that instant, daylight saving included. An offset of +2 h
     * adds 7,200,000 ms.
     */
    public Date calculateTimeInGatewayTimezone(Date phoneDate){
        // A null currentTimezone raises an exception here, because nothing catches it.
        return new Date(phoneDate.getTime() + currentTimezone.getOffset(phoneDate.getTime()));
    }

    public void markRequestTime(){
        // Records the current epoch millis for the checks below.
        lastRequestTime = Calendar.getInstance().getTimeInMillis();
    }

    public long getLastRequestTime(){
        return lastRequestTime;
    }

    public boolean hasTimePassedSinceLastRequest(double minutes){
        // Integer division drops the part of a second first. For example, 90,500 ms becomes 90 s
        // and then 1.5 minutes, which passes a limit of 1.0.
        double minutesSinceLastRequest = (Calendar.getInstance().getTimeInMillis() - lastRequestTime) / 1000 / 60.0;
        // A timestamp that was never marked always counts as passed; otherwise the elapsed time
        // must exceed the limit strictly.
        return lastRequestTime == 0 || minutesSinceLastRequest > minutes;
    }

    public void registerNewTimezoneFromGateway(){
        // Asynchronous, so currentTimezone changes only when the reply arrives. A failure keeps
        // the previous value.
        getTimeZone(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // An unrecognized ID resolves to GMT instead of throwing. Kept in memory
                    // only: the stored preference is the user's answer to the zone prompt.
                    currentTimezone = TimeZone.getTimeZone(response);
                }
                catch (Exception e){
                    Log.i("TimeDateManager", "Time zone doesn't exist: " + response);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("TimeDateManager", "Couldn't obtain time zone: " + error);
            }
        });
    }

    //Update time zone in memory and in the phone's storage
    public void updateTimezone(TimeZone newTimezone){
        // newTimezone must be non-null: getID on the next line would throw after the field is
        // already set.
        this.currentTimezone = newTimezone;
        savePrefs(currentTimezone.getID(), newTimezone.getDisplayName(false, TimeZone.LONG, Locale.US));
    }

    public void savePrefs(String timezoneID, String timezoneDisplayName){
        // Saves the ID and the display name under two separate keys.
        CacheManager.getInstance().editStoredString("timezonePref", timezoneID);
        CacheManager.getInstance().editStoredString("timezoneNamePref", timezoneDisplayName);
    }

    //Check for timezone preference previously stored in the phone's memory
    public boolean checkPrefsForTimezone(){
        // Checks only the ID key, not the display-name key.
        return CacheManager.getInstance().isCacheStored("timezonePref");
    }

}
