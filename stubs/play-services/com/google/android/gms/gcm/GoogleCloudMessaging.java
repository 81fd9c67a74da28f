// Stand-in for Google Cloud Messaging in Play Services, which cannot be had here: register hands
// out an id made from the sender ids and the app, as the service would. Only the members that
// GcmRegistrar calls.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String app = context.getPackageName();
        return app + ":" + UUID.nameUUIDFromBytes((String.join(",", senderIds) + "@" + app).getBytes("UTF-8"));
    }
}
