package telmelix.phototovideo;

import android.os.Environment;

/**
 * The app's folders under external storage, its texts and the addresses it calls.
 */
public class AppConfig {

    public static final String APP_NAME = "Photo to Video";
    public static final String APP_CREATED = "Telmelix";
    public static final String appId = "telmelix.phototovideo";
    public static final String shareText = APP_NAME + " Created By : " + APP_CREATED;
    public static final String rateUrl = "market://details?id=" + appId;

    /**
     * The promoted-apps server; it runs on this machine, and a run or a test may point it at
     * another port. Paths such as "exit_4/" + appId are added to it.
     */
    public static String SERVER_URL = "http://127.0.0.1:8080/";
    /**
     * Built once when the class loads, so a later change to SERVER_URL does not change this
     * address.
     */
    public static String PRIVACY_POLICY = SERVER_URL + "privacy_policy.html";

    /**
     * Read once when the class loads; every folder path in the app starts from it.
     */
    public static final String Environment_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String APP_FOLDER = "PhotoToVideo";
    // ffmpeg reads the numbered frames from here; the folder is deleted after each video.
    public static final String IMAGE_FOLDER_NAME = "Images";
    public static final String VIDEO_FOLDER_NAME = "Videos";
    // Edited photos, under external storage, kept apart from the frames folder.
    public static final String folderName = APP_FOLDER + "/Edited";

    /**
     * Formats a duration as m:ss, or h:mm:ss from one hour on; 75000 ms gives 1:15.
     */
    public static String formatDuration(long ms) {
        // Integer division drops the milliseconds, so 75999 ms is still 75 s; 3725000 ms gives
        // 1:02:05.
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
