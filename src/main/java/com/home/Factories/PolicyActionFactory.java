/*
 * Copies a policy action by dispatching on its action type. Only changeState has a case, so any
 * other type returns null, and a null action throws NullPointerException.
 */
package com.home.Factories;

import com.home.entities.Policy.policyActions.ChangeStatePA;
import com.home.entities.Policy.policyActions.PolicyAction;

public class PolicyActionFactory {

    public static PolicyAction Create(PolicyAction action){
        PolicyAction a = null;

        switch (action.getActionType()){
            case changeState:
                a = new ChangeStatePA(action);
                break;
        }

        return a;
    }
}
