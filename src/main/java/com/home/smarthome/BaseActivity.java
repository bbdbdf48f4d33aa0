/*
 * Abstract base activity that adds QR code scanning through an external scanner app, plus static
 * screen size, current language and a Language enum. startQRCodeScan stores the handler and
 * launches the scan intent with request code 0; onActivityResult passes the scanned text to that
 * handler when request 0 returns RESULT_OK. The lifecycle overrides only delegate to the
 * superclass.
 */
package com.home.smarthome;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public abstract class BaseActivity
        extends MindolifeActivity
{
    protected boolean isStartOtherActivityOperated = false;
    protected Intent nextIntent;

    //region qr_code reader
    private HasQRCodeEndScanHandler hasQRCodeEndScanHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    protected void scheduleVibrateX(final View view, final long delay, final long duration)
    {
    }

    public interface HasQRCodeEndScanHandler
    {
        void endQRCodeScan(String data);
    }

    public void startQRCodeScan(HasQRCodeEndScanHandler hasQRCodeEndScanHandler)
    {
        // A null handler starts no scan, so the stored handler from an earlier call is kept.
        if (hasQRCodeEndScanHandler == null)
        {
            return;
        }

        this.hasQRCodeEndScanHandler = hasQRCodeEndScanHandler;
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

        try
        {
            // Request code 0 ties the result to the check in onActivityResult.
            startActivityForResult(intent, 0);
        }
        catch (ActivityNotFoundException e)
        {
            // Thrown when no installed app handles the scan action; the user only sees a toast.
            Toast.makeText(this, "No QR code scanner is installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results for other request codes, and canceled scans, are ignored.
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                String scanResult = intent.getStringExtra("SCAN_RESULT");

                this.hasQRCodeEndScanHandler.endQRCodeScan(scanResult);
            }
        }
    }
    //endregion


    public static int clientPxHeight = 0;
    /**
     * Both sizes start at 0.
     */
    public static int clientPxWidth = 0;
    public static Language language;


    /**
     * Each constant overrides display and toShortString; the "N-A" defaults below apply only to a
     * constant that does not override them.
     */
    public enum Language
    {
        English
        {
            @Override
            public String display()
            {
                return "English";
            }
            @Override
            public String toShortString()
            {
                return "en";
            }
        },
        Hebrew
        {
            @Override
            public String display()
            {
                return "\u05f3\u00a2\u05f3\u2018\u05f3\u00a8\u05f3\u2122\u05f3\u00d7";
            }
            @Override
            public String toShortString()
            {
                return "he";
            }
        },
        Arabic
        {
            @Override
            public String display()
            {
                return "\u05f4\u00b9\u05f4\u00b1\u05f4\u00a8\ufffd\ufffd";
            }
            @Override
            public String toShortString()
            {
                return "ar";
            }
        };

        public String display()
        {
            return "N-A";
        }
        public String toShortString()
        {
            return "N-A";
        }

        /**
         * Finds the constant's index by comparing names while walking values(), which gives its
         * declaration order; for example, Hebrew yields 1. The -1 fallback is never reached for a
         * declared constant.
         */
        public int getPos()
        {
            int pos = 0;
            for (Language iter: values())
            {
                if (name().equals(iter.name()))
                {
                    return pos;
                }
                pos++;
            }
            return -1;
        }
    }



}
