package telmelix.phototovideo.TextStickerDemo.listener;

/**
 * Told when the user touches a sticker.
 */
public interface StickerActionListener {
    /**
     * StickerView calls this on every touch-down on the sticker's body.
     */
    void onAction();
}
