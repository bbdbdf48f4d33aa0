/*
 * Sends form-encoded POST requests over HTTPS and hands the parsed reply to a caller's handler.
 * makeServiceCall starts a thread with its own Looper, records the request time, then runs
 * ConnectToURLTask on that same thread. doInBackground performs the request through ConnectToUrl
 * and keeps any exception, and onPostExecute turns the text into a ServerResponse. A reply
 * carrying error 5004 never reaches the handler; the user is moved to another screen, chosen by
 * whether the current gateway is a demo. Other failures go to onResponseError.
 */
package com.home.services;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.smarthome.LoginActivity;
import com.home.smarthome.MainActivity;
import com.home.smarthome.ManageGatewaysActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;

public class WebServices {
    /**
     * Used for both the connect and read timeouts, so each is 30 * 1000 = 30000 ms.
     */
    public static final int requestTimeout = 30; // In seconds

    public static void makeServiceCall(final String url, final List<NameValuePair> params, final HasOnStringResponseHandler responseFunc) {
        Thread t = new Thread(new Runnable() {
                                 @Override
                                 public void run() {
                                     // Prepares a message queue for this worker thread so code
                                     // running here can create handlers.
                                     Looper.prepare();
                                     try {
                                         TimeDateManager.getInstance().markRequestTime();

                                         new ConnectToURLTask(url, params, responseFunc).execute();

                                     }
                                     catch (Exception e) {

                                         // Reached only if markRequestTime or the task's setup
                                         // throws; request and parsing errors are caught inside
                                         // the task.
                                         Log.w("WebServices", "Timeout:"+e);
                                         try {
                                             // Anything the handler throws while reporting is
                                             // swallowed.
                                             responseFunc.onResponseError(e);
                                         }
                                         catch(Exception ex) {}

                                     }


                                     // Blocks here processing this thread's message queue after
                                     // the request has finished.
                                     Looper.loop();
                                 }
                             }
        );
        t.start();
    }




    private static class ConnectToURLTask {
        String url = null;
        List<NameValuePair> params = null;
        /**
         * Keeps the failure from doInBackground so onPostExecute can report it when the result is
         * null.
         */
        private Exception e = null;
        private final HasOnStringResponseHandler responseFunc;

        public ConnectToURLTask(String url, List<NameValuePair> params, HasOnStringResponseHandler responseFunc) {
            this.url = url;
            this.params = params;
            this.responseFunc = responseFunc;
        }

        public void execute() {
            // Both steps run synchronously on the caller's thread; a null result marks failure.
            onPostExecute(doInBackground());
        }

        protected String doInBackground() {

            try {
                return ConnectToUrl(url, params);
            } catch (Exception e) {
                Log.e("WebServices","error:"+url);

                this.e = e;
                return null;
            }
        }

        protected void onPostExecute(String m) {

            try {
                if (m != null) {
                    ServerResponse response = new ServerResponse(m);

                    // error 5004: leave the current gateway and send the user to gateway selection or login
                    if (response.getError() != null && response.getError().equals("5004")) {
                        // Demo gateway: invalidate it, then open MainActivity if no gateways
                        // remain, otherwise ManageGatewaysActivity; success and failure take the
                        // same route.
                        if (GatewaysManager.getInstance().CurrentGatewayIsDemo()) {
                            GatewaysManager.getInstance().invalidateCurrentGateway(new Utils.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    callback();
                                }

                                @Override
                                public void onFailure(String result) {
                                    callback();
                                }

                                private void callback() {
                                    if (GatewaysManager.getInstance().getGateways().size() == 0) {
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                        // started from the application context, not from an
                                        // activity.
                                        Intent mainActivityIntent = new Intent(MindoLifeApplication.getAppContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MindoLifeApplication.getAppContext().startActivity(mainActivityIntent);
                                    } else {
                                        Intent mainActivityIntent = new Intent(MindoLifeApplication.getAppContext(), ManageGatewaysActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MindoLifeApplication.getAppContext().startActivity(mainActivityIntent);
                                    }
                                }
                            });
                        } else {
                            // Non-demo gateway: the user is sent to LoginActivity.
                            Intent loginActivityIntent = new Intent(MindoLifeApplication.getAppContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MindoLifeApplication.getAppContext().startActivity(loginActivityIntent);
                        }

                    } else {
                        responseFunc.onResponse(response);
                    }
                }
                else {
                    Exception e = this.getException();
                    if (e == null) {
                        // A null result with no stored exception still produces an error, so the
                        // handler hears back.
                        e = new Exception("Unknown error");
                    }
                    responseFunc.onResponseError(e);
                }
            }
            catch (Exception e) {
                // Parse errors and exceptions thrown by either handler method are only logged; no
                // further callback follows.
                Log.i("WebServices", "error: " + e.toString());
            }
        }

        public Exception getException() {
            return e;
        }
    }




    private static String ConnectToUrl(final String url, final List<NameValuePair> params) throws IOException {

        // Making HTTP request
        URL urlI = new URL(url);

        // The cast limits this to https URLs; an http URL throws ClassCastException, which
        // doInBackground turns into an error.
        HttpsURLConnection conn = (HttpsURLConnection) urlI.openConnection();
        conn.setReadTimeout(requestTimeout * 1000);
        conn.setConnectTimeout(requestTimeout * 1000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        // Body is the form-encoded pairs; for example name "a b" with a null value becomes "a+b=".
        writer.write(getQuery(params));

        writer.flush();
        writer.close();
        os.close();
        conn.connect();

        // reading response data into a string
        InputStream input = conn.getInputStream();
        String charset = "UTF-8";

        BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset));
        String line;

        StringBuffer buffer = new StringBuffer();
        while((line = reader.readLine()) != null) {
            // Each line gets a carriage return, the last one included; for example a body "a\nb"
            // becomes "a\rb\r".
            buffer.append(line + '\r');
        }
        reader.close();
        return buffer.toString();

    }

    /**
     * onResponse receives each successful reply other than error 5004, and onResponseError
     * receives failures; the callers catch whatever either one throws.
     */
    public interface HasOnStringResponseHandler {
        void onResponse(final ServerResponse response) throws Exception;

        void onResponseError(final Exception error) throws Exception;
    }

    private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // An & goes before every pair but the first; an empty list gives an empty body.
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            String value = pair.getValue();
            // A null value is sent as empty, so the pair still appears as "name=".
            if(value == null) {
                value = "";
            }
            result.append(URLEncoder.encode(value, "UTF-8"));
        }

        return result.toString();
    }
}
