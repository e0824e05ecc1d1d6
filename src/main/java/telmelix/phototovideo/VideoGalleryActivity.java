/*
 * Lists the mp4 videos in the app's video folder and shows them in a grid, where tapping one opens
 * it with ACTION_VIEW in another app. onCreate starts LoadVideosTask, which shows a spinner, scans
 * the folder through MediaUtils.listMediaFiles on a background thread, then fills the grid or
 * shows a no-video text on the main thread. A banner ad loads only when a network is connected or
 * connecting, and an interstitial is loaded and reloaded after each close.
 */
package telmelix.phototovideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import telmelix.phototovideo.effects.VideoGalleryAdapter;

public class VideoGalleryActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private GridView videoGrid;
    private ImageView backButton;
    TextView noVideoText;
    /**
     * Replaced wholesale by the background scan. The adapter and the click listener both read this
     * list, so grid position n maps to videoPaths.get(n).
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    VideoGalleryAdapter videoAdapter;
    private LoadVideosTask loadVideosTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        interstitialAd = createInterstitialAd();
        loadAd();

        noVideoText = (TextView) findViewById(R.id.novideotext);
        videoGrid = (GridView) findViewById(R.id.lstList);

        backButton = (ImageView) findViewById(R.id.fback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // execute runs onPreExecute on this thread before returning, so the task's progressDialog
        // exists by the time onDestroy dismisses it.
        loadVideosTask = new LoadVideosTask();
        loadVideosTask.execute();
        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan still running would otherwise leave its dialog on a window that is gone.
        loadVideosTask.progressDialog.dismiss();
    }

    private void loadBannerAd() {
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        if (isOnline()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
     * and true while one is connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    private InterstitialAd createInterstitialAd() {
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        return interstitial;
    }

    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Its String type parameters carry nothing: doInBackground returns null and no progress is
     * published.
     */
    private class LoadVideosTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    VideoGalleryActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            videoPaths.clear();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Paths come back sorted as strings in reverse, which compares digits character by
            // character: a9.mp4 comes before a10.mp4 because 9 is greater than 1.
            videoPaths = MediaUtils.listMediaFiles(
                    new File(AppConfig.Environment_DIRECTORY +"/"
                            + AppConfig.APP_FOLDER + "/"
                            + AppConfig.VIDEO_FOLDER_NAME + "/"
                    ), "video");

            try {
                // Holds the worker thread half a second after the scan, so the spinner stays up at
                // least that long even for an empty folder; an interrupt just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            showResults(msg);
        }

        /**
         * Runs on the main thread from onPostExecute. It dismisses the spinner, then either shows
         * the no-video text with the grid INVISIBLE, or binds a new adapter over videoPaths.
         */
        protected void showResults(String msg) {
            super.onPostExecute(msg);
            progressDialog.dismiss();

            if(videoPaths.size()==0){
                VideoGalleryActivity.this.noVideoText.setVisibility(View.VISIBLE);
                VideoGalleryActivity.this.videoGrid.setVisibility(View.INVISIBLE);
            } else {
                VideoGalleryActivity.this.noVideoText.setVisibility(View.GONE);
                videoAdapter = new VideoGalleryAdapter(
                        VideoGalleryActivity.this, videoPaths);
                videoGrid.setAdapter(videoAdapter);
            }

            // Set in both branches; with an empty list the grid has no items, so it never fires.
            videoGrid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parentView,
                                                View childView, int position, long id) {
                            Intent i = new Intent();
                            i.setAction(android.content.Intent.ACTION_VIEW);
                            File file = new File(videoPaths
                                    .get(position));

                            i.setDataAndType(Uri.fromFile(file), "video/*");
                            startActivity(i);
                        }
                    });
        }
    }
}
