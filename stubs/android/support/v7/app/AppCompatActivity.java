// Stand-in for the support library's AppCompatActivity (appcompat-v7 is not served by Maven Central): a plain Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * The real class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
