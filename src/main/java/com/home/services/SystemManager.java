/*
 * Holds app-wide login, admin and service-error state and runs start-up. initSystem starts the
 * device-container, policy and group loads one after another without waiting. Given a callback, it
 * then blocks until all three report, one throws, or 90 seconds pass. Queued failed requests can
 * be retried or cancelled as a batch under the instance lock. initGCM starts GCM token
 * registration once Google Play services is found, and clearManagers resets the other managers and
 * then this manager's own flags.
 */
package com.home.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.entities.interfaces.JobCallback;
import com.home.smarthome.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SystemManager {

	private static SystemManager instance = null;
	
	private boolean clear;
	private boolean loggedIn;
	private boolean admin;
	
	/**
	 * Static, so these flags are shared with the static accessors; the constructor resets both.
	 */
	private static boolean hasPendingRequests ;
	
	private static boolean hasServiceError ;
	
	private static int privateKey = 10;
	
	private ArrayList<Request> failedRequests = new ArrayList<Request>();
	/**
	 * Fixed identifiers checked by hasPermission; clear sets the list to null.
	 */
	private  ArrayList<String> IMEIs = new ArrayList<String>();
	
	private LoopDetector loopDetector = new LoopDetector();
	
	
	
	protected SystemManager() {
		clear = false;
		
		IMEIs.add("863248030676028");
		IMEIs.add("863248031676027");
		IMEIs.add("865800025240018");
		hasPendingRequests= false;
		hasServiceError = false;
		
		loggedIn = false;
		admin = false;
		
	}

	public static SystemManager getInstance(){
		if(instance == null)
			instance = new SystemManager();
		return instance;
	}
	
	public void handleFailedRequest(Request request){
		Log.i("handle", "handle");
		if(request == null)
			return;
		// A non-null request only clears the service-error flag; it is not added to
		// failedRequests.
		setServiceError(false);
	}
	
	/**
	 * Each queued request's callback gets onFailure with an empty string. The list is replaced
	 * rather than cleared, under the same lock as tryDoPendingRequests, so the two cannot
	 * interleave.
	 */
	public void cancelPendingRequests(){
		synchronized (this) {
			for(Request request:failedRequests){
				if(request.getCallback() != null)
					request.getCallback().onFailure("");
			}
			hasPendingRequests = false;
			failedRequests = new ArrayList<Request>();
		}
	}
	
	/**
	 * Requests are committed in queue order on the calling thread, and the queue is emptied
	 * afterwards whatever commit did.
	 */
	public void tryDoPendingRequests(){
		synchronized (this) {
			for(Request request:failedRequests){
				request.commit();
			}

			failedRequests = new ArrayList<Request>();;
			hasPendingRequests = false;
		}
	}

	public static boolean hasServiceError(){
		return hasServiceError;
	}
	
	/**
	 * Locks on the singleton; if no instance exists yet, synchronizing on null throws
	 * NullPointerException and the catch still sets the flag.
	 */
	public static void setServiceError(boolean serviceErrorValue){
		
		try{
			synchronized (instance) {
				hasServiceError = serviceErrorValue;
			}
		}
		catch (Exception e) {
			hasServiceError = serviceErrorValue;
		}
	}
	
	public boolean isClear() {
		return clear;
	}
	
	public void setAsAdmin(boolean val){
		admin = val;
	}
	
	public boolean isAdmin(){
		return admin;
	}
	
	/**
	 * Exact, case-sensitive match against the stored list.
	 */
	public boolean hasPermission(String IMEI){
		for(String permittesIMEI:IMEIs){
			if(permittesIMEI.equals(IMEI))
				return true;
		}
		return false;
	}
	
	/**
	 * Static, so the receiver stays reachable after initGCM returns.
	 */
	public static BroadcastReceiver mRegistrationBroadcastReceiver;
	public void initGCM() {
		try {
			mRegistrationBroadcastReceiver = new BroadcastReceiver() { 
				// Define a broadcast receiver to get the event (SUCCESS or ERROR) from GCM registration service 
				// and also the registration token value 
				 @Override 
				 public void onReceive(Context context, Intent intent) {
					 if( intent.getAction().equals("RegistrationSuccess") ) {
						 intent.getStringExtra("token");
					 }
					 else if( intent.getAction().equals("RegistrationError") ){ 
						// let's notify the fail process to Toast information to user
						Toast.makeText(MainActivity.getInstance().getApplicationContext(),
								 "GCM registration error!", Toast.LENGTH_LONG).show();
					 }
					 else{
						 Toast.makeText(MainActivity.getInstance().getApplicationContext(),
								 "Error occurred", Toast.LENGTH_LONG).show(); 
					}
				 }
			 };
			
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.getInstance().getApplicationContext());
			 // When Play services is unavailable no registration service starts, but the receiver
			 // is still registered below.
			 if (ConnectionResult.SUCCESS != resultCode) { 
				 // check if Play Service is enabled in the device
				   
				 // let's inspect the result code more detail
				 if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				 {
					 Toast.makeText(MainActivity.getInstance().getApplicationContext(),
							 "Google Play Service is not install/enabled in this device!",
							 Toast.LENGTH_LONG).show(); 
					 GooglePlayServicesUtil.showErrorNotification(resultCode, MainActivity.getInstance().getApplicationContext()); 
					   
				 }
				 else{
					 Toast.makeText(MainActivity.getInstance().getApplicationContext(), 
							 "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show(); 
				 }
			 }
			 else{
				 // Uses MainActivity as the context, so its instance must already exist.
				 Intent itent = new Intent(MainActivity.getInstance(), GCMRegistration.class); // start service for GCM registration
				 MainActivity.getInstance().startService(itent);
			 }
			
			LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess")); 
			LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationError"));
		}
		catch (Exception e) {
			// Any exception here is logged and dropped, so initSystem still goes on to wait for
			// its loads.
			Log.w("SystemManager", "initGCM failed");
		}
	}

	
	/**
	 * Stored in "CommonPrefs" under "init"; checkForInit treats only the exact string "true" as a
	 * request to initialise.
	 */
	public void setToInit(String value) {
		SharedPreferences sharedPref = MindoLifeApplication
				.getAppContext().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("init", value);
		editor.commit();
	}
	
	public void checkForInit(Utils.ResponseCallback<String> callback) {
		SharedPreferences sharedPref = MindoLifeApplication
				.getAppContext().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);

		if (sharedPref == null) {
			callback.onFailure("");
			return;
		}

		// When the stored flag is "true" it is reset and initSystem starts the loads without
		// waiting (the caller is on the UI thread); otherwise the callback fails at once.
		if (sharedPref.getString("init", "").equals("true")) {
			setToInit("false");
			initSystem(null);
			return;
		}
		callback.onFailure("");

	}
	
	public void initSystem(final Utils.ResponseCallback<String> callback){
		loggedIn = true;
		clear = false;
		// One count per load: each success or failure takes one off, and an exception sets
		// hasError and empties the latch so the wait ends at once. Example: devices succeed, then
		// policies throw, so the count goes 3→2, then to 0; await returns true and hasError makes
		// the callback fail.
		final CountDownLatchWrapper latch = new CountDownLatchWrapper(3);
		final BooleanWrapper hasError = new BooleanWrapper(false);
		DeviceManager.getInstance().refreshDevicesContainers(new Utils.ResponseCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
				latch.countDown();
			}
			
			@Override
			public void onFailure(String response) {
				latch.countDown();
				
			}

			@Override
			public void onException(Exception e, String response) {
				hasError.setValue(true);
				latch.countDownMax();
			}
		});
		
		// Uses refreshPoliciesWithCallback, so registered policy listeners also hear the result.
		PolicyManager.getInstance().refreshPoliciesWithCallback(new JobCallback() {
			
			@Override
			public void doJob(boolean success) {
				latch.countDown();
				
			}

			@Override
			public void onException(Exception e) {
				hasError.setValue(true);
				latch.countDownMax();
			}
		});
		
		GroupManager.getInstance().loadGroups(new Utils.ResponseCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
				// Multi-switches are fetched only after groups load successfully and outside the
				// latch, so initSystem does not wait for them.
				latch.countDown();
				MultiSwitchManager.getInstance().acquireMultiSwitches();
			}
			
			@Override
			public void onFailure(String response) {
				latch.countDown();
			}
			
			@Override
			public void onException(Exception e, String response) {
				hasError.setValue(true);
				latch.countDownMax();
			}
		});

		// Runs before the wait, so GCM set-up is not held back by the loads.
		initGCM();
		
		// With a null callback nothing waits and the loads finish later; otherwise this thread
		// blocks up to 90 seconds, and a timeout or interruption both report onFailure.
		if(callback != null){
			try {
				if(latch.await(90, TimeUnit.SECONDS)){
					if(hasError.getValue())
						callback.onFailure("");
					else
						callback.onSuccess("");						
				}
				else
					callback.onFailure("");
			} catch (InterruptedException e) {
				callback.onFailure("");
			}
		}
		
	}
	
	public boolean checkSystemState(){
		// False only when no devices are loaded and initSystem has not run since the last clear.
		return (DeviceManager.getInstance().getDevices().size() == 0 && !loggedIn) ? false: true;
	}
	
	/**
	 * Resets the static flags too; failedRequests is left as is.
	 */
	public void clear(){
		clear = true;
		hasServiceError = false;
		hasPendingRequests = false;
		loggedIn = false;
		admin = false;
		IMEIs = null;
	}
	
	/**
	 * Clears the device, policy, multi-switch and group managers, then this manager's own flags.
	 */
	public void clearManagers(){
		DeviceManager.getInstance().clear();
		PolicyManager.getInstance().clear();
		MultiSwitchManager.getInstance().clear();
		GroupManager.getInstance().clear();
		clear();
	}
	
	/**
	 * Lets one exception callback release the waiter by counting down the whole starting count.
	 */
	public static class CountDownLatchWrapper{

		private CountDownLatch countDownLatch;
		private int count;
		public CountDownLatchWrapper(int count){
			this.count = count;
			countDownLatch = new CountDownLatch(count);
		}
		public void countDown(){
			countDownLatch.countDown();
		}
		
		/**
		 * Counting down a CountDownLatch that is already at zero has no effect, so this still ends
		 * at 0 after earlier countDown calls.
		 */
		public void countDownMax(){
			for(int i = 0; i<count;i++)
				countDownLatch.countDown();
		}
		
		public boolean await(long timeout, TimeUnit unit) throws InterruptedException{
			return countDownLatch.await(timeout, unit);
		}
		public void await() throws InterruptedException{
			countDownLatch.await();
		}
	}
	
	/**
	 * A mutable holder, because the anonymous callbacks can capture only final locals yet must set
	 * the error flag.
	 */
	public static class BooleanWrapper{
		private boolean value;
		public BooleanWrapper(boolean value){
			this.value = value;
		}
		public boolean getValue(){
			return value;
		}
		public void setValue(boolean value){
			this.value = value;
		}
	}
	
	/**
	 * If the model already begins with the manufacturer (case-sensitive), only the model is used;
	 * e.g. manufacturer "samsung" with model "SM-G900" gives "Samsung SM-G900".
	 */
	public String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}


	/**
	 * Null or empty input gives ""; only the first character is upper-cased, e.g. "lge" becomes
	 * "Lge".
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
	
	/**
	 * Returns the line-1 number that TelephonyManager reports, which may be null when the SIM does
	 * not expose it.
	 */
	public String getPhoneNumber(Context context){
		TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();
	}
	
	public void reConnection(Utils.ResponseCallback<String> callback){
		
	}
	
}
