/*
 * Shows the video just made, whose path it reads from MakeVideoActivity.videoPath, playing it in a
 * VideoView with a MediaController and offering buttons that send that file through ACTION_SEND
 * intents, either to one package or through a chooser. onCreate binds the views, then loadAppList
 * fills up to four promoted-app slots from a JSON string kept in ConfigStore. The names, icon URLs
 * and links are kept in three parallel lists that the slot click listeners read by index. One
 * interstitial ad is loaded on create, reloaded each time it is closed, and shown only when the
 * user leaves for the video gallery.
 */
package telmelix.phototovideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telmelix.phototovideo.gcm_notification.ConfigStore;

public class ShareActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    /**
     * Created and first loaded in onCreate; showAd shows it only after it has finished loading,
     * and onAdClosed loads the next one.
     */
    private InterstitialAd interstitialAd;
    private VideoView videoView;
    private ImageView whatsappButton, bluetoothButton,
            facebookButton, shareMoreButton, backButton;
    private TextView pathText, app1Name, app2Name, app3Name, app4Name,
            free1Text, free2Text, free3Text, free4Text;
    private ImageView creationButton, app1Icon, app2Icon, app3Icon, app4Icon;

    /**
     * Copied from the static MakeVideoActivity.videoPath in initViews; pathText and onClick read
     * the static field again rather than this copy.
     */
    private String videoPath;
    /**
     * Filled in step with appNames and appLinks: index i of all three lists comes from the same
     * JSON entry, and slot n on screen uses index n-1 of each.
     */
    private ArrayList<String> iconUrls = new ArrayList<>();
    private ArrayList<String> appNames = new ArrayList<>();
    private ArrayList<String> appLinks = new ArrayList<>();

    private ConfigStore configStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        // Must be set before initViews, because loadAppList at the end of initViews reads the app
        // list JSON from it.
        configStore = ConfigStore.getInstance(this);

        iconUrls.clear();
        appNames.clear();
        appLinks.clear();

        // videoView is only assigned inside initViews, so the error listener below has to be
        // attached after this call.
        initViews();

        // The message is shown only when the phone cannot play the video; returning false keeps
        // the player's own error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(ShareActivity.this,
                        "Sorry...! Your Phone Is Not Suppoting This Animation", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // The ad object must exist before loadAd, which calls loadAd on this field directly.
        interstitialAd = createInterstitialAd();
        loadAd();
    }

    /**
     * Binds every view and click listener and starts playback of the video file. It ends with
     * loadAppList, which needs the four slot icons and names bound above it.
     */
    private void initViews() {

        videoView = (VideoView) findViewById(R.id.vvVideoView);
        videoPath = MakeVideoActivity.videoPath;

        Uri video = Uri.parse(videoPath);
        videoView.setVideoURI(video);

        videoView.start();

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        videoView.start();

        whatsappButton = (ImageView) findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);

        bluetoothButton = (ImageView) findViewById(R.id.iv_Bluetooth);
        bluetoothButton.setOnClickListener(this);

        facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);

        shareMoreButton = (ImageView) findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);

        pathText = (TextView) findViewById(R.id.ic_path);
        pathText.setText(MakeVideoActivity.videoPath);

        creationButton = (ImageView) findViewById(R.id.cration);
        Animation zoomAnim = AnimationUtils.loadAnimation(this, R.anim.zoominout);
        creationButton.startAnimation(zoomAnim);
        creationButton.setOnClickListener(this);

        app1Icon = (ImageView) findViewById(R.id.app1);
        app2Icon = (ImageView) findViewById(R.id.app2);
        app3Icon = (ImageView) findViewById(R.id.app3);
        app4Icon = (ImageView) findViewById(R.id.app4);

        app1Name = (TextView) findViewById(R.id.appname1);
        app2Name = (TextView) findViewById(R.id.appname2);
        app3Name = (TextView) findViewById(R.id.appname3);
        app4Name = (TextView) findViewById(R.id.appname4);

        // One Animation object drives all four labels, so they blink in step.
        Animation blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        free1Text = (TextView) findViewById(R.id.free1);
        free1Text.startAnimation(blinkAnim);
        free2Text = (TextView) findViewById(R.id.free2);
        free2Text.startAnimation(blinkAnim);
        free3Text = (TextView) findViewById(R.id.free3);
        free3Text.startAnimation(blinkAnim);
        free4Text = (TextView) findViewById(R.id.free4);
        free4Text.startAnimation(blinkAnim);

        loadAppList();
    }

    /**
     * Reads the JSON stored under splash1_json, expected as an object whose data array holds
     * entries with application_name, application_link and icon, and fills the four slots from it.
     * A null or empty string, or an empty data array, makes the whole ll_apps row INVISIBLE, which
     * keeps its space in the layout. A missing key throws JSONException, which is only printed:
     * the slots keep their layout defaults and any entries read so far stay in the lists.
     */
    private void loadAppList() {
        String jsonString = configStore.getString("splash1_json");

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray.length() > 0) {
                    // Emptied again so the lists hold only this parse's entries and the index
                    // pairing across the three lists holds.
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();

                    // Entries 0 to 5 are skipped. For example, a data array of 8 entries adds
                    // entries 6 and 7, so slots 1 and 2 are filled and slots 3 and 4 become GONE;
                    // an array of 1 to 6 entries leaves all four slots GONE while the row itself
                    // stays visible.
                    for (int i = 6; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.getString("application_name");
                        String link = object.getString("application_link");
                        String icon = object.getString("icon");

                        System.out.println("photo_name -" + name);
                        System.out.println("photo_link -" + link);
                        System.out.println("photo_icon -" + icon);

                        // The icon value is a file name appended to the server base, so icon a.png
                        // gives AppConfig.SERVER_URL followed by images/a.png.
                        iconUrls.add(AppConfig.SERVER_URL + "images/" + icon);
                        appNames.add(name);
                        appLinks.add(link);
                    }

                    // Like the other slots, slot 1 is hidden when no entry remains after index 6.
                    if (iconUrls.size() >= 1) {
                        // Glide loads the image asynchronously into the ImageView and shows the
                        // launcher icon until it arrives or if it fails.
                        Glide.with(this)
                                .load(iconUrls.get(0))
                                .placeholder(R.mipmap.ic_launcher)
                                .into(app1Icon);
                        app1Name.setText(appNames.get(0));
                        // Marking the label selected is what lets a TextView with marquee
                        // ellipsizing scroll a long name.
                        app1Name.setSelected(true);
                    } else {
                        app1Icon.setVisibility(View.GONE);
                        app1Name.setVisibility(View.GONE);
                    }

                    // Each later slot needs one more entry than the one before: slot 2 needs two,
                    // slot 3 three, slot 4 four, so any hidden slots are always the last ones.
                    if (iconUrls.size() >= 2) {
                        Glide.with(this)
                                .load(iconUrls.get(1))
                                .placeholder(R.mipmap.ic_launcher)
                                .into(app2Icon);
                        app2Name.setText(appNames.get(1));
                        app2Name.setSelected(true);
                    } else {
                        app2Icon.setVisibility(View.GONE);
                        app2Name.setVisibility(View.GONE);
                    }

                    if (iconUrls.size() >= 3) {
                        Glide.with(this)
                                .load(iconUrls.get(2))
                                .placeholder(R.mipmap.ic_launcher)
                                .into(app3Icon);
                        app3Name.setText(appNames.get(2));
                        app3Name.setSelected(true);
                    } else {
                        app3Icon.setVisibility(View.GONE);
                        app3Name.setVisibility(View.GONE);
                    }

                    if (iconUrls.size() >= 4) {
                        Glide.with(this)
                                .load(iconUrls.get(3))
                                .placeholder(R.mipmap.ic_launcher)
                                .into(app4Icon);
                        app4Name.setText(appNames.get(3));
                        app4Name.setSelected(true);
                    } else {
                        app4Icon.setVisibility(View.GONE);
                        app4Name.setVisibility(View.GONE);
                    }

                    //event for all four Icon
                    app1Icon.setOnClickListener(new View.OnClickListener() {

                        // Reads appLinks.get(0) when tapped; with an empty list the slot is GONE.
                        @Override
                        public void onClick(View arg0) {
                            // Opens the stored link with ACTION_VIEW in whatever app handles its
                            // scheme; if none does, startActivity throws ActivityNotFoundException
                            // and the toast is shown instead.
                            Uri uri = Uri.parse(appLinks.get(0));
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ShareActivity.this, "You don't have Google Play installed",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    app2Icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Index 1 exists whenever this icon can be tapped, since the size
                            // check above hides it when fewer than two entries were read.
                            Uri uri = Uri.parse(appLinks.get(1));
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ShareActivity.this, "You don't have Google Play installed",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    app3Icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Index 2 is backed by the size check that hides this slot below three
                            // entries.
                            Uri uri = Uri.parse(appLinks.get(2));
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ShareActivity.this, "You don't have Google Play installed",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    app4Icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Uri uri = Uri.parse(appLinks.get(3));
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ShareActivity.this, "You don't have Google Play installed",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    // A data array that is present but empty hides the row just as a missing JSON
                    // string does.
                    findViewById(R.id.ll_apps).setVisibility(View.INVISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            findViewById(R.id.ll_apps).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared handler for the back, creation and share buttons. The share intent is built first for
     * every click, including back, and only the three package-targeted cases use it; it carries
     * the video as a file Uri in EXTRA_STREAM plus a text line with the app name and creator.
     */
    @Override
    public void onClick(View v) {

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.APP_NAME + " "
                + "Created By : " + AppConfig.APP_CREATED);
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(MakeVideoActivity.videoPath)));

        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.cration:
                // The gallery starts as a new task with the current task cleared, then the
                // interstitial, if loaded, is shown over it and this activity finishes.
                Intent intent = new Intent(this, VideoGalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                showAd();
                finish();
                break;

            case R.id.iv_whatsapp:
                try {
                    // setPackage limits the intent to that one package; when it is not installed,
                    // startActivity throws ActivityNotFoundException, which the broad catch turns
                    // into a toast.
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_facebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Bluetooth:
                try {
                    shareIntent.setPackage("com.android.bluetooth");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Bluetooth doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_Share_More:
                // A separate intent with no package set, wrapped in a chooser so the user picks
                // the receiving app.
                final Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("video/*");
                intentShareFile.putExtra(Intent.EXTRA_TEXT, AppConfig.APP_NAME + " " + "Create By : " + AppConfig.APP_CREATED);
                intentShareFile.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(MakeVideoActivity.videoPath)));

                startActivity(Intent.createChooser(intentShareFile,
                        "Share Image using"));
                break;
        }
    }

    /**
     * Builds the interstitial with the ad unit id from the string resource. Only onAdClosed acts,
     * reloading so that a later showAd has a fresh ad; the loaded and opened callbacks do nothing.
     */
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
     * Skipped silently when no ad has finished loading, so leaving for the gallery goes ahead
     * either way.
     */
    private void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
