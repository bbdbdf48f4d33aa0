/*
 * Takes a device key and submits it through DeviceManager.addDevice while a loading toast spins.
 * On success it opens NameDeviceActivty with the returned devices' ids and types as comma-joined
 * strings. On failure it shows the returned message. Both callbacks move their work onto the UI
 * thread with runOnUiThread before touching the toast or starting activities.
 */
package com.home.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.devices.ControllableDevice;
import com.home.services.DeviceManager;

import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

public class EnterKeyDeviceActivity extends MindolifeActivity {

	private Button done;
	private EditText key;
	private Context context;
	private LoadToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_key_device);
		context = this;
		key = (EditText) findViewById(R.id.key_box);
		done = (Button) findViewById(R.id.done_button);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToServer(key.getText().toString());
			}
		});

		Configuration config = getResources().getConfiguration();
		// The loading toast is given the layout direction so it lays out correctly in
		// right-to-left locales.
		toast = new LoadToast(this, config.getLayoutDirection());

	}

	private void sendToServer(String key) {

		// Only keys exactly 32 or 40 characters long are submitted. Any other length shows the
		// localized "error" string without a request.
		if (key.length() == 40 || key.length() == 32) {
			toast.show();
			DeviceManager.getInstance().addDevice(key,
					new Utils.ResponseWithDevicesCallback<String>() {
						@Override
						public void onSuccess(final String result,
								final List<ControllableDevice> controllableDevices) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									toast.success();
									String devicesIds = "";
									String devicesTypes = "";
									for (ControllableDevice cd : controllableDevices) {

										// A comma is added before every device after the first,
										// keeping ids and types at matching positions. For
										// example, devices 5 and 9 give ids "5,9" and types in the
										// same order.
										if (!"".equals(devicesIds)) {
											devicesIds += ",";
											devicesTypes += ",";
										}
										devicesIds += cd.getID() ;
										devicesTypes += cd.getType()
												.toString();
									}
									Intent i = new Intent(
											EnterKeyDeviceActivity.this,
											NameDeviceActivty.class);
									i.putExtra("ids", devicesIds);
									i.putExtra("types", devicesTypes);

									// Passes on the caller's "activity" extra so the naming screen
									// gets the same value this screen was started with.
									if (getIntent().hasExtra(
											"activity")) {
										i.putExtra(
												"activity",
												getIntent().getStringExtra(
														"activity"));
									}
									startActivity(i);
									finish();

								}
							});

						}

						@Override
						public void onFailure(final String result,
								List<ControllableDevice> lst) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast.error();
									// Shows the text returned with the failure after the loading
									// toast switches to its error state.
									Toast.makeText(context, result,
											Toast.LENGTH_LONG).show();

								}
							});

						}

					});

		} else {
			Toast.makeText(
					this,
					StringHolder.getInstance().getString(
							"error"), Toast.LENGTH_LONG).show();
		}

	}

}
