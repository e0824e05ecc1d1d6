/*
 * Starts the app's three main screens and fills a grid with promoted apps from the server catalog.
 * onCreate first shows the catalog stored under "splash1_json" in ConfigStore. It then fetches
 * "splash_1/<appId>" through ServerRequest on a worker thread, stores the answer and redraws the
 * grid on the UI thread. Create Video empties the static SelectImageGridActivity.selectedImageUris
 * before opening the picker grid, so each new video starts from no photos. Back goes to
 * BackActivity rather than closing the app outright.
 */
package telmelix.phototovideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telmelix.phototovideo.appstore.AppStoreSplaceAdapter;
import telmelix.phototovideo.gcm_notification.ConfigStore;

/**
 * The launcher screen: opens the three main screens and shows the first six promoted apps.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds the raw JSON of the last successful catalog fetch, which is read again on the next
     * launch.
     */
    private ConfigStore prefs;
    private GridView appGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ffmpeg writes into the video folder but does not create it.
        new File(AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER + "/"
                + AppConfig.VIDEO_FOLDER_NAME).mkdirs();

        ((Button) findViewById(R.id.btnCreateVideo)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared in place: MakeVideoActivity holds this same list object.
                SelectImageGridActivity.selectedImageUris.clear();
                startActivity(new Intent(MainActivity.this, SelectImageGridActivity.class));
            }
        });
        ((Button) findViewById(R.id.btnMyVideos)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, VideoGalleryActivity.class));
            }
        });
        ((Button) findViewById(R.id.btnPrivacyPolicy)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WebActivity.class));
            }
        });

        appGrid = (GridView) findViewById(R.id.gvSplashApps);
        // Must be set before fetchApps starts, because the worker thread writes through it.
        prefs = ConfigStore.getInstance(this);
        // The stored list shows at once (also offline); a successful fetch replaces it.
        showApps(prefs.getString("splash1_json"));
        // Runs after the cached list is shown, so a slow or failed request leaves that list on
        // screen.
        fetchApps();
    }

    /**
     * ServerRequest.request blocks its calling thread, hence the new Thread. Its callbacks run on
     * that worker, so all grid changes go through runOnUiThread. A failure is ignored, which keeps
     * the cached list.
     */
    private void fetchApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With empty params and GET, the address is SERVER_URL plus
                // "splash_1/telmelix.phototovideo" with no query string.
                ServerRequest.request("", "splash_1/" + AppConfig.appId, false, new ServerRequest.RequestCallback() {
                    @Override
                    public void onSuccess(int responseCode, final String response) {
                        // The response is stored as received, before it is parsed. If it is not
                        // valid JSON, showApps returns early on each launch until a later fetch
                        // replaces it.
                        prefs.putString("splash1_json", response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showApps(response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int responseCode, String response) {
                    }
                });
            }
        }).start();
    }

    // Shows the first six entries of the catalog's "data" array; ShareActivity shows the rest.
    private void showApps(String json) {
        // Covers the first launch, when nothing is cached yet: the grid stays empty.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        final ArrayList<String> links = new ArrayList<String>();
        ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            // Takes at most six entries; a catalog of 10 shows indices 0–5 and one of 3 shows all
            // three.
            for (int i = 0; i < data.length() && i < 6; i++) {
                JSONObject app = data.getJSONObject(i);
                names.add(app.getString("application_name"));
                links.add(app.getString("application_link"));
                // The icon field is a file name joined to the server's images path, so "a.png"
                // becomes SERVER_URL + "images/a.png".
                imageUrls.add(AppConfig.SERVER_URL + "images/" + app.getString("icon"));
            }
        } catch (JSONException e) {
            // Any missing key or malformed JSON drops the whole list, and the grid keeps its
            // previous adapter, because the lists are only handed over after the loop finishes.
            e.printStackTrace();
            return;
        }
        // The three lists are parallel, so a grid position indexes the same app in each.
        appGrid.setAdapter(new AppStoreSplaceAdapter(this, links, imageUrls, names));
        appGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The position matches the index in links because the adapter was built from
                    // these same lists in the same order.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
                } catch (ActivityNotFoundException e) {
                    // The link could not be opened because no installed app handles ACTION_VIEW
                    // for it.
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BackActivity.class));
        // finish keeps this screen from staying under BackActivity on the back stack.
        finish();
    }
}
