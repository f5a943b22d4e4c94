/*
 * Holds the preference keys and the broadcast action name that the app's screens and services
 * share, and mutable static host suffixes that are joined after the school code to build server
 * URLs.
 */
package in.co.evmetra.mychat;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REG_ID_MY = "Token";
    public static final String USERNAME = "UNAME";
    public static final String STUDENTNAME = "SNAME";
    public static final String SCODE = "SCODE";
    public static final String APNO = "APNO";
    /**
     * RegistrationIntentService keeps the messaging token under the key TAG, and keeps its server
     * outcome text under REG_ID_MY ("Token").
     */
    public static final String TAG = "TAG";
     public static  String url_name = "portal.example/" ;
     public static  String attach_url_name = "portal.example/" ;
     public static String sender_id = "";



}
