/*
 * Widget data for a regular rule policy, with the rules icon and rule color and a time drawable
 * for rules with a schedule. The full id combines the policy id with a type id taken once for this
 * class.
 */
package com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData;

import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class RegularPolicyWidgetData extends PolicyWidgetData {
    /**
     * One value per class load, shared across instances.
     */
    private static long typeID = WidgetData.getTypeID();

    protected Policy policy;

    public RegularPolicyWidgetData(Policy policy) {
        super(
                policy.getId(),
                policy.getName(),
                R.drawable.rules_tab_icon_selected,
                R.color.rule_color
        );
        this.policy = policy;
    }

    @Override
    public Policy getPolicy() {
        return policy;
    }

    @Override
    public long getFullID() {
        // For example, with 2 type-id digits and type id 5, policy 12 gives 1205.
        return (long) ((getId() * Math.pow(10, getTypeIDDigits())) + typeID);
    }

    public int getHasTimeResId() {
        return R.drawable.time;
    }
}
