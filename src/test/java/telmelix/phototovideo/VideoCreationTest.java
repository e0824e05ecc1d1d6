/*
 * End-to-end tests of MakeVideoActivity under Robolectric. open writes solid-colour photos as
 * JPEGs, adds them to the static selection and builds the activity; createVideo presses forward
 * and waits for the success dialog, after which frames in FRAMES and a video in VIDEOS are checked
 * by pixel sampling and ffprobe. The music tests generate a tone, pick it through a stub media
 * provider, cut it in RingEditActivity into RINGTONES, then pause and resume MakeVideoActivity so
 * it loads the cut. The static fields the screens share (selection, audio and video paths,
 * ringtone name, saved slide index) are reset in setUp, and the frame and video folders are
 * emptied.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import telmelix.phototovideo.RingtoneCutter.RingEditActivity;
import telmelix.phototovideo.RingtoneCutter.RingtoneHolder;

@RunWith(RobolectricTestRunner.class)
public class VideoCreationTest {

    private static final String APP = AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER;
    private static final File FRAMES = new File(APP + "/" + AppConfig.IMAGE_FOLDER_NAME);
    private static final File VIDEOS = new File(APP + "/" + AppConfig.VIDEO_FOLDER_NAME);
    /**
     * A fixed external path where the cutter saves; tearDown removes it after every test.
     */
    private static final File RINGTONES = new File("/sdcard/media/audio/ringtones");
    /**
     * Each colour stands apart from the others in every channel, so near() can tell them apart
     * even after JPEG loss.
     */
    private static final int RED = Color.rgb(200, 30, 40), BLUE = Color.rgb(30, 60, 200), GREEN = Color.rgb(40, 180, 60);

    private ActivityController<MakeVideoActivity> controller;
    private MakeVideoActivity activity;

    @Before
    public void setUp() {
        SelectImageGridActivity.selectedImageUris.clear();
        MakeVideoActivity.audioPath = null;
        MakeVideoActivity.videoPath = null;
        RingtoneHolder.ringtoneName = null;
        SlideshowState.savedImageIndex = 0;
        MediaUtils.deleteRecursively(FRAMES);
        MediaUtils.deleteRecursively(VIDEOS);
        VIDEOS.mkdirs();
    }

    @After
    public void tearDown() {
        MediaUtils.deleteRecursively(RINGTONES);
        // Climbs from the ringtones folder, deleting each parent while delete succeeds; it stops
        // at the first folder that is not empty or at the root. For example, "audio" and then
        // "media" go, and the climb stops at a folder that still has other content.
        for (File dir = RINGTONES.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
        }
    }

    private void open(int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            // Each colour becomes a 300×200 photo saved as "photo<i>.jpg". JPEG is lossy, which is
            // why frame colours are later compared with near() rather than equality.
            Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            File file = new File(AppConfig.Environment_DIRECTORY, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            SelectImageGridActivity.selectedImageUris.add(Uri.parse(file.getPath()));
        }
        // The controller is kept so tests can later pause, resume, stop and destroy the same
        // activity.
        controller = Robolectric.buildActivity(MakeVideoActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private SweetAlertDialog createVideo() throws Exception {
        // The dialog shown before the click is remembered. On a second call in one test, the
        // previous success dialog would otherwise still be the latest one and end the wait at
        // once.
        Dialog before = ShadowDialog.getLatestDialog();
        view(activity, R.id.forward).performClick();
        SweetAlertDialog progress = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, progress.getAlerType());
        CatalogServer.await(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog() != before);
        SweetAlertDialog success = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, success.getAlerType());
        assertFalse(progress.isShowing());
        // The finished video must be non-empty and sit directly in VIDEOS.
        assertTrue(new File(MakeVideoActivity.videoPath).length() > 0);
        assertEquals(VIDEOS, new File(MakeVideoActivity.videoPath).getParentFile());
        return success;
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, and all output is read before waitFor so a full pipe
        // cannot block the process. The output then becomes the failure message if the exit code
        // is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    private static String probe(String file) throws Exception {
        // "-v error" silences everything but errors, and "default=nw=1" prints bare key=value
        // lines with no section wrappers. Each stream gives one codec_type line and the container
        // gives one duration line, for example "codec_type=video" then "duration=6.000000".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "default=nw=1", file);
    }

    private static double duration(String probe) {
        // "(?s)" lets ".*" span newlines, so the whole output is replaced by the digits after
        // "duration=". For example, "duration=6.000000" parses to 6.0. With no match, the whole
        // text is left and parseDouble throws.
        return Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    private static Bitmap frame(int index) {
        // decodeFile returns null when that frame was not written.
        return BitmapFactory.decodeFile(FRAMES + "/image_" + index + ".jpg");
    }

    private static int resourcePixel(int drawable, float x, float y) {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // The position is a fraction of the bitmap size; for example, x 0.5 on a 100-pixel-wide
        // image samples column 50.
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    private static int blend(int under, int over) {
        // Composites over onto under using over's alpha and ignores under's alpha. For example, an
        // under red of 200 and an over red of 100 at alpha 128 (a ≈ 0.502) give round(99.6 + 50.2)
        // = 150.
        float a = Color.alpha(over) / 255f;
        return Color.rgb(Math.round(Color.red(under) * (1 - a) + Color.red(over) * a),
                Math.round(Color.green(under) * (1 - a) + Color.green(over) * a),
                Math.round(Color.blue(under) * (1 - a) + Color.blue(over) * a));
    }

    private static void near(int expected, int actual) {
        // Shifts 0, 8 and 16 pick the blue, green and red bytes; alpha is never compared. Each
        // channel must differ by less than 14.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 14);
        }
    }

    private static void clickItem(int listId, Activity screen, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(0)).getChildAt(position).performClick();
    }

    @Test
    public void createsVideoWithoutAudioAndSuccessLeadsToShare() throws Exception {
        open(RED, BLUE);
        ((SeekBar) view(activity, R.id.seekTime)).setProgress(1);
        SweetAlertDialog success = createVideo();

        // Pixel (320, 320) lies well inside the frame, so it shows the photo's own colour.
        near(RED, frame(0).getPixel(320, 320));
        near(RED, frame(1).getPixel(320, 320));
        near(BLUE, frame(2).getPixel(320, 320));
        assertFalse(new File(FRAMES, "image_3.jpg").exists());
        String probe = probe(MakeVideoActivity.videoPath);
        assertEquals("codec_type=video", probe.split("\n")[0]);
        assertFalse(probe.contains("audio"));
        assertEquals(6.0, duration(probe), 0.5);

        // Confirming on success deletes the frames but keeps the video, opens ShareActivity and
        // finishes this screen.
        success.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(new File(FRAMES, "image_0.jpg").exists());
        assertTrue(new File(MakeVideoActivity.videoPath).exists());
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameFilterAndStickerAreDrawnIntoTheFrames() throws Exception {
        open(GREEN);
        // Reference colours are read from the resources: the border near its left edge at
        // mid-height, and the filter at its centre.
        int border = resourcePixel(R.drawable.border_9, 0.01f, 0.5f);
        int filter = resourcePixel(R.drawable.e1, 0.5f, 0.5f);
        view(activity, R.id.imgTheme).performClick();
        clickItem(R.id.Hl_frame, activity, 1);
        view(activity, R.id.imgFilter).performClick();
        clickItem(R.id.Hl_filter, activity, 1);
        // Choosing a filter also hides the filter list.
        assertEquals(View.GONE, view(activity, R.id.lllistFilter).getVisibility());
        Bitmap shownFrame = ((BitmapDrawable) ((ImageView) view(activity, R.id.imgAllFrame)).getDrawable()).getBitmap();
        // The previews show the resource bitmaps themselves, so exact equality holds there; the
        // rendered JPEG frames below only allow near().
        assertEquals(border, shownFrame.getPixel(1, shownFrame.getHeight() / 2));
        Bitmap shownFilter = ((BitmapDrawable) ((ImageView) view(activity, R.id.imgAllFrameColor)).getDrawable()).getBitmap();
        assertEquals(filter, shownFilter.getPixel(0, 0));

        createVideo();
        near(border, frame(0).getPixel(6, 320));
        // Inside the border, the filter is blended over the green photo in every frame.
        near(blend(GREEN, filter), frame(0).getPixel(320, 320));
        near(blend(GREEN, filter), frame(1).getPixel(320, 120));

        // Removing the first video means the next createVideo length check cannot be met by the
        // old file if the same path is reused.
        new File(MakeVideoActivity.videoPath).delete();
        view(activity, R.id.imgTheme).performClick();
        // Frame 0 removes the border: afterwards the edge pixel shows only the filter over green.
        clickItem(R.id.Hl_frame, activity, 0);
        view(activity, R.id.sticker_type_01).performClick();
        GridView stickers = view(activity, R.id.HLSticker);
        // Item 0 adds a sticker to frm_sticker. The wait for its width ensures it is laid out
        // before the frames are rendered, since a zero-size view would draw nothing.
        stickers.performItemClick(null, 0, 0);
        CatalogServer.await(() -> ((ViewGroup) view(activity, R.id.frm_sticker)).getChildAt(0).getWidth() > 0);
        createVideo();
        near(blend(GREEN, filter), frame(0).getPixel(6, 320));
        // The centre of the frame now shows the sticker's centre colour under the filter.
        near(blend(resourcePixel(R.drawable.sticker_type01, 0.5f, 0.5f), filter), frame(0).getPixel(320, 320));
    }

    /**
     * Answers every query with one row holding the given path, under whatever projection was asked
     * for; the row has a single value, so it fits a one-column projection.
     */
    public static class MediaProvider extends ContentProvider {
        final String path;

        /**
         * Instances are built directly and registered with registerProviderInternal, which is how
         * each test can choose the path.
         */
        MediaProvider(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private RingEditActivity pickMusic() throws Exception {
        String music = AppConfig.Environment_DIRECTORY + "/music.mp3";
        // Generates a 10-second 440 Hz sine tone with the app's ffmpeg binary; run fails the test
        // if ffmpeg exits non-zero.
        run("/data/data/telmelix.phototovideo/ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", "-y", music);
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider(music));
        // Without this grant, the add-audio click requests the permission instead of opening the
        // picker, as the first music test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        view(activity, R.id.btnAddAudio).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker must target the external audio collection.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        assertEquals(music, MakeVideoActivity.audioPath);
        Intent cutter = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingEditActivity.class.getName(), cutter.getComponent().getClassName());
        // The cutter is built from the exact intent MakeVideoActivity started, so it receives
        // whatever extras that intent carries.
        return Robolectric.buildActivity(RingEditActivity.class, cutter).setup().get();
    }

    private void save(RingEditActivity cutter, String start, String end, String name) {
        ((EditText) view(cutter, R.id.etStart)).setText(start);
        ((EditText) view(cutter, R.id.etEnd)).setText(end);
        ((EditText) view(cutter, R.id.etName)).setText(name);
        view(cutter, R.id.btnSave).performClick();
    }

    private void resumeWithCut() {
        // ShadowMediaPlayer only prepares data sources it has media info for: here 3000 ms long
        // with no preparation delay. Pausing and resuming makes the activity load the cut again.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(RINGTONES + "/cut.mp3")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        controller.pause().resume();
    }

    @Test
    public void musicIsCutLoadedPlayedAndRemoved() throws Exception {
        open(RED);
        view(activity, R.id.btnAddAudio).performClick();
        // Before the permission is granted, the click starts no picker and requests
        // READ_EXTERNAL_STORAGE.
        assertFalse(Intent.ACTION_PICK.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        RingEditActivity cutter = pickMusic();
        // Three bad inputs, each with its own toast: an end before the start, a name of only a
        // space, and an empty start. None of them finishes the cutter or writes the file.
        save(cutter, "5", "2", "cut");
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        save(cutter, "2", "5", " ");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        save(cutter, "", "5", "cut");
        assertEquals("Enter the start and the end in seconds", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        assertFalse(new File(RINGTONES, "cut.mp3").exists());
        save(cutter, "2", "5", "cut");
        assertTrue(cutter.isFinishing());
        assertEquals("cut", RingtoneHolder.ringtoneName);
        assertEquals(RINGTONES + "/cut.mp3", MakeVideoActivity.audioPath);
        // Cutting from 2 to 5 seconds leaves 3 seconds, within 0.2.
        assertEquals(3.0, duration(probe(RINGTONES + "/cut.mp3")), 0.2);

        resumeWithCut();
        Button addAudio = view(activity, R.id.btnAddAudio);
        ImageView playAudio = view(activity, R.id.imgPlayAudio);
        assertEquals(View.VISIBLE, view(activity, R.id.musicbar).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.music_seek_bar).getVisibility());
        assertEquals(View.INVISIBLE, view(activity, R.id.imgPlay).getVisibility());
        assertEquals("Remove", addAudio.getText().toString());
        // The seek bar's maximum matches the 3000 ms registered for the cut.
        assertEquals(3000, ((SeekBar) view(activity, R.id.seekAudio)).getMax());

        playAudio.performClick();
        // audioPlayer is private, so it is read through reflection.
        MediaPlayer player = ReflectionHelpers.getField(activity, "audioPlayer");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause1, shadowOf(playAudio.getDrawable()).getCreatedFromResId());
        playAudio.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playAudio.getDrawable()).getCreatedFromResId());

        // Earlier started intents are cleared, so the null check below only sees what Remove
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        // Remove clears audioPath, restores the button label and the play icon, and opens no
        // picker.
        addAudio.performClick();
        assertNull(MakeVideoActivity.audioPath);
        assertEquals("Add Audio", addAudio.getText().toString());
        assertEquals(View.VISIBLE, view(activity, R.id.imgPlay).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void createsVideoWithAudio() throws Exception {
        open(RED, BLUE);
        save(pickMusic(), "2", "5", "cut");
        resumeWithCut();
        createVideo();
        String probe = probe(MakeVideoActivity.videoPath);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        // The video lasts about three seconds, matching the cut, and creating it clears the static
        // audioPath.
        assertEquals(3.0, duration(probe), 0.5);
        assertNull(MakeVideoActivity.audioPath);
    }

    @Test
    public void leavingMakeVideoLeavesNoTrackOrPreviewPositionForTheNextProject() throws Exception {
        open(RED, BLUE, GREEN);
        view(activity, R.id.imgPlay).performClick();
        // Preview playback runs until the saved slide index reaches 1 and is then paused, leaving
        // a non-zero index behind.
        CatalogServer.await(() -> SlideshowState.savedImageIndex == 1);
        view(activity, R.id.imgPlay).performClick();
        save(pickMusic(), "2", "5", "cut");
        resumeWithCut();
        MediaPlayer player = ReflectionHelpers.getField(activity, "audioPlayer");
        view(activity, R.id.back).performClick();
        controller.pause().stop().destroy();
        // Destroying the activity must release the player to END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A new project with one photo: the preview must run to its end, with the icon back to
        // play, and the video must carry no audio from the earlier project.
        SelectImageGridActivity.selectedImageUris.clear();
        open(GREEN);
        ImageView play = view(activity, R.id.imgPlay);
        play.performClick();
        CatalogServer.await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play);
        createVideo();
        assertFalse(probe(MakeVideoActivity.videoPath).contains("audio"));
    }

    @Test
    public void cutterLeftWithBackAttachesNoAudio() throws Exception {
        open(RED, BLUE);
        // Leaving the cutter with back saves nothing, so the resumed screen attaches no audio.
        pickMusic().onBackPressed();
        controller.pause().resume();
        createVideo();
        assertFalse(probe(MakeVideoActivity.videoPath).contains("audio"));
    }

    @Test
    public void unplayableCutShowsMessageAndVideoIsMadeWithoutAudio() throws Exception {
        open(RED, BLUE);
        save(pickMusic(), "2", "5", "cut");
        // No media info is registered for "cut.mp3", so loading it on resume fails: a toast
        // appears, the play button stays visible, and the video is made without audio.
        controller.pause().resume();
        assertEquals("Music load failed...Try Agian !!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(activity, R.id.imgPlay).getVisibility());
        createVideo();
        assertFalse(probe(MakeVideoActivity.videoPath).contains("audio"));
    }
}
