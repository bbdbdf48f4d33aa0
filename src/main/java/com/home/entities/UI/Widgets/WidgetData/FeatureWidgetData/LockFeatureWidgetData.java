/*
 * Writable widget data for a lock feature, shown with the locker selector drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.LockFeature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.smarthome.R;

public class LockFeatureWidgetData extends BooleanFeatureWidgetData {

    public LockFeatureWidgetData(LockFeature lockFeature, int controllerId) {
        // The widget name is fetched from the shared StringHolder under the key "lock_control",
        // once, when the widget is built.
        super(lockFeature, controllerId, StringHolder.getInstance().getString("lock_control"));
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return false;
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.locker_selector;
    }
}
