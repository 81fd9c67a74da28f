package com.aldelin.mobile.gcm;

/**
 * {@code GcmConstants} is class that define some common variable
 * refers to Google Cloud Messaging (GCM)
 *
 * <p>
 * <i>GOOGLE_PROJECT_ID</i> for google project.
 * <br>
 * <i>APP_SERVER_URL</i> for server that handle next registration
 * once the device register.
 * <br>
 * <i>REG_ID</i> define variable name for sending your registration id to server.
 * <br>
 * <i>EMAIL_ID</i> define variable name for sending your email to server.
 */
public class GcmConstants {

    /**
     * Sender ID passed to GoogleCloudMessaging.register when the device registers for push
     * messages.
     */
    public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    public static final String APP_SERVER_URL = "http://server.example/app/gcm/?shareRegId=true";//YOU WILL NEED TO CHANGE THIS URL TO MATCH YOUR SERVER ADDRESS

    /**
     * Request code given to the Play Services error dialog, so a result returned with this code
     * comes from that dialog.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Parameter and extra names
    public static final String REG_ID = "registrationID";
    public static final String EMAIL_ID = "emailID";
    /**
     * Keys for the title, message and link fields of a push message.
     */
    public static final String PUSH_TITLE = "title";
    public static final String PUSH_MESSAGE = "message";
    public static final String PUSH_URL = "url";
}
