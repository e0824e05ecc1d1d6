/*
 * Robolectric tests for the exit screen. They cover its three-tier promoted-app list, the six-hour
 * cache kept in ConfigStore, its Rate/No/Yes buttons and the two-press back rule. Tests that need
 * a catalog start a CatalogServer, which points AppConfig.SERVER_URL at itself, and then poll with
 * CatalogServer.await until the grids fill. The grid counts are read as one "top middle bottom"
 * string, so a split can be checked in a single assertion.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import telmelix.phototovideo.gcm_notification.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

    /**
     * The request path the server must answer. CatalogServer strips the leading slash, so a test
     * can compare this string with the paths it has logged.
     */
    private static final String PATH = "exit_4/" + AppConfig.appId;
    private final ConfigStore store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Leaves a loopback URL in place for tests that start no CatalogServer; a CatalogServer
        // built later overwrites it.
        AppConfig.SERVER_URL = "http://127.0.0.1:1/";
        // These lists are static, so they outlive each activity within the test JVM. Clearing them
        // keeps one test's apps from adding to the next test's counts.
        for (List<String> list : Arrays.asList(BackActivity.topLinks, BackActivity.topNames,
                BackActivity.topImageUrls, BackActivity.middleLinks, BackActivity.middleNames,
                BackActivity.middleImageUrls, BackActivity.bottomLinks, BackActivity.bottomNames,
                BackActivity.bottomImageUrls)) {
            list.clear();
        }
    }

    /**
     * Writes the cached catalog and its fetch time under the keys the screen reads. The time must
     * use the "dd-MM-yyyy HH:mm:ss" form that hoursAgo produces.
     */
    private void cache(String json, String time) {
        store.putString("exit_json", json);
        store.putString("time_of_get_app_EXIT", time);
    }

    /**
     * A negative argument gives a time in the future; for example, hoursAgo(-2) is two hours
     * ahead.
     */
    private static String hoursAgo(int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, -hours);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(time.getTime());
    }

    private static BackActivity start(Intent intent) {
        return Robolectric.buildActivity(BackActivity.class, intent).setup().get();
    }

    private static BackActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), BackActivity.class));
    }

    /**
     * A grid with no adapter shows as "-", so a grid that never got an adapter is told apart from
     * one with zero items.
     */
    private static String counts(BackActivity activity) {
        String result = "";
        for (int id : new int[] {R.id.gvAppList, R.id.gvAppList1, R.id.gvAppList2}) {
            GridView grid = activity.findViewById(id);
            result += (grid.getAdapter() == null ? "-" : grid.getAdapter().getCount()) + " ";
        }
        return result.trim();
    }

    /**
     * Clicks through the grid's own click path and returns the link that the started ACTION_VIEW
     * intent opens.
     */
    private static String tap(BackActivity activity, int gridId, int position) {
        ((GridView) activity.findViewById(gridId)).performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Under six hours old, the stored 14-app catalog is expected to split 6/4/4 with no fetch. So
     * bottom position 3 is app 6+4+3 = app13, and middle position 0 is app6.
     */
    @Test
    public void cacheUnderSixHoursShowsWithoutFetchAndStaleCacheFetches() throws Exception {
        CatalogServer server = new CatalogServer(Collections.singletonMap(PATH, CatalogServer.catalog(12)));
        try {
            cache(CatalogServer.catalog(14), hoursAgo(5));
            BackActivity fresh = start();
            assertEquals("6 4 4", counts(fresh));
            assertEquals("market://details?id=app1", tap(fresh, R.id.gvAppList, 1));
            assertEquals("market://details?id=app6", tap(fresh, R.id.gvAppList1, 0));
            assertEquals("market://details?id=app13", tap(fresh, R.id.gvAppList2, 3));
            // The icon request shows that images are still loaded from the server even when the
            // list comes from the cache.
            CatalogServer.await(() -> server.requests.contains("images/app13.png"));
            // A time that cannot be parsed is expected to count as fresh, and 8 apps are expected
            // to split 6/2/0.
            cache(CatalogServer.catalog(14), "not a date");
            assertEquals("6 4 4", counts(start()));
            cache(CatalogServer.catalog(8), hoursAgo(1));
            assertEquals("6 2 0", counts(start()));

            // At exactly six hours the cache is stale: one fetch of 12 apps is expected to give
            // 6/4/2 and to replace both the stored JSON and the stored time.
            cache(CatalogServer.catalog(14), hoursAgo(6));
            BackActivity stale = start();
            CatalogServer.await(() -> counts(stale).equals("6 4 2"));
            assertEquals(1, Collections.frequency(server.requests, PATH));
            assertEquals(CatalogServer.catalog(12), store.getString("exit_json"));
            Date fetched = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(store.getString("time_of_get_app_EXIT"));
            assertTrue(Math.abs(new Date().getTime() - fetched.getTime()) < Duration.ofMinutes(1).toMillis());
        } finally {
            server.stop();
        }
    }

    /**
     * A stored time two hours in the future, and the empty values that getString returns on a
     * first run, are each expected to trigger a fetch, two in all.
     */
    @Test
    public void storedTimeInFutureOrNoCacheFetches() throws Exception {
        CatalogServer server = new CatalogServer(Collections.singletonMap(PATH, CatalogServer.catalog(12)));
        try {
            cache(CatalogServer.catalog(14), hoursAgo(-2));
            BackActivity future = start();
            CatalogServer.await(() -> counts(future).equals("6 4 2"));
            cache("", "");
            BackActivity firstRun = start();
            CatalogServer.await(() -> counts(firstRun).equals("6 4 2"));
            assertEquals(2, Collections.frequency(server.requests, PATH));
        } finally {
            server.stop();
        }
    }

    /**
     * With no active network, even a seven-hour-old cache is expected to be shown as it is.
     */
    @Test
    public void offlineWithStaleCacheShowsStoredList() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        cache(CatalogServer.catalog(14), hoursAgo(7));
        assertEquals("6 4 4", counts(start()));
    }

    /**
     * Rate opens the rate URL and keeps the screen open. No starts MainActivity and finishes. Yes
     * finishes without starting anything.
     */
    @Test
    public void yesNoAndRateButtons() {
        BackActivity activity = start();
        activity.findViewById(R.id.btnRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(AppConfig.rateUrl), rate.getData());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        BackActivity other = start();
        other.findViewById(R.id.btnYes).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * The first press only shows the toast. After 2100 ms the two-second window has passed, so the
     * next press again only warns, and a third press inside the new window finishes. When opened
     * from a notification, the confirm panel is hidden and one press finishes.
     */
    @Test
    public void backNeedsSecondPressWithinTwoSecondsUnlessFromNotification() {
        BackActivity activity = start();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        BackActivity fromNotification = start(new Intent(RuntimeEnvironment.getApplication(), BackActivity.class)
                .putExtra("fromNotification", true));
        assertEquals(View.GONE, fromNotification.findViewById(R.id.llConfirmExit).getVisibility());
        fromNotification.onBackPressed();
        assertTrue(fromNotification.isFinishing());
    }
}
