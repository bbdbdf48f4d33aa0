/*
 * Lets the user add a device, either by scanning a code with the ZXing IntentIntegrator or by
 * opening EnterKeyDeviceActivity to type a key. A scan result of acceptable length is sent to
 * DeviceManager.addDevice while a LoadToast shows progress. On success, the IDs and types of the
 * returned devices are joined into comma-separated strings and handed to NameDeviceActivty, and
 * this screen finishes. On failure, the LoadToast switches to its error state and a Toast shows
 * the message. Any "activity" extra this screen received is forwarded to whichever screen it
 * starts next.
 */
package com.home.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.devices.ControllableDevice;
import com.home.services.DeviceManager;

import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

public class AddDeviceActivity extends MindolifeActivity{

    private Button scanDevice;
    private Button enterKey;
    private LoadToast toast;
    /**
     * Holds this activity so the failure callback, inside nested anonymous classes, has a Context
     * for its Toast.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_device);
        scanDevice = (Button) findViewById(R.id.scan_qrcode);
        enterKey = (Button) findViewById(R.id.enter_key);

        scanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcodeFrontCamera(view);
            }
        });

        enterKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddDeviceActivity.this,EnterKeyDeviceActivity.class);
                // The "activity" extra is copied only when this screen was started with one, so
                // the next screen sees the same value or none.
                if (getIntent().hasExtra("activity")) intent.putExtra("activity", getIntent().getStringExtra("activity"));
                startActivity(intent);
            }
        });
        Configuration config = getResources().getConfiguration();
        // Built with the current layout direction; it is shown just before the add request and
        // later switched to success or error by the callbacks.
        toast = new LoadToast(this, config.getLayoutDirection());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests the back-facing camera and starts the scanner; the scan result arrives later
     * through onActivityResult.
     */
    private void scanBarcodeFrontCamera(View view) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not belong to the scanner request;
        // those go to super in the else branch.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Null contents, as when the scan ends without a code, are ignored with no message.
            if (scanningResult.getContents() != null) {
                Log.d("AddDeviceActivity", "Scanned");
                String content = scanningResult.getContents();
                // Only contents of exactly 32 or 40 characters reach DeviceManager; any other
                // length shows the "error" string and sends nothing.
                if(content.length() == 40 || content.length() == 32) {
                    toast.show();
                    DeviceManager.getInstance().addDevice(content, new Utils.ResponseWithDevicesCallback<String>() {
                        @Override
                        public void onSuccess(String result, final List<ControllableDevice> devices) {

                            // The callback touches views and starts an activity, so its work is
                            // posted to the UI thread.
                            AddDeviceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast.success();
                                    String ids = "";
                                    String types = "";
                                    for (ControllableDevice device : devices) {
                                        // The comma is added only once ids is non-empty, so there
                                        // is no leading separator. For devices with IDs 5 and 7,
                                        // ids becomes "5,7" and types lists their two types in the
                                        // same order; an empty list leaves both strings empty.
                                        if (!"".equals(ids)) {
                                            ids += ",";
                                            types += ",";
                                        }
                                        ids += device.getID();
                                        types += device.getType().toString();
                                    }
                                    Intent intent = new Intent(AddDeviceActivity.this, NameDeviceActivty.class);
                                    intent.putExtra("ids", ids);
                                    intent.putExtra("types", types);
                                    if (getIntent().hasExtra("activity")){
                                        intent.putExtra("activity", getIntent().getStringExtra("activity"));
                                    }
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so going
                                    // back from the naming screen does not return here.
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(final String result, List<ControllableDevice> object) {
                            AddDeviceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast.error();
                                    // The failure message from DeviceManager is shown as-is; the
                                    // screen stays open so the user can scan again.
                                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
                else{
                    Toast.makeText(this,StringHolder.getInstance().getString("error"),Toast.LENGTH_LONG).show();
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
