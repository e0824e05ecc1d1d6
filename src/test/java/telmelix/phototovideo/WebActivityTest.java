/*
 * Checks the privacy policy screen: the page it loads, how its WebView client routes links, and
 * how it handles a load error and the back key.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsPolicyAndSendsNonHttpLinksOut() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(AppConfig.PRIVACY_POLICY, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning false lets the WebView load http and https pages itself, so no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.org/a"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/b"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other scheme goes out as an ACTION_VIEW intent, and the client reports the link as
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@example.org"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("mailto:privacy@example.org", out.getDataString());
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the client must still return true here rather than crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@example.org"));

        // The error description is shown to the user as a toast.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", AppConfig.PRIVACY_POLICY);
        assertEquals("host not found", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
