/*
 * Holds a session key, given directly or read from the "key" field of a JSON object. A failed
 * parse logs a warning and sets the key to null. The session and client fields are static, so
 * setSessionClientInfo on one instance changes what every instance returns.
 */
package com.home.entities;

import android.util.Log;

import org.json.JSONObject;

//класс для хранения сессии
public class Session {
    private String sessionKey = null;
    private static String sessionName;
    private static String clientName;
    private static String clientSource;

    public Session(String sKey)
 {
        this.sessionKey = sKey;
    }
    public Session (JSONObject info){
        ParseSessionKey(info);
    }
    //парсим ключ сессии
    public void ParseSessionKey (JSONObject info) {
        try {
            this.sessionKey = info.getString("key");
        } catch (Exception ex) {
            Log.w("parse_key_gateway",ex);
            this.sessionKey = null;
        }
    }

    public void setSessionClientInfo(String sName, String cName, String cSource) {
        sessionName = sName;
        clientName = cName;
        clientSource = cSource;
    }

    /**
     * Order is fixed: session name, client name, client source. Each stays null until
     * setSessionClientInfo runs.
     */
    public String[] getSessionClientInfo() {
        String[] result = new String[3];
        result[0] = sessionName;
        result[1] = clientName;
        result[2] = clientSource;
        return result;
    }
    //получаем ключ
    public String  getKey()
    {
        return this.sessionKey;
    }
}
