/*
 * Tints or greys the photo in the editor by building one 4x5 ColorMatrix per effect and setting it
 * on the view as a ColorMatrixColorFilter. Every public method either calls one of the private
 * builders (saturation, scale, offset, contrast) or joins two with postConcat, then hands the
 * result to apply. Each row gives one output channel, R, G, B and then A, as a weighted sum of the
 * input channels plus the fifth column, in 0–255 units. No state is kept between calls, and
 * applyOriginal removes whichever filter was last set.
 */
package telmelix.phototovideo;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour filters for the photo editor. Each one is set on the ImageView, not on its bitmap, so it
 * shows on whatever image the view holds and is drawn when the view is drawn.
 */
public class EffectFilter {

    /**
     * The bitmap was never changed, so dropping the filter is all it takes to get the photo's own
     * colours back.
     */
    public static void applyOriginal(ImageView view) {
        view.clearColorFilter();
    }

    /** Grey. */
    public static void applyFilter1(ImageView view) {
        // A saturation of 0 gives R, G and B the same weighted sum of the input channels, which is
        // grey.
        apply(view, saturation(0f));
    }

    /** Sepia. */
    public static void applyFilter2(ImageView view) {
        ColorMatrix matrix = saturation(0f);
        // postConcat applies the scale after the greying, so grey 200 becomes 200, 190 and 164.
        matrix.postConcat(scale(1f, 0.95f, 0.82f));
        apply(view, matrix);
    }

    /** Inverted. */
    public static void applyFilter3(ImageView view) {
        // Each colour becomes 255 minus itself, so 30 turns into 225, while the last row leaves
        // alpha as it is.
        apply(view, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }

    /** Warmer. */
    public static void applyFilter4(ImageView view) {
        // A red of 220 times 1.2 gives 264, which the colour filter clamps to 255.
        apply(view, scale(1.2f, 1.05f, 0.8f));
    }

    /** Cooler. */
    public static void applyFilter5(ImageView view) {
        apply(view, scale(0.8f, 1f, 1.25f));
    }

    /** Brighter. */
    public static void applyFilter6(ImageView view) {
        // Adds 40 to each colour, so 100 becomes 140 and 230 is clamped to 255.
        apply(view, offset(40));
    }

    /** Darker. */
    public static void applyFilter7(ImageView view) {
        apply(view, offset(-40));
    }

    /** More contrast. */
    public static void applyFilter8(ImageView view) {
        // With 1.5 the shift is -64, so 200 becomes 236, 100 becomes 86 and 128 stays where it is.
        apply(view, contrast(1.5f));
    }

    /** Less contrast. */
    public static void applyFilter9(ImageView view) {
        // With 0.6 the shift is 51.2, so 200 becomes 171.2 and 50 becomes 81.2.
        apply(view, contrast(0.6f));
    }

    /** Vivid. */
    public static void applyFilter10(ImageView view) {
        apply(view, saturation(2f));
    }

    /** Faded colours. */
    public static void applyFilter11(ImageView view) {
        apply(view, saturation(0.4f));
    }

    /** Red tint. */
    public static void applyFilter12(ImageView view) {
        apply(view, scale(1.4f, 0.8f, 0.8f));
    }

    /** Green tint. */
    public static void applyFilter13(ImageView view) {
        apply(view, scale(0.8f, 1.4f, 0.8f));
    }

    /** Blue tint. */
    public static void applyFilter14(ImageView view) {
        apply(view, scale(0.8f, 0.8f, 1.4f));
    }

    /** Red and blue swapped. */
    public static void applyFilter15(ImageView view) {
        // The first row takes blue into red and the third row takes red into blue, while green and
        // alpha pass through.
        apply(view, new ColorMatrix(new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /** Hue turned by 90 degrees. */
    public static void applyFilter16(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        // setRotate resets the matrix first, and axis 0 keeps red as it is while green and blue
        // are turned about it.
        matrix.setRotate(0, 90);
        apply(view, matrix);
    }

    /** Hue turned by 180 degrees. */
    public static void applyFilter17(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        // Axis 2 keeps blue as it is and turns red and green by 180 degrees about it.
        matrix.setRotate(2, 180);
        apply(view, matrix);
    }

    /** Grey with high contrast. */
    public static void applyFilter18(ImageView view) {
        ColorMatrix matrix = saturation(0f);
        // Contrast 1.8 on the grey gives a shift of -102.4, so grey 100 becomes 77.6 and 180
        // becomes 221.6.
        matrix.postConcat(contrast(1.8f));
        apply(view, matrix);
    }

    /** Purple. */
    public static void applyFilter19(ImageView view) {
        apply(view, scale(1.2f, 0.7f, 1.3f));
    }

    /** Yellow. */
    public static void applyFilter20(ImageView view) {
        apply(view, scale(1.25f, 1.2f, 0.6f));
    }

    /** Cyan. */
    public static void applyFilter21(ImageView view) {
        apply(view, scale(0.6f, 1.15f, 1.25f));
    }

    /** Bright and vivid. */
    public static void applyFilter22(ImageView view) {
        ColorMatrix matrix = saturation(1.6f);
        // The offset comes after the saturation, so 25 is added to the colours once they have been
        // strengthened.
        matrix.postConcat(offset(25));
        apply(view, matrix);
    }

    /**
     * setColorFilter replaces any earlier filter, so effects never stack from one tap to the next.
     */
    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * 1 leaves the colours as they are, 0 gives grey and values above 1 push the colours away from
     * grey.
     */
    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // An alpha factor of 1 leaves transparency as it was.
        matrix.setScale(red, green, blue, 1f);
        return matrix;
    }

    private static ColorMatrix offset(float value) {
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Stretches each channel away from (or towards) the middle grey 128. */
    private static ColorMatrix contrast(float value) {
        // The shift keeps 128 fixed, because 128·value + 128·(1 − value) = 128.
        float shift = 128 * (1 - value);
        return new ColorMatrix(new float[]{
                value, 0, 0, 0, shift,
                0, value, 0, 0, shift,
                0, 0, value, 0, shift,
                0, 0, 0, 1, 0});
    }
}
