package telmelix.phototovideo.effects;

/**
 * A thumbnail drawable shown in a strip and the overlay drawable it stands for.
 */
public class EffectItem {

    /**
     * The thumbnail id can also be written directly; the overlay id is fixed once the item is
     * built.
     */
    public int resId;
    private int overlayResId;

    public EffectItem(int resId, int overlayResId) {
        this.resId = resId;
        this.overlayResId = overlayResId;
    }

    public int getResId() {
        return resId;
    }

    public int getOverlayResId() {
        return overlayResId;
    }
}
