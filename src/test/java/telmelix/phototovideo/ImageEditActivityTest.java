/*
 * Robolectric tests for the photo editor screen. setUp writes a 200×100 red JPEG to external
 * storage and makes it the second entry of the shared selection, with selectedIndex 1, before
 * starting the activity. The tests then use the editor's buttons to check filters, rotation and
 * overlay themes on the shown image, and check that Done writes a filtered copy back into that
 * selection slot.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    private ImageEditActivity activity;

    @Before
    public void setUp() throws Exception {
        // A solid colour and a landscape size let the tests detect both a colour filter and a 90°
        // turn.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(220, 40, 40));
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        SelectImageGridActivity.selectedImageUris.clear();
        // A dummy first entry checks that only the slot at selectedIndex gets replaced.
        SelectImageGridActivity.selectedImageUris.add(Uri.parse("/other.jpg"));
        SelectImageGridActivity.selectedImageUris.add(Uri.parse(file.getPath()));
        SelectImageGridActivity.selectedIndex = 1;
        activity = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps a tool as a user does: again if its panel did not open on the first tap. */
    private void open(int button, int panel) {
        tap(button);
        if (activity.findViewById(panel).getVisibility() != View.VISIBLE) tap(button);
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
    }

    private ImageView view(int id) {
        return (ImageView) activity.findViewById(id);
    }

    private Bitmap shownBitmap() {
        return ((BitmapDrawable) view(R.id.iv_showimage).getDrawable()).getBitmap();
    }

    @Test
    public void filterRotateAndOverlayThemeChangeThePhoto() {
        open(R.id.iv_effact, R.id.HL_Effact);
        tap(R.id.ef1);
        // ef1 is expected to set a colour filter on the view, and ef_original to remove it.
        assertNotNull(view(R.id.iv_showimage).getColorFilter());
        tap(R.id.ef_original);
        assertNull(view(R.id.iv_showimage).getColorFilter());

        assertEquals(200, shownBitmap().getWidth());
        // Rotating swaps the sides: 200×100 becomes 100×200.
        tap(R.id.iv_Rotate);
        assertEquals(100, shownBitmap().getWidth());
        assertEquals(200, shownBitmap().getHeight());

        open(R.id.iv_Overlay, R.id.lloverlay);
        // The theme cells are the children of the grid's first child. Cell 1 is expected to show
        // overlay_21 stretched, and cell 0 to clear the overlay.
        ViewGroup themes = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.grid_Theme)).getChildAt(0);
        ImageView overlay = view(R.id.imgAllOverlay);
        themes.getChildAt(1).performClick();
        assertTrue(((BitmapDrawable) overlay.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.overlay_21)));
        assertEquals(ImageView.ScaleType.FIT_XY, overlay.getScaleType());
        // The overlay starts at alpha 125; 20 on the opacity bar is expected to give alpha 50.
        assertEquals(125, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.sb_Theme_Opacity)).setProgress(20);
        assertEquals(50, overlay.getImageAlpha());
        themes.getChildAt(0).performClick();
        assertNull(overlay.getDrawable());
    }

    @Test
    public void doneSavesTheFilteredPhotoIntoTheSelection() {
        open(R.id.iv_effact, R.id.HL_Effact);
        tap(R.id.ef1);
        tap(R.id.ic_done);

        // Done is expected to replace slot 1 with a new .jpg in the app folder, leaving slot 0 as
        // it was.
        String saved = SelectImageGridActivity.selectedImageUris.get(1).toString();
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        assertEquals(folder.getPath(), new File(saved).getParent());
        assertTrue(saved.endsWith(".jpg"));
        assertEquals("/other.jpg", SelectImageGridActivity.selectedImageUris.get(0).toString());
        Bitmap image = BitmapFactory.decodeFile(saved);
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
        // The red source must come out grey with a level between 50 and 110. The channels only
        // need to agree within 8 because JPEG loses detail. The message shows the actual r,g,b if
        // the check fails.
        assertTrue(red + "," + green + "," + blue, Math.abs(red - green) < 8 && Math.abs(green - blue) < 8 && red > 50 && red < 110);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageGridActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
