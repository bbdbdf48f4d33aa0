/*
 * One RMS reading and its action time. It is built directly or from a JSON object whose
 * action_time holds epoch milliseconds.
 */
package com.home.entities;

import java.util.Date;

import org.json.JSONObject;

/**
 * Class for holding RMS data of single state action
 */
public class RMSData {
    Date action_time;   //action state time
    double rmsValue;    //RMS Value

    public RMSData(double value, Date actionTime) {
        this.rmsValue = value;
        this.action_time = actionTime;
    }

    public RMSData(JSONObject rmsRes) {
        try {
            this.rmsValue = rmsRes.getDouble("rms_value");
            this.action_time = new Date(Long.valueOf((rmsRes.get("action_time").toString())));
        } catch (Exception e) {
            this.rmsValue = 0;
            this.action_time = new Date();
        }
    }

    public Date getTime() {
        return action_time;
    }

    /**
     * Narrowed to float, so digits beyond float precision are lost.
     */
    public float getRMSValue() {
        return (float) rmsValue;
    }

}
