/*
 * Robolectric tests for the start screen. They cover where its buttons lead, the back press that
 * opens the exit screen, and the promoted-app grid, which is loaded from the "splash1_json" cache
 * and refreshed from the server. A CatalogServer supplies the catalog where one is needed; setUp
 * points SERVER_URL at loopback and empties the shared photo selection so earlier tests leave
 * nothing behind.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telmelix.phototovideo.gcm_notification.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The path the start screen is expected to request first.
     */
    private static final String PATH = "splash_1/" + AppConfig.appId;
    private final ConfigStore store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        AppConfig.SERVER_URL = "http://127.0.0.1:1/";
        SelectImageGridActivity.selectedImageUris.clear();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String opened(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * A grid with no adapter counts as 0.
     */
    private static int shown(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gvSplashApps);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    @Test
    public void buttonsOpenScreensAndBackOpensExitScreen() {
        // The stale entry checks that Create Video clears the selection before opening the picker.
        SelectImageGridActivity.selectedImageUris.add(Uri.parse("/old/photo.jpg"));
        MainActivity activity = start();
        // Starting the screen is expected to create the video folder under the app folder.
        assertTrue(new File(AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER + "/"
                + AppConfig.VIDEO_FOLDER_NAME).isDirectory());
        assertEquals(SelectImageGridActivity.class.getName(), opened(activity, R.id.btnCreateVideo));
        assertTrue(SelectImageGridActivity.selectedImageUris.isEmpty());
        assertEquals(VideoGalleryActivity.class.getName(), opened(activity, R.id.btnMyVideos));
        assertEquals(WebActivity.class.getName(), opened(activity, R.id.btnPrivacyPolicy));

        // Back does not simply close the screen; it is expected to open BackActivity and finish.
        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotedAppsComeFromServerAndAreStored() throws Exception {
        CatalogServer server = new CatalogServer(Collections.singletonMap(PATH, CatalogServer.catalog(8)));
        try {
            MainActivity activity = start();
            // 8 apps are served but 6 are expected in the grid, while the full 8-app body is what
            // gets stored.
            CatalogServer.await(() -> shown(activity) == 6);
            assertEquals(PATH, server.requests.get(0));
            assertEquals(CatalogServer.catalog(8), store.getString("splash1_json"));
            ((GridView) activity.findViewById(R.id.gvSplashApps)).performItemClick(null, 5, 5);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("market://details?id=app5", open.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerLeavesStoredAppsShown() throws Exception {
        // Starting and then stopping a server leaves SERVER_URL pointing at a loopback port where
        // nothing answers any more.
        CatalogServer server = new CatalogServer(Collections.emptyMap());
        server.stop();
        store.putString("splash1_json", CatalogServer.catalog(3));
        MainActivity activity = start();
        assertEquals(3, shown(activity));
        // Gives the failed fetch time to finish and post its result, so the checks below run after
        // the failure, not before it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown(activity));
        assertEquals(CatalogServer.catalog(3), store.getString("splash1_json"));
    }
}
