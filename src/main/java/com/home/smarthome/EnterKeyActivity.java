/*
 * Collects a key as text. Empty or single-space input gets an inline error. Any other input is
 * passed to GatewayNameActivity under the "gateway" extra.
 */
package com.home.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EnterKeyActivity extends MindolifeActivity {

	EditText keyEditText;
	Button keyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_key);
		keyEditText = (EditText) findViewById(R.id.key_box);
		keyButton = (Button) findViewById(R.id.done_button);

		keyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact strings "" and " " are rejected, so input such as two spaces
				// still goes through.
				if (keyEditText.getText().toString().equals("")
						|| keyEditText.getText().toString().equals(" ")) {
					keyEditText.setError("No Text");
				} else {
					moveToGateways(keyEditText.getText().toString());
				}
			}
		});
	}

	public void moveToGateways(String key) {
		Intent gatewayNameActivity = new Intent(this, GatewayNameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("gateway", key);
		gatewayNameActivity.putExtras(bundle);
		startActivity(gatewayNameActivity);
		// Closing this screen means Back from the gateway screen skips the key entry.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
