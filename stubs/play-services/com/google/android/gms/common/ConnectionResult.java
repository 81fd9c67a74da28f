// Stand-in for Google Play Services, a program on the device that cannot be had here: only the
// member that GcmRegistrar calls. Compiled with the app for runs under Robolectric.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
