/*
 * Returns a Runnable that shows the progress dialog and starts a worker thread to fetch a receipt.
 * The thread GETs STRUCK_URL plus the booking code without ".pdf", buffers the body, and writes it
 * to a file in external storage. It then hides the progress dialog and shows a payment info dialog
 * with the file path. A failed fetch, file creation or copy hides the progress dialog and ends the
 * thread without that info dialog.
 */
package com.aldelin.mobile.utils;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadPDF {
    /**
     * activity must be an AppCompatActivity. bookingCode "ABC.pdf" saves as /ABC.pdf and is
     * requested with the URL suffix "ABC".
     */
    public static Runnable download(final Activity activity, final String bookingCode) {
        return new Runnable() {
            @Override
            public void run() {
                ProgressDialog.show(activity, ((AppCompatActivity) activity).getSupportFragmentManager());
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        String file = "/" + bookingCode;
                        HttpParams my_httpParams = new BasicHttpParams();
                        // Connecting and reading each time out after 10000 ms, which is 10
                        // seconds.
                        HttpConnectionParams.setConnectionTimeout(my_httpParams, 10000);
                        HttpConnectionParams.setSoTimeout(my_httpParams, 10000);

                        DefaultHttpClient httpclient = new DefaultHttpClient(my_httpParams);
                        HttpGet httpGet = new HttpGet(RequestHandler.STRUCK_URL + bookingCode.replace(".pdf", ""));

                        InputStream is = null;

                        Log.i(Tag.INFO, RequestHandler.STRUCK_URL + bookingCode.replace(".pdf", ""));

                        try {
                            HttpResponse response = httpclient.execute(httpGet);
                            HttpEntity ht = response.getEntity();

                            // The buffered entity holds the whole body, so the stream is read from
                            // memory below.
                            BufferedHttpEntity buf = new BufferedHttpEntity(ht);
                            is = buf.getContent();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                            ProgressDialog.hide();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ProgressDialog.hide();
                        }

                        // download failed, progress dialog already hidden
                        if (is == null) {
                            return;
                        }

                        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + file;
                        FileOutputStream f = null;

                        try {
                            f = new FileOutputStream(new File(fileName));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ProgressDialog.hide();
                        }

                        // file could not be created, progress dialog already hidden
                        if (f == null) {
                            return;
                        }

                        byte[] buffer = new byte[1024];
                        int len1 = 0;

                        try {
                            // Copies in 1024-byte chunks. read returns -1 at end of stream, which
                            // ends the loop.
                            while ((len1 = is.read(buffer)) > 0) {
                                f.write(buffer, 0, len1);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ProgressDialog.hide();
                        }

                        try {
                            // close runs even after a failed copy, so the file handle is released
                            // before the check below.
                            f.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ProgressDialog.hide();
                        }

                        // copy failed before the end, progress dialog already hidden
                        if (len1 != -1) {
                            return;
                        }

                        ProgressDialog.hide();
                        // OK on this dialog then runs Util.waitForSecondsAndFinish on the
                        // activity.
                        InfoDialog.showPayment(activity, ((AppCompatActivity) activity).getSupportFragmentManager(), "Info", "PEMBAYARAN KODE BOOKING " + bookingCode.replace(".pdf", "") + " BERHASIL." +
                                "\nStruk dapat dicetak melalui Member Area atau silahkan cetak menggunakan file struk yang telah tersimpan dalam perangkat Anda di : " +
                                "\n" + fileName);
                    }
                };

                t.start();
            }
        };
    }
}
