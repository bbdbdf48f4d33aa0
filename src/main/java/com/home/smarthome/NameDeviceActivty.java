package com.home.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Utils.enums.DeviceType;
import com.home.services.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the devices just added. The "ids" and "types" extras are comma-separated lists paired by
 * position; the devices are not in DeviceManager yet, so only the extras are used. Done saves every
 * name and returns to the screen named by the optional "activity" extra, else to DevicesActivity.
 */
public class NameDeviceActivty extends MindolifeActivity {

    private LinearLayout container;
    private Button done;
    private String[] ids;
    /**
     * One list of name boxes per device. A double switch has two, joined with '|' on save.
     */
    private List<EditText[]> nameBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_device);
        container = (LinearLayout) findViewById(R.id.name_device_container);
        done = (Button) findViewById(R.id.done_button);

        ids = getIntent().getStringExtra("ids").split(",");
        String[] types = getIntent().getStringExtra("types").split(",");
        for (int i = 0; i < ids.length; i++) {
            DeviceType type = DeviceType.valueOf(types[i]);
            TextView label = new TextView(this);
            label.setText(type.enumName());
            container.addView(label);
            EditText[] boxes = new EditText[type == DeviceType.DoubleOnOffSwitch ? 2 : 1];
            for (int j = 0; j < boxes.length; j++) {
                boxes[j] = new EditText(this);
                boxes[j].setInputType(InputType.TYPE_CLASS_TEXT);
                container.addView(boxes[j]);
            }
            nameBoxes.add(boxes);
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNames();
            }
        });
    }

    /** Nothing is sent while a box is empty. */
    private void saveNames() {
        boolean valid = true;
        for (EditText[] boxes : nameBoxes) {
            for (EditText box : boxes) {
                String name = box.getText().toString().trim();
                if (name.isEmpty()) {
                    box.setError(getString(R.string.error_field_required));
                    valid = false;
                }
            }
        }
        if (!valid) return;

        for (int i = 0; i < ids.length; i++) {
            String name = "";
            for (EditText box : nameBoxes.get(i)) {
                if (!name.isEmpty()) name += "|";
                name += box.getText().toString().trim();
            }
            DeviceManager.getInstance().changeDeviceName(name, Integer.parseInt(ids[i]));
        }
        leave();
    }

    /**
     * "activity" holds a class name. An open instance of that screen is brought back to the top;
     * otherwise a new one starts.
     */
    private void leave() {
        Class<?> next = DevicesActivity.class;
        String activity = getIntent().getStringExtra("activity");
        if (activity != null) {
            try {
                next = Class.forName(activity);
            } catch (ClassNotFoundException e) {
                Log.i("NameDeviceActivty", "Unknown activity: " + activity);
            }
        }
        Intent intent = new Intent(this, next);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
