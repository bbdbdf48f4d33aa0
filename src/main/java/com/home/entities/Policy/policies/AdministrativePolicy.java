/*
 * A policy type whose execution hooks all do nothing. Both run methods return false, update is
 * empty, and it reports no time condition and no link to any device's conditions. Unlike the base
 * class, it lets the one-time flag change after construction. Because hasTimeCondition returns
 * false, the base addTimeCondition appends another time condition on every call.
 */
package com.home.entities.Policy.policies;

import com.home.Utils.Utils;
import com.home.Utils.enums.PolicyType;

import org.json.JSONObject;

public class AdministrativePolicy extends Policy {

    public AdministrativePolicy(int id, String name, Boolean status, Boolean isOneTime, String groupID) {
        super(id, name, status, isOneTime, groupID);
    }

    public AdministrativePolicy(JSONObject policy) {
        super(policy);
    }

    public AdministrativePolicy(Policy policy) {
        super(policy);
    }

    public void setIsOneTime(boolean isOnetTime) {
        this.isOneTime = isOnetTime;
    }

    @Override
    public PolicyType getType() {
        return PolicyType.Administrative;
    }

    @Override
    public boolean hasTimeCondition() {
        return false;
    }

    @Override
    public boolean isRelatedToConditions(int deviceId) {
        return false;
    }

    @Override
    public boolean run() {
        return false;
    }

    @Override
    public boolean run(int deviceId, String state, final Utils.ResponseCallback<String> callback) {
        return false;
    }

    @Override
    public void update() {

    }
}
