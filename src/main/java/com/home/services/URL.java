/*
 * Builds the full endpoint URL strings the app requests. Each public method joins one of three
 * prefixes, Session, Exclusive or Gateway under URLConsts.apiNew, with an endpoint name held in a
 * private field. The UUIC endpoints also insert a "Gateway/" segment after the Exclusive prefix.
 * The prefixes are computed once, when the class initializes, so the base is read from URLConsts
 * only at that point. Some method names differ from the endpoint they return, so look up the field
 * a method uses rather than going by its name.
 */
package com.home.services;

public class URL {

    /**
     * Endpoint names are appended to a prefix exactly as written, so a change to one of these
     * strings changes the requested path.
     */
    private static String clientApp = "clientApp";

    private static String getUUIC = "getUUIC";
    private static String setUUIC = "setUUIC";
    private static String clearUUIC = "clearUUIC";

    private static String login = "login";
    private static String logout = "logout";
    private static String getMyGateways = "getMyGateways";
    private static String getSessionClientInfo = "getSessionClientInfo";
    private static String setSessionClientInfo = "setSessionClientInfo";
    private static String addGateway = "addGateway";
    private static String deleteGateway = "deleteGateway";
    private static String getDeviceUnites = "getDeviceUnites";

    private static String getTimezone = "getTimezone";
    private static String setTimezone = "setTimezone";
    private static String getTime = "getTime";
    private static String setTime = "setTime";
    private static String getDate = "getDate";
    private static String setDate = "setDate";
    private static String getAvailableTimezones = "getAvailableTimezones";

    private static String bindGateway = "bindGateway";
    private static String unbindGateway = "unbindGateway";

    private static String changeControlState = "changeControlState";

    private static String getPolicies = "getPolicies";
    private static String removePolicy = "removePolicy";
    private static String getGroups = "getGroups";
    private static String doPolicy = "doPolicy";
    private static String doCalibration = "doCalibration";

    private static String addGroup = "addGroup";
    private static String updateGroup = "updateGroup";
    private static String removeGroup = "removeGroup";
    private static String addGroupDevice = "addGroupDevice";
    private static String removeGroupDevice = "removeGroupDevice";

    private static String changePassword = "changePassword";
    private static String changeDisplayName = "changeDisplayName";
    private static String changeRole = "changeRole";
    private static String removeControl = "removeControl";
    private static String getUsers = "getUsers";
    private static String removeUser = "removeUser";
    private static String addUser = "addUser";
    private static String updateUser = "updateUser";
    private static String updatePolicy = "updatePolicy";
    private static String updateControl = "updateControl";
    private static String addDevice = "addDevice";
    private static String addPolicy = "addPolicy";

    private static String changeControlConfig = "changeControlConfig";

    private static String getNotificationTopic = "getNotificationTopic";
    private static String isLoggedIn = "isLoggedIn";

    /**
     * An extra path segment placed between the Exclusive prefix and the UUIC endpoint names.
     */
    private static String gateway = "Gateway/";

    //Prefixes
    private static String apiSession = URLConsts.apiNew + "Session/";
    /**
     * Static initializers run once, so a change to URLConsts.apiNew after this class loads does
     * not reach these prefixes.
     */
    private static String apiExclusive = URLConsts.apiNew + "Exclusive/";
    private static String apiGateway = URLConsts.apiNew + "Gateway/";

    /**
     * Returns the bridge host value as it stands, with no API prefix added.
     */
    public static String getClientBridge(){
        return URLConsts.clientBridge;
    }

    //Session requests
    public static String addGateway(){
        // The session endpoints all sit under apiNew followed by "Session/".
        return apiSession + addGateway;
    }

    public static String deleteGateway(){
        return apiSession + deleteGateway;
    }

    public static String getGateways(){
        return apiSession + getMyGateways;
    }

    public static String bindGateway(){
        return apiSession + bindGateway;
    }

    public static String unbindGateway()
    {
        return apiSession + unbindGateway;
    }

