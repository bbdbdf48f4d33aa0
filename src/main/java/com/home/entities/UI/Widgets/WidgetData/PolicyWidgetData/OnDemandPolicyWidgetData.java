/*
 * Widget data for an on-demand policy, with the actions icon and on-demand color. It also supplies
 * the play and spinning drawables the widget can show. The full id joins the policy id with this
 * class's type id.
 */
package com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData;

import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class OnDemandPolicyWidgetData extends PolicyWidgetData {
    /**
     * Read once at class load and shared by all instances.
     */
    private static long typeID = WidgetData.getTypeID();

    protected Policy policy;

    public OnDemandPolicyWidgetData(Policy policy) {
        super(
                policy.getId(),
                policy.getName(),
                R.drawable.actions_tab_icon_selected,
                R.color._on_demand
        );
        this.policy = policy;
    }

    @Override
    public Policy getPolicy() {
        return policy;
    }

    @Override
    public long getFullID() {
        // Policy id times ten to the power of the type-id digit count, plus the type id. For
        // example, with 2 digits and type id 4, policy 3 gives 304.
        return (long) ((getId() * Math.pow(10, getTypeIDDigits())) + typeID);
    }

    public int getPlayResId() {
        return R.drawable.start_cal;
    }

    public int getSpinResId() {
        return R.drawable.doing;
    }
}
