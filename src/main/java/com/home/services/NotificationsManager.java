/*
 * Holds the app's Client, the notification device and the current push registration, and sends add
 * or remove configuration messages to that device through API.changeControlConfig.
 * sendConfigMessage builds the JSON with generateConfigMessage and ignores both outcomes of the
 * call.
 */
package com.home.services;

import com.home.Utils.Utils;
import com.home.entities.NotificationClient;
import com.home.entities.devices.Notification;

import org.json.JSONObject;

public class NotificationsManager {

    public enum ConfigMessageType{
            add,remove
    }

    private static NotificationsManager instance;
    private Client myClient;
    private Notification notificationDevice;
    /**
     * Set only by an add message; a remove message reuses whatever the last add left here.
     */
    private NotificationClient myNotifyClient;

    protected NotificationsManager(){
        myClient = new Client();
    }

    public static NotificationsManager getInstance(){
        if (instance==null){
            instance = new NotificationsManager();
        }
        return instance;
    }

    public Client getMyClient(){
        return myClient;
    }

    public void setNotificationDevice(Notification notificationDevice){
        this.notificationDevice = notificationDevice;
    }

    public Notification getNotificationDevice(){
        return this.notificationDevice;
    }

    /**
     * setNotificationDevice must be called first, since both branches read the device's ID.
     */
    public void sendConfigMessage(String regId, ConfigMessageType type){
        if (type==ConfigMessageType.add){
            myNotifyClient = new NotificationClient(regId,myClient.getPhoneNumber());
            API.changeControlConfig(notificationDevice.getID(),generateConfigMessage("add"),new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailure(String error) {
                }
            },null);
        }else if (type==ConfigMessageType.remove){
            API.changeControlConfig(notificationDevice.getID(),generateConfigMessage("remove"),new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailure(String error) {
                }
            },null);
        }
    }

    /**
     * Only the "update" operation sends the notification device's ID; every other operation sends
     * -1, e.g. add yields command "add", the registration's reg_id and phone_name, and id -1.
     */
    public String generateConfigMessage(String operation){
        JSONObject json = new JSONObject();
        try{
            json.put("command",operation);
            json.put("reg_id",myNotifyClient.getRegId());
            json.put("phone_name",myNotifyClient.getPhoneName());
            if (operation.equals("update")){
                json.put("id",notificationDevice.getID());
            }else{
                json.put("id",-1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return json.toString();
    }

}
