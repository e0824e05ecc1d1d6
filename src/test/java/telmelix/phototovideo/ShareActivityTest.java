package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import telmelix.phototovideo.gcm_notification.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        video = new File(AppConfig.Environment_DIRECTORY, "made.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        MakeVideoActivity.videoPath = video.getAbsolutePath();
    }

    @After
    public void tearDown() {
        video.delete();
    }

    private static ShareActivity start() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private static Intent click(ShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null target means the intent pins no package and leaves the choice to the system.
     */
    private void assertShare(Intent share, String target) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(target, share.getPackage());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareButtonsPinTheirAppAndMoreOpensChooser() {
        ShareActivity activity = start();
        assertNull(ShadowToast.getTextOfLatestToast());
        VideoView player = activity.findViewById(R.id.vvVideoView);
        // The error listener is invoked directly; the error path must show the "not supported"
        // toast, and no toast may appear before it.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Sorry...! Your Phone Is Not Suppoting This Animation", ShadowToast.getTextOfLatestToast());
        // The screen also prints the absolute path of the video.
        assertEquals(video.getAbsolutePath(), ((TextView) activity.findViewById(R.id.ic_path)).getText().toString());
        assertShare(click(activity, R.id.iv_whatsapp), "com.whatsapp");
        assertShare(click(activity, R.id.iv_facebook), "com.facebook.katana");
        assertShare(click(activity, R.id.iv_Bluetooth), "com.android.bluetooth");
        // More wraps an unpinned share intent in a system chooser, so the inner intent has a null
        // package.
        Intent chooser = click(activity, R.id.iv_Share_More);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertShare(chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
    }

    @Test
    public void missingShareAppShowsMessage() {
        // checkActivities(true) makes startActivity fail for intents that no installed activity
        // matches. Each pinned package is missing here, so nothing starts and each button shows a
        // toast naming its app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShareActivity activity = start();
        int[] buttons = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_Bluetooth};
        String[] apps = {"WhatsApp", "Facebook", "Bluetooth"};
        for (int i = 0; i < buttons.length; i++) {
            assertNull(click(activity, buttons[i]));
            assertEquals(apps[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void creationOpensGalleryAndBackCloses() {
        ShareActivity activity = start();
        Intent gallery = click(activity, R.id.cration);
        assertEquals(VideoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens as a fresh task that clears the current one, and the share screen
        // finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, gallery.getFlags());
        assertTrue(activity.isFinishing());

        ShareActivity other = start();
        // Back starts nothing and only finishes the activity.
        assertNull(click(other, R.id.ic_back));
        assertTrue(other.isFinishing());
    }

    @Test
    public void promotedSlotsStartAtSeventhEntry() {
        // The store is a singleton that persists between starts, so each start reads whatever
        // "splash1_json" value was written last.
        ConfigStore store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
        store.putString("splash1_json", CatalogServer.catalog(8));
        ShareActivity activity = start();
        // With eight catalog entries, only the first two slots fill, showing "App 6" and "App 7";
        // slots three and four are hidden with GONE.
        assertEquals("App 6", ((TextView) activity.findViewById(R.id.appname1)).getText().toString());
        assertEquals("App 7", ((TextView) activity.findViewById(R.id.appname2)).getText().toString());
        for (int id : new int[] {R.id.app3, R.id.appname3, R.id.app4, R.id.appname4}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        Intent open = click(activity, R.id.app2);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The second slot opens a market "details" link for that entry's id.
        assertEquals("market://details?id=app7", open.getDataString());

        store.putString("splash1_json", CatalogServer.catalog(6));
        // With six entries, even the first slot is GONE.
        assertEquals(View.GONE, start().findViewById(R.id.app1).getVisibility());
        // Both an empty string and an empty catalog hide the whole row as INVISIBLE, which keeps
        // its space, rather than GONE.
        for (String json : new String[] {"", CatalogServer.catalog(0)}) {
            store.putString("splash1_json", json);
            assertEquals(View.INVISIBLE, start().findViewById(R.id.ll_apps).getVisibility());
        }
    }
}
