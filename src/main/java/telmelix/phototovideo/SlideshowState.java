package telmelix.phototovideo;

/**
 * Where the preview slideshow stopped, so the next start goes on from that image.
 */
public class SlideshowState {
    /**
     * Static, so it lasts only while the process lives; 0 starts at the first image.
     */
    public static int savedImageIndex = 0;
}
