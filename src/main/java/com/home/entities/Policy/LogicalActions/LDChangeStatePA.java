/*
 * A logical-device policy action whose type is always change-state; everything else comes from
 * LDPolicyAction.
 */
package com.home.entities.Policy.LogicalActions;

import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policyActions.PolicyAction;

public class LDChangeStatePA extends LDPolicyAction {

    public LDChangeStatePA(LogicalDevice to) {
        super(to, PolicyAction.ActionType.changeState);
    }
}
