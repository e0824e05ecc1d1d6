/*
 * Shows the privacy policy page at AppConfig.PRIVACY_POLICY in a WebView with JavaScript enabled.
 * Web links stay inside it, other link schemes go to outside apps, and any load error text appears
 * in a toast.
 */
package telmelix.phototovideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;

                // http and https links stay in the WebView. Any other scheme goes to an external
                // ACTION_VIEW activity, and returning true stops the WebView from loading it. A link
                // that no installed app handles is dropped.
                if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    override = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return override;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's own error description is shown as given, and the page stays as the
                // WebView left it.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl(AppConfig.PRIVACY_POLICY);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
