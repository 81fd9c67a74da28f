/*
 * Tries a list of server entries one at a time until one answers, then uses it as the app's base
 * URL and starts login. Each entry is a comma-separated scheme, host and port string. initialize
 * sets RequestHandler.MP_URL, API_URL and STRUCK_URL from it and sends a get_org request. On
 * success it saves the URL, fetches stations if they are not stored, and sends an encrypted
 * signon. On failure the static index advances and initialize calls itself for the next entry;
 * once the list is used up, the index resets and a no-connection dialog appears.
 */
package com.aldelin.mobile.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.R;
import com.aldelin.mobile.handlers.GetStationsResponseHandler;
import com.aldelin.mobile.handlers.LoginResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConnectionInitialization {
    /**
     * Position in lists of the entry being tried. It is static, so it persists across calls until
     * a fully failed pass resets it to 0.
     */
    private static int index = 0;

    static Boolean isConnectionExist = false;
    InternetConnectionDetector _cd;

    public static void initialize(final Context context, final ArrayList lists, final String idOutlet, final String pin, final String requestKey, final InternetConnectionDetector cd) {
        isConnectionExist = cd.isConnectingToInternet();

        if (isConnectionExist == true) {
            // With three entries, indices 0, 1 and 2 are tried in turn, and index 3 falls to the
            // else branch.
            if (index < lists.size()) {
                Log.i(Tag.INFO, "URL MP KE " + (index + 1) + " : " + lists.get(index));

                AsyncHttpClient client;
                // Part 0 is the scheme, part 1 the host and part 2 the port. Each entry needs all
                // three, and the port must parse as an int.
                String MPSeparated[] = lists.get(index).toString().split(",");

                // For "http" the port is the plain HTTP port. For any other scheme the client gets
                // HTTP port 80 and uses the entry's port for HTTPS, with the certificate checked.
                if (MPSeparated[0].equalsIgnoreCase("http")) {
                    RequestHandler.MP_URL = MPSeparated[0] + "://" + MPSeparated[1];
                    client = new AsyncHttpClient(Integer.parseInt(MPSeparated[2]));
                } else {
                    RequestHandler.MP_URL = MPSeparated[0] + "://" + MPSeparated[1];
                    client = new AsyncHttpClient(false, 80, Integer.parseInt(MPSeparated[2]));
                }

                // Both URLs are built from MP_URL, so they must be set after it.
                RequestHandler.API_URL = RequestHandler.MP_URL + RequestHandler.API_PATH;
                RequestHandler.STRUCK_URL = RequestHandler.MP_URL + RequestHandler.STRUCK_PATH;

                Log.i(Tag.INFO, "MP URL : " + RequestHandler.MP_URL);
                Log.i(Tag.INFO, "API URL : " + RequestHandler.API_URL);
                Log.i(Tag.INFO, "STRUCK URL : " + RequestHandler.STRUCK_URL);

                RequestParams request = new RequestParams();

                request.add("get_org", "");

                client.get(context, RequestHandler.API_URL, request, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.i(Tag.INFO, "STARTING REQUEST!");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                        // Only an entry that answered is stored, under "mp_url".
                        MemoryStore.set(context, "mp_url", RequestHandler.MP_URL);

                        Util.getWib();

                        final TextView statusText = (TextView) ((AppCompatActivity) context).findViewById(R.id.splashStatusText);

                        // Stations are fetched only while "org_des" is not stored. statusText
                        // comes from the activity's splashStatusText view.
                        if (MemoryStore.get(context, "org_des") == null) {
                            RequestParams request = new RequestParams();
                            request.add("get_org", "");

                            RequestHandler.doRequest(context, request, new GetStationsResponseHandler(context, statusText));
                        }

                        RequestParams request = new RequestParams();
                        String requestString = "";

                        try {
                            // Encrypts the same five colon-joined parts used by LoginDialog with
                            // FmssRequestEncryptor and Util.getWib(). If encryption throws,
                            // requestString stays empty.
                            requestString = FmssRequestEncryptor.encrypt("signon=" + idOutlet + ":" + pin + ":" + Tag.VIA + ":" + requestKey + ":" + Account.getDeviceMacAddress(context), Util.getWib());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The encrypted string is sent as a parameter name with an empty value.
                        request.add(requestString, "");
                        RequestHandler.doRequest(context, request,
                                new LoginResponseHandler(context, ((AppCompatActivity) context).getSupportFragmentManager(), idOutlet, pin, requestKey, null, false, cd));

                        Log.i(Tag.INFO, "DONE DOING RESPONSE!");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseJson) {
                        index++;
                        // Resetting both URLs to the bare paths drops the failed host before the
                        // next entry is tried.
                        RequestHandler.API_URL = RequestHandler.API_PATH;
                        RequestHandler.STRUCK_URL = RequestHandler.STRUCK_PATH;

                        Log.i(Tag.INFO, "FAILED, NEXT URL!");
                        initialize(context, lists, idOutlet, pin, requestKey, cd);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                        index++;
                        RequestHandler.API_URL = RequestHandler.API_PATH;
                        RequestHandler.STRUCK_URL = RequestHandler.STRUCK_PATH;

                        Log.i(Tag.INFO, "FAILED, NEXT URL!");
                        initialize(context, lists, idOutlet, pin, requestKey, cd);
                    }
                });
            } else {
                // Every entry failed: index is reset so the next call starts at the first entry.
                index = 0;
                ProgressDialog.hide();
                InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
            }
        } else {
            InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
        }
    }
}
