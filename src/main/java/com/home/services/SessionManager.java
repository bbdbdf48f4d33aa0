/*
 * Holds the single current Session and persists only its key in the private "Session" preferences,
 * so the constructor can rebuild it on the next start. Keyed listeners are told when setSession
 * installs a session, and at registration if one is already held. The client-info methods first
 * read the session's name, client name and source from the server; when none of them is usable,
 * updateSessionClientInfo fills in the device name and sends that back.
 */
package com.home.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SessionManager {
	public static SessionManager instance = null;
	private Session currentSession = null;
	private static String PREFS_NAME = "Session";
	private static String PREFS_SESSION_KEY = "sessionKey";
	
	
	private Map<String, HasNewSessionCallback> newSessionCallbacks = new HashMap<String, HasNewSessionCallback>();
	/**
	 * Reads preferences, so the application context must already be available when getInstance is
	 * first called.
	 */
	protected SessionManager(){
		loadSession();
	}
	public static SessionManager getInstance(){
		if(instance == null){
			instance = new SessionManager();
		}
		return instance;
	}
	public Session getCurrentSession(){
		return currentSession;
	}
	/**
	 * A listener registered while a session exists is called at once with firsttime false, so it
	 * need not wait for the next setSession; reusing a key replaces the old listener.
	 */
	public void registerNewSessionCallback(String key, HasNewSessionCallback callback){
		newSessionCallbacks.put(key, callback);
		if(currentSession != null){
			callback.handleNewSession(currentSession, false);
		}
	}
	public void unregisterNewSessionCallback(String key){
		newSessionCallbacks.remove(key);
	}
	
	public void setSession(Session session){
		// firstTime is true only when no session was held before, which includes after
		// forgetSession.
		boolean firstTime = currentSession == null;
		currentSession = session;
		// The key is written before listeners run; commit writes synchronously.
		saveSession();
		for(HasNewSessionCallback callback:newSessionCallbacks.values()){
			callback.handleNewSession(currentSession, firstTime);
		}
	}
	private void saveSession(){
		SharedPreferences preferenceManager = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		preferenceManager.edit().putString(PREFS_SESSION_KEY, currentSession.getKey()).commit();
	}
	/**
	 * Putting null removes the stored key; listeners are not told that the session was dropped.
	 */
	public void forgetSession(){
		SharedPreferences preferenceManager = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		preferenceManager.edit().putString(PREFS_SESSION_KEY, null).commit();
		currentSession = null;
	}
	/**
	 * With no stored key the session stays null; otherwise a Session is rebuilt from the key
	 * alone.
	 */
	private void loadSession(){
		SharedPreferences preferenceManager = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = preferenceManager.getString(PREFS_SESSION_KEY, null);
		if(key == null){
			currentSession = null;
		}
		else{
			currentSession = new Session(key);
		}
	}
	public interface HasNewSessionCallback{
		public void handleNewSession(Session session, boolean firsttime);
	}
	
	//Manage session client information
	public void acquireSessionClientInfo(final Context context, final Utils.ResponseCallback<String> callback){
		API.getSessionClientInfo(new Utils.ResponseCallback<String>() {
			@Override
			public void onSuccess(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					String [] sessionClientInfo = new String[3];
					sessionClientInfo[0] = json.getString("name");
					sessionClientInfo[1] = json.getString("clientName");
					sessionClientInfo[2] = json.getString("clientSource");
					
					// Info counts as present if any of the three values is neither empty nor the
					// text "null"; e.g. name "", clientName "Pixel", clientSource "null" is
					// enough.
					boolean hasValidEntries = false;
					for(int i=0;i<sessionClientInfo.length;i++){
						if(!sessionClientInfo[i].equals("null") && !sessionClientInfo[i].equals(""))
							hasValidEntries = true;
					}
					// When no value is usable, the defaults are sent instead, and that request's
					// result reaches callback.
					if(hasValidEntries){
						SessionManager.this.getCurrentSession().setSessionClientInfo(json.getString("name"), json.getString("clientName"), json.getString("clientSource"));
						callback.onSuccess("success");
						Log.i("acquireSessionInfo","Session info: " + json.toString());
					}
					else
						updateSessionClientInfo(context, callback);
				} catch (Exception e) {
					// On a parse error the client info is cleared and the caller is told of the failure.
					Session session = SessionManager.this.getCurrentSession();
					if(session != null)
						session.setSessionClientInfo(null, null, null);
					callback.onFailure("error");
					Log.i("acquireSessionInfo","Error " + e);
				}
			}
			
			@Override
			public void onFailure(String response) {
				callback.onFailure("error");
				Log.i("acquireSessionInfo","Error " + response);
			}
		});
	}
	/**
	 * Requires a current session; the session's client info is overwritten with defaults before
	 * sending, so values read earlier are replaced.
	 */
	public void updateSessionClientInfo(final Context context, final Utils.ResponseCallback<String> callback){
		preDetermineClientInfo(context);
		String [] sessionClientInfo = getCurrentSession().getSessionClientInfo();
		API.setSessionClientInfo(sessionClientInfo[0], sessionClientInfo[1], sessionClientInfo[2], new Utils.ResponseCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
				callback.onSuccess("success");
				Log.i("updateSessionInfo", response);
			}
			
			@Override
			public void onFailure(String response) {
				callback.onFailure("error");
				Log.i("updateSessionInfo","Error " + response.toString());
			}
		});
	}

	/**
	 * Name and source become empty strings and client name becomes SystemManager's device name;
	 * context is not used.
	 */
	private void preDetermineClientInfo(Context context){
		getCurrentSession().setSessionClientInfo("",SystemManager.getInstance().getDeviceName(),"");
	}
}
