// Stand-in for the forked material-date-time-picker 2.x (com.wdullaer.materialdatetimepicker.time): own code; only a type here.
package com.wdullaer.materialdatetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

/** Only the type of onTimeSet's first parameter; TimePickerDialog passes null. */
public class RadialPickerLayout extends FrameLayout {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
