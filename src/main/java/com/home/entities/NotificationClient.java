package com.home.entities;

import android.util.Log;

import com.home.services.SystemManager;

import org.json.JSONObject;

/**
 * for holding notification client data
 */
public class NotificationClient {
    private int id;
    private String reg_id;
    private String nick_name;
    //defaults to the name of this device
    private String phone_name = SystemManager.getInstance().getDeviceName();

    //ctor, which is using the specific id; phone_name keeps its default
    public NotificationClient(int id) {
        // The phone_name initializer runs before every constructor body, so each new client calls
        // SystemManager.getInstance().
        this.id = id;
    }

    /**
     * NotificationClient ctor also using additional string data
     *
     * @param id         client id
     * @param reg_id     registration id
     * @param phone_name phone name
     */
    public NotificationClient(int id, String reg_id, String phone_name) {
        // A null reg_id or phone_name throws NullPointerException at new String.
        this.id = id;
        this.reg_id = new String(reg_id);
        this.phone_name = new String(phone_name);
    }

    public NotificationClient(String reg_id, String phone_name) {
        // Clients built this way start with id -1 until setId replaces it.
        id = -1;
        // A null argument is only logged. If reg_id is null, phone_name keeps the device-name
        // default.
        try {
            this.reg_id = new String(reg_id);
            this.phone_name = new String(phone_name);
        } catch(Exception ex) {
            Log.i("nClient", "null string");
        }
    }

    //create NotificationClient from JSON
    public NotificationClient(JSONObject json) {
        try {
            this.id = json.getInt("id");
            // Without phone_name the device-name default stays. reg_id and the nick name stay
            // null.
            if (json.has("phone_name")) {
                phone_name = new String(json.getString("phone_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return this.id;
    }
    public String getRegId() { return this.reg_id; }
    public String getNickName() {
        return this.nick_name;
    }
    public String getPhoneName() {
        return this.phone_name;
    }

    /**
     * Throws NullPointerException on null, unlike setNickName and setPhoneName.
     */
    public void updateRegId(String reg_id) {
        this.reg_id = new String(reg_id);
    }
    public void setNickName(String nick_name) {
        this.nick_name = nick_name;
    }
    public void setPhoneName(String phone_name) {
        this.phone_name = phone_name;
    }
    public void setId(int id) {
        this.id = id;
    }
}
