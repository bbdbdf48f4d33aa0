/*
 * Evaluates a policy when a device changes state and, if every condition holds, runs each of its
 * actions. run(deviceId, changeTo, callback) checks the conditions, and "butterFly" conditions on
 * the changed device judge the incoming state. It then registers the policy id with the
 * PolicyManager loop detector before any action fires. isRelatedToConditions and hasTimeCondition
 * scan the same condition list. update refreshes conditions and actions against the current
 * devices.
 */
package com.home.entities.Policy.policies;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.Utils.enums.PolicyType;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.Policy.policyConditions.ChangeStatePolicyCondition;
import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.services.PolicyManager;

import org.json.JSONObject;

public class RegularPolicy extends Policy {
    // constructor
    public RegularPolicy(int id, String name, Boolean status, Boolean isOneTime, String groupID) {
        super(id, name, status, isOneTime, groupID);
    }

    // constructor
    public RegularPolicy(JSONObject serverAnswer){
        super(serverAnswer);
    }

    // constructor
    public RegularPolicy(Policy originalPolicy) {
        super(originalPolicy);
    }

    /**
     * The argument-less run always reports false; only the device-change variant can fire actions.
     */
    @Override // Policy
    public boolean run(){
        return false;
    }

    @Override // Policy
    public boolean run(int deviceId, String changeTo, Utils.ResponseCallback<String> callback) {
        boolean isRelevant = true;

        for(PolicyCondition condition: policyConditions) {
            if(condition.getType() == PolicyCondition.ConditionType.butterFly) {
                ChangeStatePolicyCondition change_state_condition = (ChangeStatePolicyCondition)condition;
                if(change_state_condition.getDevice().getID() == deviceId ) {
                    if( !condition.isTrue(changeTo)){
                        isRelevant = false;
                    }
                } else {
                    if( !condition.isTrue()){
                        isRelevant = false;
                    }
                }
            } else {
                if( !condition.isTrue()){
                    isRelevant = false;
                }
            }
            if(!isRelevant) {
                break;
            }
        }

        if(isRelevant) {
            Log.i("policy",""+id);
            // When the loop detector rejects this id, no action runs and false is returned. The
            // check comes before the actions because actions change devices, which can in turn
            // start other policies.
            if(PolicyManager.getInstance().getLoopDetector().addProccess(id) == false) {  // system is looping infinitely
                Log.i("policy","policies");
                return false;
            }

            for(PolicyAction action: policyActions) {
                action.doAction();
            }
            return true;
        }
        return false;
    }

    @Override // Policy
    public boolean isRelatedToConditions(int deviceId) {
        for(PolicyCondition condition: policyConditions) {
            if(condition.getType() == PolicyCondition.ConditionType.butterFly) {
                ChangeStatePolicyCondition change_state_condition = (ChangeStatePolicyCondition)condition;
                if(change_state_condition.getDevice().getID() == deviceId ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // Policy
    public PolicyType getType() {
        return PolicyType.Regular;
    }


    @Override // Policy
    public void update() {
        for(PolicyCondition p : policyConditions) {
            p.update();
        }
        for(PolicyAction p : policyActions) {
            p.update();
        }
    }

    @Override // Policy
    public boolean hasTimeCondition() {
        for(PolicyCondition p :policyConditions) {
            if(p.getType() == PolicyCondition.ConditionType.time) {
                return true;
            }
        }
        return false;
    }
}