    //Exclusive requests
    public static String getClientApp(){
        // clientApp sits directly under the Exclusive prefix, without the extra segment.
        return apiExclusive + clientApp;
    }

    public static String getUUIC(){
        // Yields apiNew followed by "Exclusive/Gateway/getUUIC".
        return apiExclusive + gateway + getUUIC;
    }

    public static String setUUIC(){
        return apiExclusive + gateway + setUUIC;
    }

    public static String clearUUIC(){
        return apiExclusive + gateway + clearUUIC;
    }

    //Gateway requests
    public static String login(){
        // Yields apiNew followed by "Gateway/login"; the methods below use the same Gateway
        // prefix.
        return apiGateway + login;
    }

    public static String logout(){
        return apiGateway + logout;
    }

    public static String getSessionClientInfo(){
        return apiGateway + getSessionClientInfo;
    }

    public static String setSessionClientInfo(){
        return apiGateway + setSessionClientInfo;
    }

    /**
     * Returns the getDeviceUnites endpoint, whatever the method's own spelling.
     */
    public static String getDevicies(){
        return apiGateway + getDeviceUnites;
    }

    //Group management
    public static String addGroup(){
        return apiGateway + addGroup;
    }

    public static String removeGroup(){
        return apiGateway + removeGroup;
    }

    /**
     * Same shape as the other group methods, written on one line.
     */
    public static String updateGroup(){return apiGateway + updateGroup;}

    public static String addGroupDevice(){
        return apiGateway + addGroupDevice;
    }

    public static String removeGroupDevice(){
        return apiGateway + removeGroupDevice;
    }

    public static String getGroups(){
        return apiGateway + getGroups;
    }

    //Device management
    public static String changeControlState(){
        return apiGateway + changeControlState;
    }

    public static String getPolicies() {
        return apiGateway + getPolicies;
    }

    public static String doPolicy() {
        return apiGateway + doPolicy;
    }

    public static String doCalibration() {
        return apiGateway + doCalibration;
    }

    public static String removePolicy() {
        return apiGateway + removePolicy;
    }

    public static String updatePolicy() {
        return apiGateway + updatePolicy;
    }

    public static String addDevice() {
        return apiGateway + addDevice;
    }

    public static String updateDeviceName() {
        // Maps to the updateControl endpoint, not to a name-specific one.
        return apiGateway + updateControl;
    }

    public static String addPolicy() {
        return apiGateway + addPolicy;
    }

    public static String removeControl(){
        return apiGateway + removeControl;
    }

    //Time Date settings
    public static String setTimezone(){
        // The time, date and zone endpoints all share the Gateway prefix.
        return apiGateway + setTimezone;
    }

    public static String getTimezone(){
        return apiGateway + getTimezone;
    }

    public static String setTime(){
        return apiGateway + setTime;
    }

    public static String getTime(){
        return apiGateway + getTime;
    }

    public static String setDate(){
        return apiGateway + setDate;
    }

    public static String getDate(){
        return apiGateway + getDate;
    }

    public static String getAvailableTimezones(){
        return apiGateway + getAvailableTimezones;
    }

    //User management
    public static String changePassword(){
        return apiGateway + changePassword;
    }

    public static String changeDisplayName(){
        return apiGateway + changeDisplayName;
    }

    public static String changeRole(){
        return apiGateway + changeRole;
    }

    public static String removeUser(){
        return apiGateway + removeUser;
    }

    public static String addUser(){
        return apiGateway + addUser;
    }

    public static String getUsers(){
        return apiGateway + getUsers;
    }

    /**
     * Returns the changeControlConfig endpoint under the Gateway prefix.
     */
    public static String changeControlConfig(){
        return apiGateway + changeControlConfig;
    }

    public static String getNotificationTopic(){
        return apiGateway + getNotificationTopic;
    }

    /**
     * Returns the isLoggedIn endpoint, although the method is named isLoggedInUser.
     */
    public static String isLoggedInUser(){
        return apiGateway + isLoggedIn;
    }

}
