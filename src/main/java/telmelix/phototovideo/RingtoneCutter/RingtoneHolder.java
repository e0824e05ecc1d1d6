package telmelix.phototovideo.RingtoneCutter;

/**
 * Name of the last cut that RingEditActivity saved; MakeVideoActivity loads it on resume.
 */
public class RingtoneHolder {
    /**
     * Null until RingEditActivity saves its first cut in this process.
     */
    public static String ringtoneName;
}
