/*
 * Creates a timer device with no action log or callbacks, partition StatePartition.all, and
 * connectivity built from "ok". Its anonymous State, built from "0", is never valid and reports
 * one writable feature.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.States.State;

public class LogicalTimer extends LogicalDevice  {
    public LogicalTimer(int id, String name) {
        // Because the change and name callbacks are null, calling changeState or setName on a
        // timer throws NullPointerException.
        super(DeviceType.Timer, id, false, false, 0.0, null, new RMSLog(), StatePartition.all, name, null, new ConnectivityRate("ok"), new State("0"){

            // Always false, so isValid on a timer reports false whatever the state holds.
            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public void setToNull(int index, int other) {

            }

            @Override
            public void setFeatures() {

            }

            @Override
            public int NumOfWritableFeatures() {
                // Fixed at 1, so NumOfWritableFeatures on a timer returns 1 regardless of the
                // state string.
                return 1;
            }

            @Override
            public String getSubState(int index, int other) {
                return null;
            }

        }, null, null);
    }

}
