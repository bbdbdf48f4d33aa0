/*
 * Base for tab fragments that show a tile grid: the host sets the activity and whether the tab is
 * selected, subclasses register and drop their data callbacks, and updateData and cancelEditMode
 * do nothing unless overridden.
 */
package com.home.smarthome;

import android.support.v4.app.Fragment;

public abstract class TileGridTabFragment extends Fragment {
    private MindolifeActivity activity;

    private boolean isSelected;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    protected boolean isSelected() {
        return isSelected;
    }

    public abstract void unregisterCallbacks();

    public abstract void registerCallbacks();

    public void setActivity(MindolifeActivity activity){
        this.activity = activity;
    }

    public MindolifeActivity getFragmentActivity(){
        return activity;
    }

    public void updateData() {

    }

    public void cancelEditMode() {

    }
}
