package com.home.entities;

import com.home.Factories.DeviceStateFactory;
import com.home.Utils.enums.DeviceType;
import com.home.entities.States.State;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is holding data about actions of single state
 */
public class ActionData {
    protected int source;
    protected String userId;
    protected Date time;

    protected State state;

    public ActionData() {
    }

    /**
     * @param obj      JSON object with the state data
     * @param devType  Type of the device
     * @param isCommit flag passed on to the state factory
     */
    public ActionData(JSONObject obj, DeviceType devType, boolean isCommit) {
        // A missing or malformed state, source or time field throws IllegalArgumentException, so no
        // partly filled object is returned. A missing userId leaves it null.
        try {
            //getting state
            this.state = DeviceStateFactory.Create(devType, obj.getString("state"), isCommit, false);

            // source arrives as a string and is parsed, so a non-numeric value throws
            // NumberFormatException.
            this.source = Integer.parseInt(obj.getString("source"));
            // time is in epoch milliseconds. Using toString accepts it either as a JSON number or
            // as a string.
            this.time = new Date(Long.valueOf((obj.get("time").toString())));
            this.userId = obj.optString("userId", null);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ActionData(int source, Date time, String userId, State deviceState) {
        this.source = source;
        this.userId = userId;
        this.time = time;
        this.state = deviceState;
    }

    public State getState() {
        return state;
    }

    public int getSource() {
        return source;
    }

    public java.util.Date getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }
}
