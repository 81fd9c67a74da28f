/*
 * Registers the device with Google Cloud Messaging on a background thread, then saves the returned
 * registration id and the caller's email in the private "UserDetails" preferences and posts the id
 * to the app server. registerUser is the entry point. It keeps the context, checks Play Services,
 * and only then starts the AsyncTask. doInBackground fills the registrationID field, and
 * onPostExecute reads it on the main thread to decide whether to store and upload. The context,
 * registrationID and params fields are shared by all these steps, so a second call on the same
 * instance overwrites them.
 */
package com.aldelin.mobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.utils.Tag;

import java.io.IOException;

import org.apache.http.Header;

/**
 * {@code GcmRegistrar} registering phone to google fulfil GCM
 * and storing the registration id to {@code SharedPrefereces }.
 * <br>
 *
 * @see com.google.android.gms.gcm.GoogleCloudMessaging
 */
public class GcmRegistrar {

    /**
     * Set by registerUser and read later by the background task, the preference write and the
     * server callback; null until registerUser runs.
     */
    Context context;

    /**
     * Created on the first background registration and reused by later ones on the same instance.
     */
    GoogleCloudMessaging gcm;

    /**
     * One parameter object for the instance, reused by every server post it makes.
     */
    RequestParams params = new RequestParams();
    /**
     * Written on the background thread and read on the main thread in onPostExecute; it stays
     * empty when the first registration throws, which is the case onPostExecute checks for.
     */
    String registrationID = "";

    /**
     * Registering device to Google GCM
     *
     * @param context requester context
     * @param emailID email stored together with the registration id
     */
    public void registerUser(Context context, String emailID) {
        // Kept as a field because the asynchronous steps run after this method returns.
        this.context = context;
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices(context)) {
            registerInBackground(emailID);
        }
    }

    private void registerInBackground(final String emailID) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register does network I/O, which is why it sits in doInBackground and not on
                    // the main thread.
                    registrationID = gcm.register(GcmConstants.GOOGLE_PROJECT_ID);
                    msg = "Registration ID :" + registrationID;

                } catch (IOException ex) {
                    // registrationID keeps its earlier value here, which is empty on a first
                    // attempt, so nothing is stored or uploaded.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                // Only the field decides; the message returned by doInBackground is not used.
                if (!TextUtils.isEmpty(registrationID)) {
                    storeRegIdInSharedPref(context, registrationID, emailID);
                }
            }
        }.execute(null, null, null);
    }



    /**
     * Saves the id and email under the REG_ID and EMAIL_ID keys, then uploads the id. commit
     * writes synchronously before the server post starts.
     */
    private void storeRegIdInSharedPref(Context context, String registrationID, String emailID) {
        SharedPreferences
                sharedPref = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(GcmConstants.REG_ID, registrationID);
        editor.putString(GcmConstants.EMAIL_ID, emailID);
        editor.commit();
        storeRegistrationIDInServer();
    }

    private void storeRegistrationIDInServer() {
        // Only the registration id goes to the server; the email is kept locally only.
        params.put(GcmConstants.REG_ID, registrationID);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GcmConstants.APP_SERVER_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded with the platform default charset and only logged.
                String str = new String(response);
                Log.i(Tag.INFO, str);
                    Intent intent = new Intent(context, VisitorActivity.class);
                    intent.putExtra(GcmConstants.REG_ID, registrationID);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });

    }

    /**
     * Method to verify the availability of Play Services on the Device
     *
     * @param contextRequester will use for referer context of instantiated activity[will show error dialog]
     * @return boolean
     */
    public static boolean checkPlayServices(Context contextRequester) {
        // Returns true only when Play Services reports SUCCESS; every other result returns false,
        // so registerUser skips registration.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(contextRequester);
        boolean isGcmAvailable;

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // For a recoverable error the resolution dialog is shown with request code 9000.
                // The cast requires contextRequester to be an AppCompatActivity in this case, or
                // it throws ClassCastException.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (AppCompatActivity) contextRequester,
                        GcmConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            isGcmAvailable = false;
        } else {
            isGcmAvailable = true;
        }
        return isGcmAvailable;
    }
}
