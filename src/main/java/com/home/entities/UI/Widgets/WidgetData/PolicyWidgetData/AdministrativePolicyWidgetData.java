/*
 * Widget data for an administrative policy, shown with no icon on a white color. It exposes the
 * policy's one-time, running and executed flags and builds a full id from the policy id and a
 * class-wide type id.
 */
package com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData;

import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class AdministrativePolicyWidgetData extends PolicyWidgetData {
    /**
     * Fetched once when the class loads and shared by every instance of this class.
     */
    private static long typeID = WidgetData.getTypeID();

    protected Policy policy;

    public AdministrativePolicyWidgetData(Policy policy) {
        super(
                policy.getId(),
                policy.getName(),
                WidgetData.EMPTY_RES_ID,
                R.color.md_white
        );
        this.policy = policy;
    }

    @Override
    public Policy getPolicy() {
        return policy;
    }

    public boolean isOneTime() {
        return policy.getIsOneTime();
    }

    public boolean isRunning() {
        return policy.getStatus();
    }

    public boolean wasExecuted() {
        return policy.getIsExceuted();
    }

    @Override
    public long getFullID() {
        // Shifts the policy id left by getTypeIDDigits() decimal places and adds the type id. For
        // example, with 2 digits and type id 7, policy 15 gives 1507.
        return (long) ((getId() * Math.pow(10, getTypeIDDigits())) + typeID);
    }
}
