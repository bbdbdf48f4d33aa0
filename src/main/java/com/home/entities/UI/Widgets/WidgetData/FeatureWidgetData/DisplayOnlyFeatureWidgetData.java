/*
 * Widget data for a display-only feature that always reports an empty status string, not the
 * feature's text, and uses no background drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.DisplayOnlyFeature;

public class DisplayOnlyFeatureWidgetData extends FeatureWidgetData {

    public DisplayOnlyFeatureWidgetData(DisplayOnlyFeature displayOnlyFeature, int controllerId) {
        // The two-argument base constructor names the widget "feature" and passes EMPTY_RES_ID as
        // the icon.
        super(displayOnlyFeature, controllerId);
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return false;
    }

    @Override
    public int getBackgroundResource() {
        return EMPTY_RES_ID;
    }

    @Override
    public String getStrStatus() {
        return "";
    }

}
