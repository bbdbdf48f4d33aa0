/*
 * A policy run on request. run() performs each immediate action in list order and returns true,
 * and update() forwards to each immediate action; neither touches delayed actions or the
 * notification action. It does not react to device events: the event form of run returns false and
 * it reports no time condition. As a result, the base addTimeCondition appends a new time
 * condition on each call.
 */
package com.home.entities.Policy.policies;

import com.home.Utils.Utils;
import com.home.Utils.enums.PolicyType;
import com.home.entities.Policy.policyActions.PolicyAction;

import org.json.JSONObject;

public class OnDemandPolicy extends Policy {
    public OnDemandPolicy(JSONObject policy) {
        super(policy);
    }

    public OnDemandPolicy(int id, String name, boolean status, Boolean isOneTime, String groupID) {
        super(id, name, status, isOneTime, groupID);
    }

    public OnDemandPolicy(Policy policy) {
        super(policy);

    }

    @Override
    public PolicyType getType() {
        return PolicyType.OnDemand;
    }

    @Override
    public boolean run() {
        for (PolicyAction policyAction : policyActions) {
            policyAction.doAction();
        }
        return true;
    }

    @Override
    public void update() {
        for (PolicyAction policyAction : policyActions) {
            policyAction.update();
        }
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
    public boolean run(final int deviceId, String state, final Utils.ResponseCallback<String> callback) {
        return false;
    }


}
