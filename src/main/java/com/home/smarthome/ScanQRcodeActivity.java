package com.home.smarthome;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Adds a gateway: scans the QR code holding its licence key, or opens EnterKeyActivity to type the
 * key. The key goes to GatewayNameActivity under "gateway", as EnterKeyActivity passes it.
 */
public class ScanQRcodeActivity extends BaseActivity {

    private Button scanGateway;
    private Button enterKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        scanGateway = (Button) findViewById(R.id.scan_qrcode);
        enterKey = (Button) findViewById(R.id.enter_key);

        scanGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(ScanQRcodeActivity.this);
                integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
                integrator.initiateScan();
            }
        });

        // This screen stays below the typing screen, so back from it returns here.
        enterKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanQRcodeActivity.this, EnterKeyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that are not from the scanner go to BaseActivity.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // A cancelled scan has no contents and leaves the screen as it is.
            if (scanningResult.getContents() != null) {
                moveToGateways(scanningResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The key is passed unchecked, as EnterKeyActivity passes a typed one.
     */
    public void moveToGateways(String key) {
        Intent gatewayNameActivity = new Intent(this, GatewayNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("gateway", key);
        gatewayNameActivity.putExtras(bundle);
        startActivity(gatewayNameActivity);
        finish();
    }
}
