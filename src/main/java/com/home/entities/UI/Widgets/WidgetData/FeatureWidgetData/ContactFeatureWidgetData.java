/*
 * Read-only widget data for a contact feature. It shows the feature's own status text with the
 * contact selector drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.ContactFeature;
import com.home.smarthome.R;

public class ContactFeatureWidgetData extends BooleanFeatureWidgetData {

    public ContactFeatureWidgetData(ContactFeature contactFeature, int controllerId) {
        // The widget name is always the literal "feature", not a string looked up through
        // StringHolder.
        super(contactFeature, controllerId, "feature");
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return true;
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.contact_selector;
    }

}
