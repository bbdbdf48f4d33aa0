/*
 * Wraps one Gateway for a tile, takes its id from the gateway, and through changeAndReset makes it
 * the selected and current gateway in GatewaysManager.
 */
package com.home.entities.UI.Widgets.WidgetData;

import com.home.entities.devices.Gateway;
import com.home.services.GatewaysManager;
import com.home.smarthome.R;

public class GatewayWidgetData extends WidgetData {

    private static long typeID = getTypeID();

    private Gateway gateway;

    public GatewayWidgetData(Gateway gateway) {
        super(gateway.getName(), R.drawable.login, R.color.plug_color);

        this.gateway = gateway;
    }

    public boolean isSelected() {
        return this.gateway.isSelected();
    }

    public void changeAndReset() {
        for(Gateway gateway : GatewaysManager.getInstance().getGateways()) {
            // IDs are compared instead of references, so the manager's own Gateway objects are
            // updated: each one whose ID matches is selected and every other one is cleared.
            if(this.gateway.getID() == gateway.getID())
                gateway.setSelected(true);
            else
                gateway.setSelected(false);
        }

        GatewaysManager.getInstance().setCurrentGateway(this.gateway);
    }

    public Gateway getGateway() {
        return this.gateway;
    }

    @Override
    public int getId() {
        return gateway.getID();
    }

    @Override
    public long getFullID() {
        // Puts the gateway id above the type-ID digits; for example, with 1 digit, gateway 7 and
        // type ID 2 give 10 × 7 + 2 = 72.
        return (long) (Math.pow(10, getTypeIDDigits()) * getId() + typeID);
    }
}
