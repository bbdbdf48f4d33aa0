package com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData;

import com.home.Utils.Utils;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

/**
 * Base for policy widgets: it holds the policy id as the widget id. Running or deleting the widget
 * is forwarded to the Policy that each subclass returns from getPolicy.
 */
public abstract class PolicyWidgetData extends WidgetData {
    protected int policyId;

    public PolicyWidgetData(int policyId, String name, int iconResId, int colorResId) {
        super(name, iconResId, colorResId);
        this.policyId = policyId;
    }

    @Override
    public int getId() {
        return policyId;
    }

    /**
     * The callback is passed straight to the policy, so the result reaches the caller through it.
     */
    public void doPolicy(Utils.ResponseCallback<String> callback) {
        getPolicy().doPolicy(callback);
    }

    /**
     * Deletion goes through the policy supplied by the subclass; this class keeps no policy of its
     * own.
     */
    public void delete(Utils.ResponseCallback<String> callback) {
        getPolicy().delete(callback);
    }

    public abstract Policy getPolicy();
}
