/*
 * Robolectric tests for the slideshow editor screen. setUp resets the static state shared between
 * screens and selects three JPEGs told apart only by width, so previewWidth shows which photo is
 * on screen. The tests cover the seconds-per-photo timing and playback, the twelve preview
 * animations, the eight sticker sets, and moving, resizing and deleting placed stickers. They also
 * run the text screen for a result that becomes a sticker. Touches are sent directly to views, and
 * animations are sampled into strings so they can be compared.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import telmelix.phototovideo.RingtoneCutter.RingtoneHolder;
import telmelix.phototovideo.TextStickerDemo.StickerView;
import telmelix.phototovideo.TextStickerDemo.TextDemoActivity;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoActivityTest {

    private MakeVideoActivity activity;
    private FrameLayout stickers;
    private GridView stickerGrid;
    private View chooser;

    /** Three photos told apart by width: 10, 20 and 30 pixels. */
    @Before
    public void setUp() throws Exception {
        // These statics outlive an activity, so each is cleared to keep one test's music, slide
        // index, text bitmap or selection out of the next.
        RingtoneHolder.ringtoneName = null;
        MakeVideoActivity.audioPath = null;
        SlideshowState.savedImageIndex = 0;
        TextDemoActivity.resultBitmap = null;
        SelectImageGridActivity.selectedImageUris.clear();
        File dir = new File(AppConfig.Environment_DIRECTORY, "photos");
        dir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File file = new File(dir, i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(10 * i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            SelectImageGridActivity.selectedImageUris.add(Uri.parse(file.getPath()));
        }
        activity = Robolectric.buildActivity(MakeVideoActivity.class).setup().get();
        stickers = activity.findViewById(R.id.frm_sticker);
        stickerGrid = activity.findViewById(R.id.HLSticker);
        chooser = activity.findViewById(R.id.llMainSticker);
    }

    @Test
    public void secondsPerPhotoSetTheLabelsAndThePaceOfTheSlideshow() throws Exception {
        TextView perPhoto = activity.findViewById(R.id.secPerPic), total = activity.findViewById(R.id.secTotal);
        SeekBar seconds = activity.findViewById(R.id.seekTime);
        ImageView play = activity.findViewById(R.id.imgPlay);
        // Per-photo seconds are expected to be bar progress + 1 and the total that times 3 photos:
        // progress 2 gives 3 and 9, and progress 1 gives 2 and 6.
        assertEquals("1 3", perPhoto.getText() + " " + total.getText());
        seconds.setProgress(2);
        assertEquals("3 9", perPhoto.getText() + " " + total.getText());
        seconds.setProgress(1);
        assertEquals("2 6", perPhoto.getText() + " " + total.getText());
        assertEquals(10, previewWidth());

        // At 2 s per photo, the second photo must not show before 2000 ms and the third not before
        // 4000 ms. Afterwards the play icon returns and the saved index goes back to 0.
        long start = System.currentTimeMillis();
        play.performClick();
        assertTrue(shows(play, R.drawable.ic_pause1));
        CatalogServer.await(() -> previewWidth() == 20);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        CatalogServer.await(() -> previewWidth() == 30 && shows(play, R.drawable.play));
        assertTrue(System.currentTimeMillis() - start >= 4000);
        CatalogServer.await(() -> SlideshowState.savedImageIndex == 0);

        // At 1 s per photo, playback is paused on the first photo and then resumed. Going from
        // width 10 to 30 takes two 1 s steps, so at least 2000 ms.
        seconds.setProgress(0);
        play.performClick();
        assertTrue(shows(play, R.drawable.ic_pause1));
        CatalogServer.await(() -> previewWidth() == 10);
        play.performClick();
        assertTrue(shows(play, R.drawable.play));
        long resumed = System.currentTimeMillis();
        play.performClick();
        CatalogServer.await(() -> previewWidth() == 30);
        assertTrue(System.currentTimeMillis() - resumed >= 2000);
    }

    @Test
    public void eachAnimationButtonPlaysItsOwnAnimationOnThePreview() {
        activity.findViewById(R.id.imgAnim).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lllistAnim).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llSlideImage).getVisibility());
        ImageView preview = activity.findViewById(R.id.imgPreview);
        // Each button must leave an animation on the preview whose trace differs from every
        // earlier one, because add returns false for a duplicate trace.
        int[] buttons = {R.id.btnFadeIn, R.id.btnFadeOut, R.id.btnBlink, R.id.btnZoomIn, R.id.btnZoomOut, R.id.btnRotate,
                R.id.btnMove, R.id.btnSlideUp, R.id.btnSlideDown, R.id.btnBounce, R.id.btnSequential, R.id.btnTogether};
        Set<String> traces = new HashSet<>();
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            Animation animation = preview.getAnimation();
            assertNotNull(animation);
            assertTrue(traces.add(trace(animation)));
        }
    }

    @Test
    public void eachStickerSetOpensItsChooserAndATapPlacesThatSticker() {
        int[] buttons = {R.id.sticker_type_01, R.id.sticker_type_02, R.id.sticker_type_03, R.id.sticker_type_04,
                R.id.sticker_type_05, R.id.sticker_type_06, R.id.sticker_type_07, R.id.sticker_type_08};
        int[] firsts = {R.drawable.sticker_type01, R.drawable.fall_2, R.drawable.sticker_type0301, R.drawable.food_1,
                R.drawable.l_1, R.drawable.monster_01, R.drawable.candy1, R.drawable.insects1};
        // Each set's item count, matched by index to its button and its first drawable.
        int[] counts = {37, 24, 21, 38, 62, 28, 27, 46};
        View header = activity.findViewById(R.id.ll_Header);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(View.VISIBLE, chooser.getVisibility());
            assertEquals(View.GONE, header.getVisibility());
            assertEquals(counts[i], stickerGrid.getAdapter().getCount());
            assertEquals(firsts[i], (int) (Integer) stickerGrid.getAdapter().getItem(0));
            int last = counts[i] - 1;
            // Tapping the last item is expected to close the chooser, bring back the header and
            // add one sticker that shows that drawable with its controls hidden.
            stickerGrid.performItemClick(null, last, last);
            assertEquals(View.GONE, chooser.getVisibility());
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(i + 1, stickers.getChildCount());
            StickerView sticker = (StickerView) stickers.getChildAt(i);
            assertTrue(shows((ImageView) sticker.getChildAt(0), (Integer) stickerGrid.getAdapter().getItem(last)));
            assertFalse(controlsShown(sticker));
        }
    }

    @Test
    public void placedStickersShowTheirControlsOnClickAndMoveResizeAndDelete() {
        StickerView older = place(0), newer = place(1);
        tap(newer);
        assertTrue(controlsShown(newer));
        // A click on the sticker frame is expected to hide the controls. Tapping a second sticker
        // moves the controls to it.
        stickers.performClick();
        assertFalse(controlsShown(newer));
        tap(newer);
        tap(older);
        assertTrue(controlsShown(older));
        assertFalse(controlsShown(newer));

        // The drag goes from raw (10,10) to (70,50), so the sticker is expected to move by
        // (60,40).
        touch(older, MotionEvent.ACTION_DOWN, 10, 10);
        touch(older, MotionEvent.ACTION_MOVE, 70, 50);
        touch(older, MotionEvent.ACTION_UP, 70, 50);
        assertEquals(60f, older.getTranslationX(), 0.01f);
        assertEquals(40f, older.getTranslationY(), 0.01f);

        // The tap shows the controls again before child 2, the resize handle, is dragged.
        tap(older);
        int size = older.getLayoutParams().width;
        touch(older.getChildAt(2), MotionEvent.ACTION_DOWN, 0, 0);
        touch(older.getChildAt(2), MotionEvent.ACTION_MOVE, 30, 20);
        // A drag of (30,20) on the handle is expected to grow both sides by 30 + 20 = 50.
        assertEquals(size + 50, older.getLayoutParams().width);
        assertEquals(size + 50, older.getLayoutParams().height);

        // Child 1 is expected to delete only this sticker, so the newer one becomes child 0.
        older.getChildAt(1).performClick();
        assertEquals(1, stickers.getChildCount());
        assertSame(newer, stickers.getChildAt(0));
    }

    @Test
    public void textButtonRunsTheTextScreenAndPlacesItsBitmapAsASticker() {
        // The text screen must be started for a result, with the request code the activity checks
        // when the result comes back.
        activity.findViewById(R.id.iv_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextDemoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MakeVideoActivity.textRequestCode, started.requestCode);

        TextDemoActivity text = Robolectric.buildActivity(TextDemoActivity.class, started.intent).setup().get();
        EditText field = text.findViewById(R.id.etText);
        // Text made only of spaces is expected to count as empty: a toast appears, the screen
        // stays open and no bitmap is set.
        field.setText("   ");
        text.findViewById(R.id.btnDone).performClick();
        assertEquals("Please type a text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        assertNull(TextDemoActivity.resultBitmap);
        field.setText("Hello");
        text.findViewById(R.id.btnDone).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Bitmap bitmap = TextDemoActivity.resultBitmap;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int drawn = 0;
        // Counts the pixels that are not fully transparent zero, so "Hello" must have drawn
        // something.
        for (int pixel : pixels) drawn += pixel != 0 ? 1 : 0;
        assertTrue(drawn > 0);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, stickers.getChildCount());
        ImageView image = (ImageView) ((StickerView) stickers.getChildAt(0)).getChildAt(0);
        // The sticker is expected to hold the very bitmap object the text screen left in the
        // static field.
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        activity.findViewById(R.id.iv_stkr).performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // The expected 38 equals the count for the fourth sticker set in the sticker test above.
        assertEquals(38, stickerGrid.getAdapter().getCount());
    }

    private int previewWidth() {
        ImageView preview = activity.findViewById(R.id.imgPreview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth();
    }

    private static boolean shows(ImageView view, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so comparing the states
        // checks which resource the view shows.
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    private static boolean controlsShown(StickerView sticker) {
        // The delete and resize controls must always share one visibility; the sticker's state is
        // read from child 1.
        assertEquals(sticker.getChildAt(1).getVisibility(), sticker.getChildAt(2).getVisibility());
        return sticker.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private StickerView place(int position) {
        activity.findViewById(R.id.sticker_type_01).performClick();
        stickerGrid.performItemClick(null, position, position);
        StickerView sticker = (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
        assertFalse(controlsShown(sticker));
        return sticker;
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    /** A touch at raw screen point (rawX, rawY) that lands in the middle of the view. */
    private static void touch(View view, int action, float rawX, float rawY) {
        // The raw point carries the finger position, and setLocation then moves the local point to
        // the centre so the event lands inside the view. Dragging code that reads raw coordinates
        // sees the distances, while hit-testing sees the centre.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(view.getWidth() / 2f, view.getHeight() / 2f);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The animation's alpha and matrix every 250 ms over two seconds on a 100 px view. */
    private static String trace(Animation animation) {
        // A fixed 100×100 view in a 200×200 parent and a start at 0 make the samples repeatable.
        animation.initialize(100, 100, 200, 200);
        animation.setStartTime(0);
        StringBuilder trace = new StringBuilder();
        // Nine samples, at 0, 250, … 2000 ms; any difference in alpha or matrix at one of them
        // makes the trace differ.
        for (int time = 0; time <= 2000; time += 250) {
            Transformation step = new Transformation();
            animation.getTransformation(time, step);
            trace.append(step.toShortString());
        }
        return trace.toString();
    }
}
