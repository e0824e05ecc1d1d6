/*
 * Shows an exit screen with a rate button, a Yes button that finishes the activity, a No button
 * that returns to MainActivity, and three grids of other apps built from a JSON list cached in
 * ConfigStore. onCreate wires the buttons and grids, then refreshAppLists uses the saved fetch
 * time to choose between showing the cache and calling fetchExitData. On success, fetchExitData
 * stores the response and the time, then calls refreshAppLists again. populateAppLists splits the
 * cached "data" array into top, middle and bottom slices held in static lists and attaches
 * adapters on the UI thread. It also sets click listeners that open the link at the clicked
 * position.
 */
package telmelix.phototovideo;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telmelix.phototovideo.appstore.AppStoreAdapter;
import telmelix.phototovideo.appstore.AppStoreOneAdapter;
import telmelix.phototovideo.appstore.AppStoreTwoAdapter;
import telmelix.phototovideo.gcm_notification.ConfigStore;
import telmelix.phototovideo.view.ExpandableGridView;

public class BackActivity extends AppCompatActivity
{
    /**
     * The grids must be found and stored before refreshAppLists runs, because populateAppLists can
     * run at once from the cache and sets adapters and listeners on them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = ConfigStore.getInstance(BackActivity.this);
        // With the "fromNotification" extra the confirm row is hidden, and onBackPressed checks
        // the same extra to let a single back press leave.
        if(getIntent().hasExtra("fromNotification"))
        {
            findViewById(R.id.llConfirmExit).setVisibility(View.GONE);
        }
        yesButton = (TextView)findViewById(R.id.btnYes);
        noButton = (TextView)findViewById(R.id.btnNo);
        rateButton = (TextView)findViewById(R.id.btnRate);
        // The two flags start the rate URI in a new task and clear that task; when no app can
        // handle the URI, the ActivityNotFoundException is caught and a toast is shown instead.
        rateButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(AppConfig.rateUrl);
                Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
                adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(adIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }}
        });
        yesButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // No starts MainActivity and then finishes this activity, so this screen is not left on
        // the back stack behind it.
        noButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackActivity.this, MainActivity.class);
                startActivity(intent);
                BackActivity.this.finish();
            }
        });
        topGrid = (ExpandableGridView) findViewById(R.id.gvAppList);
        topGrid.setExpanded(true);
        middleGrid = (ExpandableGridView) findViewById(R.id.gvAppList1);
        middleGrid.setExpanded(true);
        bottomGrid = (ExpandableGridView) findViewById(R.id.gvAppList2);
        bottomGrid.setExpanded(true);
        refreshAppLists();
    }

    // Uses the cached list if it is less than 6 hours old, otherwise fetches a new one when online.
    private void refreshAppLists() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = dateFormat.format(c.getTime());
        String fetchTime = prefs.getString("time_of_get_app_EXIT");
        try
        {
            Date d1 = dateFormat.parse(formattedDate);
            Date d2 = dateFormat.parse(fetchTime);
            // Both times use the same pattern, and the age is whole hours by integer division:
            // with the time saved at 10:00:00, 15:59:59 gives 5 and keeps the cache, while
            // 16:00:00 gives 6 and fetches if online.
            hoursSinceExit = (int) ((d1.getTime() - d2.getTime()) / 3600000);

        } catch (Exception e)
        {
            // Any parse failure, such as a stored value in another format, sets the age to 0 and
            // so leads to populateAppLists, which calls fetchExitData when the cache is empty.
            e.printStackTrace();
            hoursSinceExit = 0;
        }
        // A negative age, as when the device clock is set back, is treated as stale like an age of
        // 6 or more.
        if (hoursSinceExit >= 0 && hoursSinceExit < 6)
        {
            populateAppLists();
        } else
        {
            if (isNetworkAvailable())
            {
                fetchExitData();
            } else
            {
                // Offline with a stale cache, the old list is still shown rather than nothing.
                populateAppLists();
            }
        }
    }

    private void fetchExitData()
    {
        // The request is started on a new thread so the network call stays off the UI thread;
        // because populateAppLists can be reached from these callbacks, it posts its setAdapter
        // calls with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ServerRequest.request("", "exit_4/" + AppConfig.appId, false, new ServerRequest.RequestCallback()
                {
                    @Override
                    public void onFailure(int responseCode, String response) {
                        // A stale cache is still shown when the server cannot be reached. The flag
                        // stops an empty cached list from starting another fetch.
                        exitFetched = true;
                        if (!TextUtils.isEmpty(prefs.getString("exit_json"))) {
                            populateAppLists();
                        }
                    }
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        exitFetched = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responseCode);
                        // The response and the time are saved before refreshAppLists, so the age
                        // computed there is 0 and the second pass reads the new cache instead of
                        // fetching again.
                        prefs.putString("exit_json", response);
                        saveFetchTime();
                        refreshAppLists();
                    }
                });
            }
        }).start();
    }

    /**
     * A network that is still connecting counts as available, so a fetch can start before the
     * connection is fully up.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Rebuilds the nine static lists from the cached JSON, which must hold a "data" array of
     * objects, each with application_name, application_link and icon. A missing key throws
     * JSONException, which is printed and leaves the lists partly filled with no new adapters set.
     */
    private void populateAppLists()
    {
        // The limits are cumulative indexes, not sizes: with 15 entries top gets 0-5, middle 6-9
        // and bottom 10-14; with 8 entries top gets 0-5, middle 6-7 and bottom none, because its
        // loop starts at 10.
        int limitTop = 6;
        int limitMiddle = 10;
        String exitData = prefs.getString("exit_json");
        if (!TextUtils.isEmpty(exitData))
        {
            try
            {
                JSONObject json = new JSONObject(exitData);
                JSONArray jArray = json.getJSONArray("data");
                if (jArray.length() > 0)
                {
                    topImageUrls.clear();
                    topNames.clear();
                    topLinks.clear();
                    middleImageUrls.clear();
                    middleNames.clear();
                    middleLinks.clear();
                    bottomImageUrls.clear();
                    bottomNames.clear();
                    bottomLinks.clear();
                    // The top and middle loops stop at their limits, or earlier at jArray.length(),
                    // so a short list fills the first grids and leaves the later ones empty.
                    for (int i = 0; i < Math.min(limitTop, jArray.length()); i++)
                    {
                        JSONObject oneTop = jArray.getJSONObject(i);
                        String name = oneTop.getString("application_name");
                        String link = oneTop.getString("application_link");
                        String icon = oneTop.getString("icon");
                        System.out.println("photo_name -" + name);
                        System.out.println("photo_link -" + link);
                        System.out.println("photo_icon -" + icon);
                        // The icon field holds a file name, which is turned into a URL under the
                        // server's images folder.
                        topImageUrls.add(AppConfig.SERVER_URL + "images/" + icon);
                        topNames.add(name);
                        topLinks.add(link);
                    }
                    for (int i = limitTop; i < Math.min(limitMiddle, jArray.length()); i++)
                    {
                        JSONObject oneMiddle = jArray.getJSONObject(i);
                        String name = oneMiddle.getString("application_name");
                        String link = oneMiddle.getString("application_link");
                        String icon = oneMiddle.getString("icon");
                        System.out.println("photo_name -" + name);
                        System.out.println("photo_link -" + link);
                        System.out.println("photo_icon -" + icon);
                        middleImageUrls.add(AppConfig.SERVER_URL + "images/" + icon);
                        middleNames.add(name);
                        middleLinks.add(link);
                    }
                    for (int i = limitMiddle; i < jArray.length(); i++)
                    {
                        JSONObject oneBottom = jArray.getJSONObject(i);
                        String name = oneBottom.getString("application_name");
                        String link = oneBottom.getString("application_link");
                        String icon = oneBottom.getString("icon");
                        System.out.println("photo_name -" + name);
                        System.out.println("photo_link -" + link);
                        System.out.println("photo_icon -" + icon);
                        bottomImageUrls.add(AppConfig.SERVER_URL + "images/" + icon);
                        bottomNames.add(name);
                        bottomLinks.add(link);
                    }

                    // The adapters are given the same lists the click listeners later index by
                    // position, so a grid position and a list index refer to the same app.
                    // setAdapter is posted to the UI thread because this method can run on the
                    // request thread.
                    AppStoreAdapter topAdapter = new AppStoreAdapter(BackActivity.this, topLinks,
                            topImageUrls, topNames);
                    BackActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            topGrid.setAdapter(topAdapter);
                        }
                    });
                    AppStoreOneAdapter middleAdapter = new AppStoreOneAdapter(BackActivity.this, middleLinks,
                            middleImageUrls, middleNames);
                    BackActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            middleGrid.setAdapter(middleAdapter);
                        }
                    });
                    AppStoreTwoAdapter bottomAdapter = new AppStoreTwoAdapter(BackActivity.this, bottomLinks,
                            bottomImageUrls, bottomNames);
                    BackActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            bottomGrid.setAdapter(bottomAdapter);
                        }
                    });
                } else
                {
                    // Fetches only if no fetch has been answered in this activity yet. This stops a
                    // loop when the server keeps returning an empty list or failing.
                    if (!exitFetched)
                    {
                        fetchExitData();
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }else{
            // An empty cache fetches without checking exitFetched; onFailure only calls
            // populateAppLists again when the cache has text, so a failed fetch from here does not
            // repeat.
            fetchExitData();
        }
        // The listeners are set on every call, even when nothing was loaded, and read the static
        // lists at click time, so they follow the latest rebuild.
        topGrid.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Uri uri = Uri.parse(topLinks.get(position));
                Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(adIntent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(
                            BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        middleGrid.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Uri uri = Uri.parse(middleLinks.get(position));
                Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(adIntent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(
                            BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        bottomGrid.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Uri uri = Uri.parse(bottomLinks.get(position));
                Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(adIntent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(
                            BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores the current time in the same pattern that refreshAppLists parses; if one pattern
     * changes without the other, every parse fails and the age falls back to 0.
     */
    void saveFetchTime()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = dateFormat.format(c.getTime());
        prefs.putString("time_of_get_app_EXIT", formattedDate);
    }

    /**
     * Outside a notification launch, the first back press only sets backPressedOnce and shows a
     * toast. A second press within 2000 ms exits, and after that delay the Handler clears the flag
     * so a later press must be doubled again.
     */
    @Override
    public void onBackPressed()
    {
        if(!getIntent().hasExtra("fromNotification"))
        {
            if (backPressedOnce)
            {
                super.onBackPressed();
            } else
            {
                backPressedOnce = true;
                Toast.makeText(BackActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }else
        {
            super.onBackPressed();
        }
    }

    private ConfigStore prefs;
    TextView yesButton, noButton;
    private TextView rateButton;
    /**
     * The nine lists are static, so they are shared by all instances and outlive this activity.
     * populateAppLists clears them before each rebuild, and within one slice, index i in its
     * ImageUrls, Names and Links lists describes the same app.
     */
    public static ArrayList<String> topImageUrls = new ArrayList<String>();
    public static ArrayList<String> topLinks = new ArrayList<String>();
    public static ArrayList<String> topNames = new ArrayList<String>();
    public static ArrayList<String> middleImageUrls = new ArrayList<String>();
    public static ArrayList<String> middleLinks = new ArrayList<String>();
    public static ArrayList<String> middleNames = new ArrayList<String>();
    public static ArrayList<String> bottomImageUrls = new ArrayList<String>();
    public static ArrayList<String> bottomLinks = new ArrayList<String>();
    public static ArrayList<String> bottomNames = new ArrayList<String>();
    ExpandableGridView topGrid;
    ExpandableGridView middleGrid;
    ExpandableGridView bottomGrid;
    /**
     * Set by both fetch callbacks, so an empty cached array does not start another fetch after one
     * has been answered in this activity.
     */
    private boolean exitFetched = false;
    boolean backPressedOnce = false;
    /**
     * Whole hours since the saved fetch time, set by refreshAppLists each time it runs, and 0 when
     * the stored time can't be parsed.
     */
    private int hoursSinceExit;
}
