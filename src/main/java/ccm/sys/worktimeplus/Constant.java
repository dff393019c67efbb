/*
 * Shared string constants: preference keys for the check-in status, server URL and stored
 * credentials, plus numeric-string codes that other classes compare against the stored status
 * value.
 */
package ccm.sys.worktimeplus;

public class Constant {

    public static final String TAG_STATUS="status";
    public static final String TAG_TIME_INOUT="timeinout";
    public static final String TAG_TIME_SICK="timeinsick";

    public static final String TAG_TRACKING="tracking";
    public static final String TAG_URL="url";

    public static final String TAG_BUTTON_1="0";
    public static final String TAG_BUTTON_2="0";
    public static final String TAG_BUTTON_3="0";

    /**
     * These codes are strings because they are stored and compared as preference strings;
     * MainActivity treats a stored TAG_ANALOG_IN as checked in, and TAG_ANALOG_OUT or an empty
     * value as checked out.
     */
    public static final String TAG_ANALOG_TRACKING="999";
    public static final String TAG_ANALOG_IN="100";
    public static final String TAG_ANALOG_OUT="200";
    public static final String TAG_ANALOG_SICK="300";
    public static final String TAG_ANALOG_LEAVE="310";
    public static final String TAG_ANALOG_HOLIDAY="320";
    public static final String TAG_ANALOG_QRCODE="400";
    public static final String TAG_ANALOG_IMAGE="500";
    public static final String TAG_ANALOG_SIGNATURE="510";
    public static final String TAG_ANALOG_IMAGE_CLOSE="511";
    public static final String TAG_ANALOG_ADD_LOCATION="600";

    /**
     * Preference keys under which RegisterActivity saves the credentials after a successful
     * registration, and from which it prefills its fields.
     */
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";
}
