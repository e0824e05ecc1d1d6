/*
 * Runs the photo-to-video editing screen. It previews the photos chosen in SelectImageGridActivity
 * as a timed slideshow and lets the user attach an audio track, a frame overlay, a filter overlay,
 * and image or text stickers. It then renders each photo with those layers into numbered images
 * that MediaUtils turns into a video file. The photo list is shared through the static
 * selectedImageUris, the chosen track through the static audioPath, and the slideshow position
 * through SlideshowState.savedImageIndex. Frame and filter choices only set a flag and an index,
 * and stickers are added as views to stickerContainer; VideoCreatorTask reads all of these when
 * the forward button starts it. A picked track's path is stored and RingEditActivity is opened,
 * and on the next resume loadPendingRingtone loads the file named by RingtoneHolder.ringtoneName
 * into a new MediaPlayer.
 */
package telmelix.phototovideo;

import android.Manifest;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import telmelix.phototovideo.RingtoneCutter.RingEditActivity;
import telmelix.phototovideo.RingtoneCutter.RingtoneHolder;
import telmelix.phototovideo.TextStickerDemo.TextDemoActivity;
import telmelix.phototovideo.TextStickerDemo.StickerAdapter;
import telmelix.phototovideo.TextStickerDemo.StickerView;
import telmelix.phototovideo.TextStickerDemo.listener.StickerActionListener;
import telmelix.phototovideo.effects.EffectItem;
import telmelix.phototovideo.effects.FilterAdapter;
import telmelix.phototovideo.effects.FlagAdapter;
import telmelix.phototovideo.view.HorizontalListView;

/**
 * The activity itself handles clicks for most toolbar and sticker-category buttons and listens to
 * the seconds-per-photo seek bar. The audio play button, forward button, list items, sticker views
 * and animation buttons get their own anonymous listeners.
 */
public class MakeVideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView previewImage;
    private ImageView playButton;
    /**
     * Holds the background thread that advances the slideshow. startSlideshow interrupts the
     * previous thread before replacing it, so an older loop ends instead of moving the same index.
     */
    private Thread slideshowThread;

    private ImageView musicButton;
    private Button addAudioButton;
    private LinearLayout musicPlayerPanel, musicBar, musicSeekPanel;
    /**
     * Created only in loadAudio and released when the track is removed or the activity is
     * destroyed. Most handlers that touch it wrap the call in a try block, so without a loaded
     * track those calls do nothing.
     */
    private MediaPlayer audioPlayer;
    private SeekBar audioSeekBar;
    private SeekBar audioSeekBarTwo;
    private TextView audioTitleText;
    private TextView durationText;

    private ImageView playAudioButton;
    /**
     * Runs the once-per-second audio progress updates on the main thread; onDestroy removes every
     * callback still queued on it.
     */
    private final Handler uiHandler = new Handler();
    private Runnable progressRunnable;
    /**
     * Request code that onActivityResult matches to recognise a result from the audio picker
     * started in pickAudioFile.
     */
    private int audioPickRequestCode = 1;
    /**
     * Set by VideoCreatorTask to the path of the video it just encoded.
     */
    public static String videoPath;
    /**
     * A non-null value means a track is attached. The Add Audio button removes the track when this
     * is set and starts picking when it is null. It is cleared on removal, on a failed load, after
     * the success dialog appears, and in onDestroy.
     */
    public static String audioPath;
    /**
     * onCreate points this at SelectImageGridActivity's list, so both names reach the same object
     * until onActivityResult replaces it with the list from a request-code-13 result.
     */
    public static ArrayList<Uri> selectedImageUris = new ArrayList<Uri>();
    /**
     * Both values are in milliseconds, as returned by MediaPlayer.
     */
    private int audioDuration, audioPosition;
    private ImageView timeButton;
    private LinearLayout slidePanel;
    private ImageView animButton;
    private ArrayList<EffectItem> frameItems, filterItems;
    /**
     * Position in frameItems of the chosen frame; the render reads it only when hasFrame is true.
     */
    private int selectedFrameIndex;
    /**
     * Set when a frame list item is tapped, including the first item, so choosing it still makes
     * the render composite that item's overlay.
     */
    private boolean hasFrame;
    /**
     * Set when a filter list item is tapped; like hasFrame, it is never cleared again on this
     * screen.
     */
    private boolean hasFilter;
    /**
     * Set whenever a sticker or text sticker view is added. It makes the render draw the whole
     * stickerContainer over every photo.
     */
    private boolean hasSticker;
    private int selectedStickerIndex;
    private int selectedFilterIndex;
    private LinearLayout animPanel;
    private ImageView forwardButton;
    private ImageView themeButton;
    private LinearLayout framePanel;
    private HorizontalScrollView animScroll;
    private HorizontalListView frameList;
    private ImageView currentFrameImage;
    private ImageView backButton;

    private ImageView stickerButton;
    private ImageView textButton;
    /**
     * Drawable resource id of the sticker most recently picked from a grid.
     */
    private Integer selectedStickerRes;
    private HorizontalScrollView stickerScroll;

    private StickerView currentSticker;
    /**
     * Id given to the most recently added sticker view, also stored in stickerViewIds.
     */
    private int stickerId;
    /**
     * Ids of every sticker view added to stickerContainer, in the order they were added.
     * hideStickerControls looks each one up to hide its controls.
     */
    ArrayList<Integer> stickerViewIds = new ArrayList<Integer>();
    private FrameLayout stickerContainer;
    private FrameLayout frameLayout;
    /**
     * Request code for TextDemoActivity; a RESULT_OK reply with this code adds a text sticker.
     */
    public static int textRequestCode = 100;
    private LinearLayout headerPanel;
    private LinearLayout stickerGridPanel;
    private LinearLayout stickerMainPanel;
    private ImageView stickerType01Button;
    private ImageView stickerType02Button;
    private ImageView stickerType03Button;
    private ImageView stickerType04Button;
    /**
     * Twelve preview-animation buttons, bound in findAnimationViews and given listeners each time
     * the animation panel opens.
     */
    ImageView fadeInButton, fadeOutButton, blinkButton, zoomInButton, zoomOutButton, rotateButton,
            moveButton, slideUpButton, slideDownButton, bounceButton, sequentialButton, togetherButton;
    private GridView stickerGrid;
    private ImageView stickerType05Button;
    private ImageView stickerType06Button;
    private ImageView stickerType07Button;
    private ImageView stickerType08Button;
    private ImageView stickerBackButton;
    private StickerAdapter stickerAdapter;
    private ImageView filterButton;
    private LinearLayout filterPanel;
    private HorizontalListView filterList;
    private ImageView filterPreview;
    /**
     * Progress dialog shown while VideoCreatorTask renders; onDestroy cancels it if it is still
     * showing.
     */
    SweetAlertDialog progressDialog;
    private InterstitialAd interstitialAd;

    private TextView secPerPicText;
    private TextView secTotalText;
    private SeekBar timeSeekBar;
    /**
     * Counts taps on the main play button. An odd count after a tap starts the slideshow and an
     * even count stops it. The slideshow loop decrements it when the last photo is shown, so the
     * next tap is odd again and restarts playback.
     */
    int playClickCount = 0;
    /**
     * Written on the main thread and read as the loop condition by the slideshow thread. Setting
     * it false lets the loop end after its current sleep.
     */
    private boolean slideshowRunning = true;
    /**
     * Index into imageUris of the photo currently shown; startSlideshow reloads it from
     * SlideshowState.savedImageIndex.
     */
    private int currentImageIndex;
    /**
     * This refers to the same list object as SelectImageGridActivity.selectedImageUris, not a copy;
     * the slideshow reads images through it.
     */
    ArrayList<Uri> imageUris = SelectImageGridActivity.selectedImageUris;
    /**
     * Used by VideoCreatorTask to reach resources from its background thread.
     */
    final Context activityContext = this;
    /**
     * Despite its name, a tap on the sticker button opens the category grid only when this is
     * true, and then sets it to false. The text button sets it to true so the next sticker tap
     * opens the grid.
     */
    public boolean stickerPanelOpen = false;


    /**
     * Passed to every StickerView so that an action reported by a sticker hides the resize
     * controls of all stickers.
     */
    private StickerActionListener stickerListener = new StickerActionListener() {
        @Override
        public void onAction() {
            hideStickerControls();
        }
    };


    /**
     * Builds the screen from the shared photo list, which must hold at least one photo. The
     * slide-time panel starts visible and all overlay flags start false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_video);
        selectedImageUris = SelectImageGridActivity.selectedImageUris;
        findViews();
        // get(0) throws on an empty list, so this screen must be opened only after at least one
        // photo is selected.
        previewImage.setImageURI(selectedImageUris.get(0));
        hasFrame = false;
        hasSticker = false;
        hasFilter = false;
        findAnimationViews();
        // findViews hides this panel, and onCreate shows it again so the seconds-per-photo
        // controls are the first panel shown.
        slidePanel.setVisibility(View.VISIBLE);
        // secondsPerImage starts at 1. For example, with five photos the labels read 1 and 5.
        secPerPicText.setText("" + secondsPerImage);
        secTotalText.setText("" + secondsPerImage * (selectedImageUris.size()));
    }

    /**
     * Only binds the animation buttons. Their listeners are attached later by
     * setupAnimationButtons when the animation panel opens.
     */
    private void findAnimationViews() {
        fadeInButton = (ImageView) findViewById(R.id.btnFadeIn);
        fadeOutButton = (ImageView) findViewById(R.id.btnFadeOut);
        blinkButton = (ImageView) findViewById(R.id.btnBlink);
        zoomInButton = (ImageView) findViewById(R.id.btnZoomIn);
        zoomOutButton = (ImageView) findViewById(R.id.btnZoomOut);
        rotateButton = (ImageView) findViewById(R.id.btnRotate);
        moveButton = (ImageView) findViewById(R.id.btnMove);
        slideUpButton = (ImageView) findViewById(R.id.btnSlideUp);
        slideDownButton = (ImageView) findViewById(R.id.btnSlideDown);
        bounceButton = (ImageView) findViewById(R.id.btnBounce);
        sequentialButton = (ImageView) findViewById(R.id.btnSequential);
        togetherButton = (ImageView) findViewById(R.id.btnTogether);
    }

    /**
     * Binds the toolbar, panels and sticker controls and registers click listeners. The audio seek
     * bars, title and duration views are bound later in loadAudio.
     */
    private void findViews() {
        previewImage = (ImageView) findViewById(R.id.imgPreview);
        playButton = (ImageView) findViewById(R.id.imgPlay);
        playButton.setOnClickListener(this);
        musicButton = (ImageView) findViewById(R.id.imgMusic);
        musicButton.setOnClickListener(this);
        addAudioButton = (Button) findViewById(R.id.btnAddAudio);
        addAudioButton.setOnClickListener(this);

        musicPlayerPanel = (LinearLayout) findViewById(R.id.llMusicPlayer);
        musicBar = (LinearLayout) findViewById(R.id.musicbar);
        musicBar = (LinearLayout) findViewById(R.id.musicbar);
        musicSeekPanel = (LinearLayout) findViewById(R.id.music_seek_bar);

        playAudioButton = (ImageView) findViewById(R.id.imgPlayAudio);
        // Plays or pauses the loaded track and the slideshow together. It calls audioPlayer
        // without a guard, so it expects loadAudio to have created the player.
        playAudioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (audioPlayer.isPlaying()) {
                    // Stops the slideshow loop along with the audio so that photos and music stay
                    // in step.
                    slideshowRunning = false;
                    playAudioButton.setImageResource(R.drawable.play);
                    // Stores the current playback position in the seek bar before pausing, so the
                    // bar shows where playback stopped.
                    audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
                    audioPlayer.pause();
                } else {
                    slideshowRunning = true;
                    // Restarts the slideshow from the saved photo index before resuming the audio.
                    startSlideshow();
                    audioPlayer.start();
                    playAudioButton.setImageResource(R.drawable.ic_pause1);
                    // Starts the chain of delayed progress updates; it ends by itself once the
                    // player is no longer playing.
                    updateAudioProgress();
                }
            }
        });

        timeButton = (ImageView) findViewById(R.id.imgTime);
        timeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        slidePanel = (LinearLayout) findViewById(R.id.llSlideImage);
        slidePanel.setVisibility(View.GONE);
        animButton = (ImageView) findViewById(R.id.imgAnim);
        animButton.setOnClickListener(this);
        animPanel = (LinearLayout) findViewById(R.id.lllistAnim);
        forwardButton = (ImageView) findViewById(R.id.forward);
        themeButton = (ImageView) findViewById(R.id.imgTheme);
        themeButton.setOnClickListener(this);
        framePanel = (LinearLayout) findViewById(R.id.lllistFrame);
        frameList = (HorizontalListView) findViewById(R.id.Hl_frame);
        currentFrameImage = (ImageView) findViewById(R.id.imgAllFrame);


        // Starts rendering. Any playing audio is paused first, and the empty catch lets rendering
        // start even when no player exists.
        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                } catch (Exception e) {
                }
                // VideoCreatorTask shows its progress dialog on the main thread, then composites
                // and encodes on a background thread.
                new VideoCreatorTask().execute();
            }
        });
        secPerPicText = (TextView) findViewById(R.id.secPerPic);
        secTotalText = (TextView) findViewById(R.id.secTotal);
        timeSeekBar = (SeekBar) findViewById(R.id.seekTime);
        // The activity's onProgressChanged turns this bar's value into seconds per photo.
        timeSeekBar.setOnSeekBarChangeListener(this);
        animScroll = (HorizontalScrollView) findViewById(R.id.Hl_anim);
//---------Sticker button main layout----------

        stickerButton = (ImageView) findViewById(R.id.iv_stkr);
        stickerButton.setOnClickListener(this);
        textButton = (ImageView) findViewById(R.id.iv_text);
        textButton.setOnClickListener(this);
        stickerScroll = (HorizontalScrollView) findViewById(R.id.HSSticker);
        stickerGrid = (GridView) findViewById(R.id.HLSticker);
        stickerGridPanel = (LinearLayout) findViewById(R.id.llMainSticker);
        stickerMainPanel = (LinearLayout) findViewById(R.id.llHLSticker);
        stickerBackButton = (ImageView) findViewById(R.id.HlBack);
        stickerBackButton.setOnClickListener(this);
        stickerType01Button = (ImageView) findViewById(R.id.sticker_type_01);
        stickerType01Button.setOnClickListener(this);
        stickerType02Button = (ImageView) findViewById(R.id.sticker_type_02);
        stickerType02Button.setOnClickListener(this);
        stickerType03Button = (ImageView) findViewById(R.id.sticker_type_03);
        stickerType03Button.setOnClickListener(this);
        stickerType04Button = (ImageView) findViewById(R.id.sticker_type_04);
        stickerType04Button.setOnClickListener(this);
        stickerType05Button = (ImageView) findViewById(R.id.sticker_type_05);
        stickerType05Button.setOnClickListener(this);
        stickerType06Button = (ImageView) findViewById(R.id.sticker_type_06);
        stickerType06Button.setOnClickListener(this);
        stickerType07Button = (ImageView) findViewById(R.id.sticker_type_07);
        stickerType07Button.setOnClickListener(this);
        stickerType08Button = (ImageView) findViewById(R.id.sticker_type_08);
        stickerType08Button.setOnClickListener(this);
        frameLayout= (FrameLayout) findViewById(R.id.fram_layout);
        // Holds every sticker view. A tap on empty space hides all sticker controls, and at render
        // time the whole container is drawn into a bitmap and laid over each photo.
        stickerContainer = (FrameLayout) findViewById(R.id.frm_sticker);
        stickerContainer.setOnClickListener(this);
        headerPanel=(LinearLayout)findViewById(R.id.ll_Header);
        headerPanel=(LinearLayout)findViewById(R.id.ll_Header);
//----------filter layout start-------------
        filterButton=(ImageView) findViewById(R.id.imgFilter);
        filterButton.setOnClickListener(this);
        filterPanel = (LinearLayout) findViewById(R.id.lllistFilter);
        filterList = (HorizontalListView) findViewById(R.id.Hl_filter);
        filterPreview = (ImageView) findViewById(R.id.imgAllFrameColor);

    }

@Override
public void onClick(View v) {
    // Panel buttons mostly hide the other panels and show their own; sticker-category buttons swap
    // the header for the sticker grid.
    switch (v.getId()) {
        case R.id.imgPlay:
            // Parity trace: the first tap makes the count 1 and starts playback, and the second
            // makes it 2 and stops it.
            playClickCount++;
            if (playClickCount % 2 == 0) {
                // The slideshow thread sees this flag after its current sleep and exits;
                // SlideshowState.savedImageIndex keeps the photo to resume from.
                slideshowRunning = false;
                playButton.setImageResource(R.drawable.play);
            } else {
                slideshowRunning = true;
                startSlideshow();
                playButton.setImageResource(R.drawable.ic_pause1);

            }
            break;
        case R.id.imgMusic:
            slidePanel.setVisibility(View.GONE);
            animPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            musicButton.setVisibility(View.VISIBLE);
            currentImageIndex = 0;
            // showMusicPanel also shows or hides the music bar depending on whether audioPath is
            // set.
            showMusicPanel();
            break;
        case R.id.imgTime:
            animPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            showSlidePanel();
            musicPlayerPanel.setVisibility(View.GONE);
            break;
        // Rebuilds the frame list each time the theme button is tapped and shows it in a
        // horizontal list.
        case R.id.imgTheme:
            framePanel.setVisibility(View.VISIBLE);
            musicPlayerPanel.setVisibility(View.GONE);
            slidePanel.setVisibility(View.GONE);
            animPanel.setVisibility(View.GONE);
            frameItems = new ArrayList<EffectItem>();
            frameItems.clear();
            // buildFrameItems assigns frameItems itself and returns it, so the adapter, the click
            // listener and the render task all index the same list with selectedFrameIndex.
            frameItems = buildFrameItems();
            FlagAdapter adapter = new FlagAdapter(MakeVideoActivity.this, frameItems);
            frameList.setAdapter(adapter);

            frameList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shows the item's overlay over the preview at once; the render later decodes
                    // the same resource again at 640×640.
                    currentFrameImage.setImageResource(frameItems.get(position).getOverlayResId());
                    selectedFrameIndex = position;
                    hasFrame = true;
                }
            });

            break;
        case R.id.imgAnim:
            slidePanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            animButton.setVisibility(View.VISIBLE);
            showAnimationPanel();
            break;
        // Hides sticker controls and the other panels, then toggles the category grid using
        // stickerPanelOpen.
        case R.id.iv_stkr:
            hideStickerControls();
            headerPanel.setVisibility(View.VISIBLE);
            slidePanel.setVisibility(View.GONE);
            musicPlayerPanel.setVisibility(View.GONE);
            animPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
           // From the initial false, the first tap sets the flag true and keeps the grid hidden.
           // The second tap sets it false and opens the grid on the food category.
           if (stickerPanelOpen == true) {
                stickerPanelOpen = false;
                stickerGridPanel.setVisibility(View.VISIBLE);
               showFoodStickers();
            } else {
                stickerPanelOpen = true;
                stickerGridPanel.setVisibility(View.GONE);
            }
            break;
        case R.id.imgFilter:
            // showFilterPanel rebuilds the filter list and attaches its click handler.
            showFilterPanel();
            framePanel.setVisibility(View.GONE);
            musicPlayerPanel.setVisibility(View.GONE);
            slidePanel.setVisibility(View.GONE);
            animPanel.setVisibility(View.GONE);
            hideStickerControls();
            break;
        // Opens TextDemoActivity. When it returns RESULT_OK with textRequestCode, onActivityResult
        // turns TextDemoActivity.resultBitmap into a sticker.
        case R.id.iv_text:
            hideStickerControls();
            stickerPanelOpen = true;
            stickerGridPanel.setVisibility(View.GONE);
            Intent i = new Intent(this, TextDemoActivity.class);
            startActivityForResult(i, textRequestCode);
            break;
        // Closes the category grid and brings the header back without adding a sticker.
        case R.id.HlBack:
            hideStickerControls();
            headerPanel.setVisibility(View.VISIBLE);
            stickerGridPanel.setVisibility(View.GONE);
            break;
        case R.id.back:
            finish();
            break;
        // Each category button fills the shared grid with its own drawable list and its own item
        // click handler. The grid replaces the header until an item is picked.
        case R.id.sticker_type_01:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
           showType01Stickers();
            break;
        case R.id.sticker_type_02:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
showFallStickers();
            break;
        case R.id.sticker_type_03:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
           showType03Stickers();
            break;
        case R.id.sticker_type_04:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
           showFoodStickers();
            break;
        case R.id.sticker_type_05:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
           showLoveStickers();
            break;
        case R.id.sticker_type_06:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
          showMonsterStickers();
            break;
        case R.id.sticker_type_07:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
          showCandyStickers();
            break;
        case R.id.sticker_type_08:
            hideStickerControls();
            headerPanel.setVisibility(View.GONE);
            stickerGridPanel.setVisibility(View.VISIBLE);
            showInsectStickers();
            break;
        // A tap on the sticker container outside any sticker hides every sticker's controls.
        case R.id.frm_sticker:
            hideStickerControls();
            break;
        // Works as Add or Remove. With a track attached it stops and releases the track and resets
        // the music UI; with none it checks read permission and opens the audio picker.
        case R.id.btnAddAudio:
            if (audioPath != null) {
                try {
                    if (audioPlayer.isPlaying()) {
                        slideshowRunning = false;
                        playAudioButton.setImageResource(R.drawable.play);
                        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
                        audioPlayer.pause();
                    }
                } catch (Exception e) {
                }

                // Clearing the path first means the next tap on this button takes the picking
                // branch.
                audioPath = null;
                try {
                    audioPlayer.release();
                } catch (Exception e) {
                }

                // Restores the pre-audio layout: the plain play button comes back and the audio
                // seek panel is hidden.
                musicBar.setVisibility(View.VISIBLE);
                musicSeekPanel.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                addAudioButton.setText("Add Audio");
                audioTitleText.setText("");

            } else {
                // Before API 23 the permission is granted at install time, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Do runtime permission check for API level 23 (Marshmallow) and above
                    int permissionCheck = MakeVideoActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        //Permission granted
                        pickAudioFile();
                    } else {
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // After the permission request, the user taps Add Audio again to reach
                            // pickAudioFile.
                            MakeVideoActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    }
                } else {
                    pickAudioFile();

                }
            }
            break;

    }

}

    /**
     * Looks up each registered id under stickerContainer. An id that no longer resolves to a
     * StickerView fails the instanceof test and is skipped.
     */
    private void hideStickerControls() {
        // hide all stickers resize controls
        for (int i = 0; i < stickerViewIds.size(); i++) {
            View child = stickerContainer.findViewById(stickerViewIds.get(i));
            if (child instanceof StickerView) {
                ((StickerView) child).setControlItemsHidden(true);
            }
        }
    }

    /**
     * Loads the fall and flower list into the grid. A tapped item becomes a new StickerView in
     * stickerContainer with a random positive id, and the grid then closes.
     */
    private void showFallStickers() {
        initFallStickers();
        stickerAdapter = new StickerAdapter(this, fallStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = fallStickerIds.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                // Worked example: -7 becomes -7 - (-14) = 7. For Integer.MIN_VALUE the product
                // wraps to 0, so that one value stays negative.
                int randomId = generator.nextInt();
                // make the view id positive
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                // The id lets hideStickerControls find this view later through
                // stickerContainer.findViewById.
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                // Tapping a placed sticker shows its resize controls again after they were hidden.
                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);

                // Makes VideoCreatorTask draw stickerContainer over every photo.
                hasSticker = true;

                // Picking one sticker closes the grid and restores the header, so each sticker
                // needs a new grid visit.
                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same flow as showFallStickers for the first numbered category, and it also records the
     * tapped grid position.
     */
    private void showType01Stickers() {
        initType01Stickers();
        stickerAdapter = new StickerAdapter(this, stickerType01Ids);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = stickerType01Ids.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                // Holds the position within the list that was showing, so its meaning depends on
                // which category was open.
                selectedStickerIndex = position;
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same flow as showType01Stickers for the 03 category, including recording the tapped
     * position.
     */
    private void showType03Stickers() {
        initType03Stickers();
        stickerAdapter = new StickerAdapter(this, stickerType03Ids);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = stickerType03Ids.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                selectedStickerIndex = position;
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same sticker-adding flow for the food list. The sticker button also opens this category when
     * it shows the grid.
     */
    private void showFoodStickers() {
        initFoodStickers();
        stickerAdapter = new StickerAdapter(this, foodStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = foodStickerIds.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same sticker-adding flow, backed by loveStickerIds.
     */
    private void showLoveStickers() {
        initLoveStickers();
        stickerAdapter = new StickerAdapter(this, loveStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = loveStickerIds.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same sticker-adding flow, backed by monsterStickerIds.
     */
    private void showMonsterStickers() {
        initMonsterStickers();
        stickerAdapter = new StickerAdapter(this, monsterStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = monsterStickerIds.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same sticker-adding flow, backed by candyStickerIds.
     */
    private void showCandyStickers() {
        initCandyStickers();
        stickerAdapter = new StickerAdapter(this, candyStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = candyStickerIds.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sticker-adding flow, backed by insectStickerIds.
     */
    private void showInsectStickers() {
        initInsectStickers();
        stickerAdapter = new StickerAdapter(this, insectStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
                selectedStickerRes = insectStickerIds.get(position);
                currentSticker.setImageResource(selectedStickerRes);

                Random generator = new Random();
                int randomId = generator.nextInt();
                if (randomId < 0) {
                    randomId = randomId - randomId * 2;
                }

                stickerId = randomId;
                currentSticker.setId(stickerId);
                stickerViewIds.add(stickerId);

                currentSticker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });

                stickerContainer.addView(currentSticker);
                hasSticker = true;

                stickerGridPanel.setVisibility(View.GONE);
                headerPanel.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Rebuilds the list on every call; its order is the grid order. It holds 21 drawables, with
     * 0312 absent from the run.
     */
    private void initType03Stickers() {
        stickerType03Ids = new ArrayList<Integer>();
        stickerType03Ids.add(R.drawable.sticker_type0301);
        stickerType03Ids.add(R.drawable.sticker_type0302);
        stickerType03Ids.add(R.drawable.sticker_type0303);
        stickerType03Ids.add(R.drawable.sticker_type0304);
        stickerType03Ids.add(R.drawable.sticker_type0305);
        stickerType03Ids.add(R.drawable.sticker_type0306);
        stickerType03Ids.add(R.drawable.sticker_type0307);
        stickerType03Ids.add(R.drawable.sticker_type0308);
        stickerType03Ids.add(R.drawable.sticker_type0309);
        stickerType03Ids.add(R.drawable.sticker_type0310);
        stickerType03Ids.add(R.drawable.sticker_type0311);
        stickerType03Ids.add(R.drawable.sticker_type0313);
        stickerType03Ids.add(R.drawable.sticker_type0314);
        stickerType03Ids.add(R.drawable.sticker_type0315);
        stickerType03Ids.add(R.drawable.sticker_type0316);
        stickerType03Ids.add(R.drawable.sticker_type0317);
        stickerType03Ids.add(R.drawable.sticker_type0318);
        stickerType03Ids.add(R.drawable.sticker_type0319);
        stickerType03Ids.add(R.drawable.sticker_type0320);
        stickerType03Ids.add(R.drawable.sticker_type0321);
        stickerType03Ids.add(R.drawable.sticker_type0322);

    }

    /**
     * Builds the 37 drawables shown for the first category, sticker_type01 through sticker_type37
     * in order.
     */
    private void initType01Stickers() {
        stickerType01Ids = new ArrayList<Integer>();
        stickerType01Ids.add(R.drawable.sticker_type01);
        stickerType01Ids.add(R.drawable.sticker_type02);
        stickerType01Ids.add(R.drawable.sticker_type03);
        stickerType01Ids.add(R.drawable.sticker_type04);
        stickerType01Ids.add(R.drawable.sticker_type05);
        stickerType01Ids.add(R.drawable.sticker_type06);
        stickerType01Ids.add(R.drawable.sticker_type07);
        stickerType01Ids.add(R.drawable.sticker_type08);
        stickerType01Ids.add(R.drawable.sticker_type09);
        stickerType01Ids.add(R.drawable.sticker_type10);
        stickerType01Ids.add(R.drawable.sticker_type11);
        stickerType01Ids.add(R.drawable.sticker_type12);
        stickerType01Ids.add(R.drawable.sticker_type13);
        stickerType01Ids.add(R.drawable.sticker_type14);
        stickerType01Ids.add(R.drawable.sticker_type15);
        stickerType01Ids.add(R.drawable.sticker_type16);
        stickerType01Ids.add(R.drawable.sticker_type17);
        stickerType01Ids.add(R.drawable.sticker_type18);
        stickerType01Ids.add(R.drawable.sticker_type19);
        stickerType01Ids.add(R.drawable.sticker_type20);
        stickerType01Ids.add(R.drawable.sticker_type21);
        stickerType01Ids.add(R.drawable.sticker_type22);
        stickerType01Ids.add(R.drawable.sticker_type23);
        stickerType01Ids.add(R.drawable.sticker_type24);
        stickerType01Ids.add(R.drawable.sticker_type25);
        stickerType01Ids.add(R.drawable.sticker_type26);
        stickerType01Ids.add(R.drawable.sticker_type27);
        stickerType01Ids.add(R.drawable.sticker_type28);
        stickerType01Ids.add(R.drawable.sticker_type29);
        stickerType01Ids.add(R.drawable.sticker_type30);
        stickerType01Ids.add(R.drawable.sticker_type31);
        stickerType01Ids.add(R.drawable.sticker_type32);
        stickerType01Ids.add(R.drawable.sticker_type33);
        stickerType01Ids.add(R.drawable.sticker_type34);
        stickerType01Ids.add(R.drawable.sticker_type35);
        stickerType01Ids.add(R.drawable.sticker_type36);
        stickerType01Ids.add(R.drawable.sticker_type37);


    }

    /**
     * Builds 24 entries: eight fall drawables from 2 to 9, seven from 14 to 20, and nine flower
     * drawables.
     */
    private void initFallStickers() {
        fallStickerIds = new ArrayList<Integer>();
        fallStickerIds.add(R.drawable.fall_2);
        fallStickerIds.add(R.drawable.fall_3);
        fallStickerIds.add(R.drawable.fall_4);
        fallStickerIds.add(R.drawable.fall_5);
        fallStickerIds.add(R.drawable.fall_6);
        fallStickerIds.add(R.drawable.fall_7);
        fallStickerIds.add(R.drawable.fall_8);
        fallStickerIds.add(R.drawable.fall_9);
        fallStickerIds.add(R.drawable.fall_14);
        fallStickerIds.add(R.drawable.fall_15);
        fallStickerIds.add(R.drawable.fall_16);
        fallStickerIds.add(R.drawable.fall_17);
        fallStickerIds.add(R.drawable.fall_18);
        fallStickerIds.add(R.drawable.fall_19);
        fallStickerIds.add(R.drawable.fall_20);
        fallStickerIds.add(R.drawable.flower1);
        fallStickerIds.add(R.drawable.flower2);
        fallStickerIds.add(R.drawable.flower3);
        fallStickerIds.add(R.drawable.flower4);
        fallStickerIds.add(R.drawable.flower5);
        fallStickerIds.add(R.drawable.flower6);
        fallStickerIds.add(R.drawable.flower7);
        fallStickerIds.add(R.drawable.flower8);
        fallStickerIds.add(R.drawable.flower9);

    }

    /**
     * Each list stays null until its init method runs, which happens just before its grid is
     * shown.
     */
    ArrayList<Integer> stickerType01Ids;
    ArrayList<Integer> stickerType03Ids;
    ArrayList<Integer> fallStickerIds;
    ArrayList<Integer> loveStickerIds;
    ArrayList<Integer> candyStickerIds;
    ArrayList<Integer> foodStickerIds;
    ArrayList<Integer> insectStickerIds;
    ArrayList<Integer> monsterStickerIds;


    /**
     * Builds 38 entries: 14 food drawables, then 24 sticker_type04 drawables from 0401 to 0425
     * without 0407.
     */
    private void initFoodStickers() {
        foodStickerIds = new ArrayList<Integer>();
        foodStickerIds.add(R.drawable.food_1);
        foodStickerIds.add(R.drawable.food_2);
        foodStickerIds.add(R.drawable.food_3);
        foodStickerIds.add(R.drawable.food_4);
        foodStickerIds.add(R.drawable.food_5);
        foodStickerIds.add(R.drawable.food_6);
        foodStickerIds.add(R.drawable.food_8);
        foodStickerIds.add(R.drawable.food_9);
        foodStickerIds.add(R.drawable.food_10);
        foodStickerIds.add(R.drawable.food_11);
        foodStickerIds.add(R.drawable.food_12);
        foodStickerIds.add(R.drawable.food_18);
        foodStickerIds.add(R.drawable.food_19);
        foodStickerIds.add(R.drawable.food_20);

        foodStickerIds.add(R.drawable.sticker_type0401);
        foodStickerIds.add(R.drawable.sticker_type0402);
        foodStickerIds.add(R.drawable.sticker_type0403);
        foodStickerIds.add(R.drawable.sticker_type0404);
        foodStickerIds.add(R.drawable.sticker_type0405);
        foodStickerIds.add(R.drawable.sticker_type0406);
        foodStickerIds.add(R.drawable.sticker_type0408);
        foodStickerIds.add(R.drawable.sticker_type0409);
        foodStickerIds.add(R.drawable.sticker_type0410);
        foodStickerIds.add(R.drawable.sticker_type0411);
        foodStickerIds.add(R.drawable.sticker_type0412);
        foodStickerIds.add(R.drawable.sticker_type0413);
        foodStickerIds.add(R.drawable.sticker_type0414);
        foodStickerIds.add(R.drawable.sticker_type0415);

        foodStickerIds.add(R.drawable.sticker_type0416);
        foodStickerIds.add(R.drawable.sticker_type0417);
        foodStickerIds.add(R.drawable.sticker_type0418);
        foodStickerIds.add(R.drawable.sticker_type0419);
        foodStickerIds.add(R.drawable.sticker_type0420);
        foodStickerIds.add(R.drawable.sticker_type0421);
        foodStickerIds.add(R.drawable.sticker_type0422);
        foodStickerIds.add(R.drawable.sticker_type0423);
        foodStickerIds.add(R.drawable.sticker_type0424);
        foodStickerIds.add(R.drawable.sticker_type0425);

    }

    /**
     * Builds 62 entries: 26 l_ drawables from 1 to 27 without 14, then love_1 through love_36.
     */
    private void initLoveStickers() {
        loveStickerIds = new ArrayList<Integer>();
        loveStickerIds.add(R.drawable.l_1);
        loveStickerIds.add(R.drawable.l_2);
        loveStickerIds.add(R.drawable.l_3);
        loveStickerIds.add(R.drawable.l_4);
        loveStickerIds.add(R.drawable.l_5);
        loveStickerIds.add(R.drawable.l_6);
        loveStickerIds.add(R.drawable.l_7);
        loveStickerIds.add(R.drawable.l_8);
        loveStickerIds.add(R.drawable.l_9);
        loveStickerIds.add(R.drawable.l_10);
        loveStickerIds.add(R.drawable.l_11);
        loveStickerIds.add(R.drawable.l_12);
        loveStickerIds.add(R.drawable.l_13);

        loveStickerIds.add(R.drawable.l_15);
        loveStickerIds.add(R.drawable.l_16);
        loveStickerIds.add(R.drawable.l_17);
        loveStickerIds.add(R.drawable.l_18);
        loveStickerIds.add(R.drawable.l_19);
        loveStickerIds.add(R.drawable.l_20);

        loveStickerIds.add(R.drawable.l_21);
        loveStickerIds.add(R.drawable.l_22);
        loveStickerIds.add(R.drawable.l_23);
        loveStickerIds.add(R.drawable.l_24);
        loveStickerIds.add(R.drawable.l_25);
        loveStickerIds.add(R.drawable.l_26);
        loveStickerIds.add(R.drawable.l_27);

        loveStickerIds.add(R.drawable.love_1);
        loveStickerIds.add(R.drawable.love_2);
        loveStickerIds.add(R.drawable.love_3);
        loveStickerIds.add(R.drawable.love_4);
        loveStickerIds.add(R.drawable.love_5);
        loveStickerIds.add(R.drawable.love_6);
        loveStickerIds.add(R.drawable.love_7);
        loveStickerIds.add(R.drawable.love_8);

        loveStickerIds.add(R.drawable.love_9);
        loveStickerIds.add(R.drawable.love_10);
        loveStickerIds.add(R.drawable.love_11);
        loveStickerIds.add(R.drawable.love_12);
        loveStickerIds.add(R.drawable.love_13);
        loveStickerIds.add(R.drawable.love_14);
        loveStickerIds.add(R.drawable.love_15);
        loveStickerIds.add(R.drawable.love_16);

        loveStickerIds.add(R.drawable.love_17);
        loveStickerIds.add(R.drawable.love_18);
        loveStickerIds.add(R.drawable.love_19);
        loveStickerIds.add(R.drawable.love_20);
        loveStickerIds.add(R.drawable.love_21);
        loveStickerIds.add(R.drawable.love_22);
        loveStickerIds.add(R.drawable.love_23);

        loveStickerIds.add(R.drawable.love_24);
        loveStickerIds.add(R.drawable.love_25);
        loveStickerIds.add(R.drawable.love_26);
        loveStickerIds.add(R.drawable.love_27);
        loveStickerIds.add(R.drawable.love_28);
        loveStickerIds.add(R.drawable.love_29);
        loveStickerIds.add(R.drawable.love_30);

        loveStickerIds.add(R.drawable.love_31);
        loveStickerIds.add(R.drawable.love_32);
        loveStickerIds.add(R.drawable.love_33);
        loveStickerIds.add(R.drawable.love_34);
        loveStickerIds.add(R.drawable.love_35);
        loveStickerIds.add(R.drawable.love_36);
    }

    /**
     * Builds the 28 monster drawables in numeric order.
     */
    private void initMonsterStickers() {
        monsterStickerIds = new ArrayList<Integer>();
        monsterStickerIds.add(R.drawable.monster_01);
        monsterStickerIds.add(R.drawable.monster_02);
        monsterStickerIds.add(R.drawable.monster_03);
        monsterStickerIds.add(R.drawable.monster_04);
        monsterStickerIds.add(R.drawable.monster_05);
        monsterStickerIds.add(R.drawable.monster_06);
        monsterStickerIds.add(R.drawable.monster_07);

        monsterStickerIds.add(R.drawable.monster_08);
        monsterStickerIds.add(R.drawable.monster_09);
        monsterStickerIds.add(R.drawable.monster_10);
        monsterStickerIds.add(R.drawable.monster_11);
        monsterStickerIds.add(R.drawable.monster_12);
        monsterStickerIds.add(R.drawable.monster_13);
        monsterStickerIds.add(R.drawable.monster_14);
        monsterStickerIds.add(R.drawable.monster_15);
        monsterStickerIds.add(R.drawable.monster_16);
        monsterStickerIds.add(R.drawable.monster_17);
        monsterStickerIds.add(R.drawable.monster_18);
        monsterStickerIds.add(R.drawable.monster_19);
        monsterStickerIds.add(R.drawable.monster_20);
        monsterStickerIds.add(R.drawable.monster_21);
        monsterStickerIds.add(R.drawable.monster_22);
        monsterStickerIds.add(R.drawable.monster_23);
        monsterStickerIds.add(R.drawable.monster_24);
        monsterStickerIds.add(R.drawable.monster_25);
        monsterStickerIds.add(R.drawable.monster_26);
        monsterStickerIds.add(R.drawable.monster_27);
        monsterStickerIds.add(R.drawable.monster_28);

    }

    /**
     * Builds 27 entries: candy1 to candy6, then candy_01 to candy_21.
     */
    private void initCandyStickers() {
        candyStickerIds = new ArrayList<Integer>();
        candyStickerIds.add(R.drawable.candy1);
        candyStickerIds.add(R.drawable.candy2);
        candyStickerIds.add(R.drawable.candy3);
        candyStickerIds.add(R.drawable.candy4);
        candyStickerIds.add(R.drawable.candy5);
        candyStickerIds.add(R.drawable.candy6);
        candyStickerIds.add(R.drawable.candy_01);
        candyStickerIds.add(R.drawable.candy_02);
        candyStickerIds.add(R.drawable.candy_03);
        candyStickerIds.add(R.drawable.candy_04);
        candyStickerIds.add(R.drawable.candy_05);
        candyStickerIds.add(R.drawable.candy_06);
        candyStickerIds.add(R.drawable.candy_07);
        candyStickerIds.add(R.drawable.candy_08);
        candyStickerIds.add(R.drawable.candy_09);
        candyStickerIds.add(R.drawable.candy_10);
        candyStickerIds.add(R.drawable.candy_11);
        candyStickerIds.add(R.drawable.candy_12);
        candyStickerIds.add(R.drawable.candy_13);
        candyStickerIds.add(R.drawable.candy_14);
        candyStickerIds.add(R.drawable.candy_15);
        candyStickerIds.add(R.drawable.candy_16);
        candyStickerIds.add(R.drawable.candy_17);
        candyStickerIds.add(R.drawable.candy_18);
        candyStickerIds.add(R.drawable.candy_19);
        candyStickerIds.add(R.drawable.candy_20);
        candyStickerIds.add(R.drawable.candy_21);

    }


    /**
     * Builds 46 entries: insects1 to insects19, then 27 emoji drawables.
     */
    private void initInsectStickers() {
        insectStickerIds = new ArrayList<Integer>();
        insectStickerIds.add(R.drawable.insects1);
        insectStickerIds.add(R.drawable.insects2);
        insectStickerIds.add(R.drawable.insects3);
        insectStickerIds.add(R.drawable.insects4);
        insectStickerIds.add(R.drawable.insects5);
        insectStickerIds.add(R.drawable.insects6);
        insectStickerIds.add(R.drawable.insects7);
        insectStickerIds.add(R.drawable.insects8);
        insectStickerIds.add(R.drawable.insects9);
        insectStickerIds.add(R.drawable.insects10);
        insectStickerIds.add(R.drawable.insects11);
        insectStickerIds.add(R.drawable.insects12);
        insectStickerIds.add(R.drawable.insects13);
        insectStickerIds.add(R.drawable.insects14);
        insectStickerIds.add(R.drawable.insects15);
        insectStickerIds.add(R.drawable.insects16);
        insectStickerIds.add(R.drawable.insects17);
        insectStickerIds.add(R.drawable.insects18);
        insectStickerIds.add(R.drawable.insects19);
        insectStickerIds.add(R.drawable.emoji_001);
        insectStickerIds.add(R.drawable.emoji_003);
        insectStickerIds.add(R.drawable.emoji_004);
        insectStickerIds.add(R.drawable.emoji_005);
        insectStickerIds.add(R.drawable.emoji_006);
        insectStickerIds.add(R.drawable.emoji_007);
        insectStickerIds.add(R.drawable.emoji_008);
        insectStickerIds.add(R.drawable.emoji_009);
        insectStickerIds.add(R.drawable.emoji_011);
        insectStickerIds.add(R.drawable.emoji_014);
        insectStickerIds.add(R.drawable.emoji_017);
        insectStickerIds.add(R.drawable.emoji_019);
        insectStickerIds.add(R.drawable.emoji_020);
        insectStickerIds.add(R.drawable.emoji_022);
        insectStickerIds.add(R.drawable.emoji_028);
        insectStickerIds.add(R.drawable.emoji_029);
        insectStickerIds.add(R.drawable.emoji_031);
        insectStickerIds.add(R.drawable.emoji_033);
        insectStickerIds.add(R.drawable.emoji_035);
        insectStickerIds.add(R.drawable.emoji_036);
        insectStickerIds.add(R.drawable.emoji_037);
        insectStickerIds.add(R.drawable.emoji_039);
        insectStickerIds.add(R.drawable.emoji_043);
        insectStickerIds.add(R.drawable.emoji_044);
        insectStickerIds.add(R.drawable.emoji_045);
        insectStickerIds.add(R.drawable.emoji_046);
        insectStickerIds.add(R.drawable.emoji_047);

    }

    /**
     * Pairs a list thumbnail with an overlay drawable for each of 30 frames. The list position is
     * the selectedFrameIndex later used by the render. Positions 11 to 15 and 16 to 20 hold the
     * same five pairs, so either copy gives the same overlay.
     */
    private ArrayList<EffectItem> buildFrameItems() {
        frameItems = new ArrayList<EffectItem>();
        frameItems.clear();

        frameItems.add(new EffectItem(R.drawable.none, R.drawable.trans));
        frameItems.add(new EffectItem(R.drawable.bt_9, R.drawable.border_9));
        frameItems.add(new EffectItem(R.drawable.bt_10, R.drawable.border_10));
        frameItems.add(new EffectItem(R.drawable.bt_11, R.drawable.border_11));
        frameItems.add(new EffectItem(R.drawable.bt_12, R.drawable.border_12));
        frameItems.add(new EffectItem(R.drawable.bt_13, R.drawable.border_13));
        frameItems.add(new EffectItem(R.drawable.bt_14, R.drawable.border_14));
        frameItems.add(new EffectItem(R.drawable.bt_15, R.drawable.border_15));
        frameItems.add(new EffectItem(R.drawable.bt_16, R.drawable.border_16));
        frameItems.add(new EffectItem(R.drawable.bt_17, R.drawable.border_17));
        frameItems.add(new EffectItem(R.drawable.bt_18, R.drawable.border_18));
        frameItems.add(new EffectItem(R.drawable.bt_20, R.drawable.border_20));
        frameItems.add(new EffectItem(R.drawable.bt_21, R.drawable.border_21));
        frameItems.add(new EffectItem(R.drawable.bt_22, R.drawable.border_22));
        frameItems.add(new EffectItem(R.drawable.bt_23, R.drawable.border_23));
        frameItems.add(new EffectItem(R.drawable.bt_24, R.drawable.border_24));

        frameItems.add(new EffectItem(R.drawable.bt_20, R.drawable.border_20));
        frameItems.add(new EffectItem(R.drawable.bt_21, R.drawable.border_21));
        frameItems.add(new EffectItem(R.drawable.bt_22, R.drawable.border_22));
        frameItems.add(new EffectItem(R.drawable.bt_23, R.drawable.border_23));
        frameItems.add(new EffectItem(R.drawable.bt_24, R.drawable.border_24));
        frameItems.add(new EffectItem(R.drawable.bt_25, R.drawable.border_25));
        frameItems.add(new EffectItem(R.drawable.bt_26, R.drawable.border_26));
        frameItems.add(new EffectItem(R.drawable.bt_27, R.drawable.border_27));

        frameItems.add(new EffectItem(R.drawable.bt_29, R.drawable.border_29));
        frameItems.add(new EffectItem(R.drawable.bt_30, R.drawable.border_30));
        frameItems.add(new EffectItem(R.drawable.bt_31, R.drawable.border_31));
        frameItems.add(new EffectItem(R.drawable.bt_32, R.drawable.border_32));
        frameItems.add(new EffectItem(R.drawable.bt_33, R.drawable.border_33));
        frameItems.add(new EffectItem(R.drawable.bt_34, R.drawable.border_34));

        return frameItems;
    }

    /**
     * Touch handler for the audio seek bar. While audio plays it seeks to the bar's progress from
     * before this touch is applied and returns false, so the bar still moves. While paused it
     * returns true, which consumes the touch and leaves both the bar and the player unchanged.
     */
    private boolean seekAudioFromBar(View v) {
        boolean touched = true;

        if (audioPlayer.isPlaying()) {
            SeekBar seekBar = (SeekBar) v;
            audioPlayer.seekTo(seekBar.getProgress());

            touched = false;
        }

        return touched;
    }

    /**
     * Shows only the animation list among the main panels and rebinds its buttons each time.
     */
    public void showAnimationPanel() {
        slidePanel.setVisibility(View.GONE);
        musicPlayerPanel.setVisibility(View.GONE);
        animPanel.setVisibility(View.VISIBLE);
        framePanel.setVisibility(View.GONE);
        setupAnimationButtons();
    }

    /**
     * Each button loads one animation resource and plays it on the preview image. These animations
     * only affect the preview, and VideoCreatorTask reads none of them.
     */
    private void setupAnimationButtons() {
        fadeInButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previewImage.startAnimation(fadeIn);
            }
        });

        fadeOutButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                previewImage.startAnimation(fadeOut);
            }
        });

        blinkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink1);
                previewImage.startAnimation(blink);
            }
        });

        zoomInButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                previewImage.startAnimation(zoomIn);
            }
        });

        zoomOutButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                previewImage.startAnimation(zoomOut);
            }
        });

        rotateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                previewImage.startAnimation(rotate);
            }
        });

        moveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
                previewImage.startAnimation(move);
            }
        });

        slideUpButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
                previewImage.startAnimation(slideUp);
            }
        });

        slideDownButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);
                previewImage.startAnimation(slideDown);
            }
        });

        bounceButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                previewImage.startAnimation(bounce);
            }
        });

        sequentialButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation sequential = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequential);
                previewImage.startAnimation(sequential);
            }
        });

        togetherButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation together = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together);
                previewImage.startAnimation(together);
            }
        });
    }

    /**
     * Shows the seconds-per-photo panel and hides the music, animation, frame and filter panels.
     */
    public void showSlidePanel() {

        slidePanel.setVisibility(View.VISIBLE);

        musicPlayerPanel.setVisibility(View.GONE);

        animPanel.setVisibility(View.GONE);

        framePanel.setVisibility(View.GONE);
        filterPanel.setVisibility(View.GONE);
    }

    /**
     * Shows only the filter panel and rebuilds its list on each call.
     */
    public void showFilterPanel() {

        slidePanel.setVisibility(View.GONE);

        musicPlayerPanel.setVisibility(View.GONE);

        animPanel.setVisibility(View.GONE);

        framePanel.setVisibility(View.GONE);
        filterPanel.setVisibility(View.VISIBLE);
        setupFilterList();
    }
    // --------------------------Filter List-------------------

    private void setupFilterList() {
        // buildFilterItems reassigns filterItems and returns it, so the click handler and the
        // render read the same list.
        filterItems = new ArrayList<EffectItem>();
        filterItems.clear();
        filterItems = buildFilterItems();
        FilterAdapter adapterFilterList = new FilterAdapter(MakeVideoActivity.this, filterItems);
        filterList.setAdapter(adapterFilterList);

        filterList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the chosen filter for the render and closes the panel; the first entry
                // still sets hasFilter.
                filterPreview.setImageResource(filterItems.get(position).getOverlayResId());
                selectedFilterIndex = position;
                hasFilter = true;
                filterPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds 22 entries: the none item at position 0, then et1 to et21 paired with e1 to e21.
     * selectedFilterIndex refers to these positions.
     */
    private ArrayList<EffectItem> buildFilterItems() {
        filterItems = new ArrayList<EffectItem>();
        filterItems.clear();

        filterItems.add(new EffectItem(R.drawable.none, R.drawable.trans));
        filterItems.add(new EffectItem(R.drawable.et1, R.drawable.e1));
        filterItems.add(new EffectItem(R.drawable.et2, R.drawable.e2));
        filterItems.add(new EffectItem(R.drawable.et3, R.drawable.e3));
        filterItems.add(new EffectItem(R.drawable.et4, R.drawable.e4));
        filterItems.add(new EffectItem(R.drawable.et5, R.drawable.e5));
        filterItems.add(new EffectItem(R.drawable.et6, R.drawable.e6));
        filterItems.add(new EffectItem(R.drawable.et7, R.drawable.e7));
        filterItems.add(new EffectItem(R.drawable.et8, R.drawable.e8));
        filterItems.add(new EffectItem(R.drawable.et9, R.drawable.e9));
        filterItems.add(new EffectItem(R.drawable.et10, R.drawable.e10));
        filterItems.add(new EffectItem(R.drawable.et11, R.drawable.e11));
        filterItems.add(new EffectItem(R.drawable.et12, R.drawable.e12));
        filterItems.add(new EffectItem(R.drawable.et13, R.drawable.e13));
        filterItems.add(new EffectItem(R.drawable.et14, R.drawable.e14));
        filterItems.add(new EffectItem(R.drawable.et15, R.drawable.e15));
        filterItems.add(new EffectItem(R.drawable.et16, R.drawable.e16));
        filterItems.add(new EffectItem(R.drawable.et17, R.drawable.e17));
        filterItems.add(new EffectItem(R.drawable.et18, R.drawable.e18));
        filterItems.add(new EffectItem(R.drawable.et19, R.drawable.e19));
        filterItems.add(new EffectItem(R.drawable.et20, R.drawable.e20));
        filterItems.add(new EffectItem(R.drawable.et21, R.drawable.e21));
        return filterItems;
    }


    /**
     * Shows the music panel and hides the other main panels.
     */
    public void showMusicPanel() {
        musicPlayerPanel.setVisibility(View.VISIBLE);
        slidePanel.setVisibility(View.GONE);
        animPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        filterPanel.setVisibility(View.GONE);
        updateMusicBar();
    }


    /**
     * The bar appears only while a track path is set.
     */
    public void updateMusicBar() {
        if (audioPath != null) {
            musicBar.setVisibility(View.VISIBLE);
        } else {
            musicBar.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the system audio picker. The result arrives later in onActivityResult under
     * audioPickRequestCode; meanwhile any playing track is paused.
     */
    public void pickAudioFile() {

        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, audioPickRequestCode);

        try {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                playAudioButton.setImageResource(R.drawable.play);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Loads a track into a fresh MediaPlayer and wires the seek bar. With start true it also
     * begins playback and the progress updates. Any exception, including a null player from
     * MediaPlayer.create, shows a toast and clears audioPath.
     */
    public void loadAudio(Uri uri, boolean start) {
        try {
            // A new player is created on every load, after the previous one is released, and the
            // seek bar maximum is set to the track length in milliseconds.
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            audioPlayer = MediaPlayer.create(this, uri);
            // These views are bound here and not in findViews, so they stay null until the first
            // load succeeds in reaching this line.
            audioSeekBar = (SeekBar) findViewById(R.id.seekAudio);
            audioSeekBarTwo = (SeekBar) findViewById(R.id.seekAudio2);
            audioTitleText = (TextView) findViewById(R.id.audiopathtitle);
            durationText = (TextView) findViewById(R.id.txtDuration);
            audioSeekBar.setMax(audioPlayer.getDuration());
            // Kept in milliseconds, the same unit as the seek bar maximum set just above.
            audioDuration = audioPlayer.getDuration();
            audioPosition = audioPlayer.getCurrentPosition();

            // The button reads Remove because, while audioPath is set, its next tap takes the
            // removal branch.
            addAudioButton.setText("Remove");

            if (start) {
                audioPlayer.start();
                updateAudioProgress();
                addAudioButton.setText("Add Audio");
                audioTitleText.setText("");
            }

            // Seeking goes through seekAudioFromBar, which only lets the bar move while the track
            // is playing.
            audioSeekBar.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return seekAudioFromBar(v);
                }
            });

            // Shows the last path segment of the URI; for a path ending in /song.mp3 the title is
            // song.mp3.
            audioTitleText.setText(new File(uri.toString()).getName());

            // Brings the music bar up even when showMusicPanel hid it for lack of a path.
            musicBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // A failed load returns the Add Audio button to its picking branch, because audioPath
            // is cleared below.
            e.printStackTrace();
            // create returns null for a track it cannot play.
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
            }
            Toast.makeText(getApplicationContext(), "Music load failed...Try Agian !!", Toast.LENGTH_SHORT).show();

            audioPath = null;
            audioTitleText.setText("");
        }

    }


    /**
     * Moves the seek bar to the current position. While the track plays it posts a runnable one
     * second later that calls this method again and rewrites the mm:ss label. Any failure, such as
     * a missing player, is swallowed.
     */
    public void updateAudioProgress() {
        try {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        } catch (Exception e) {
        }

        try {
            if (audioPlayer.isPlaying()) {
                // reschedules itself every second while the audio plays
                progressRunnable = new Runnable() {

                    @Override
                    public void run() {
                        updateAudioProgress();
                        try {
                            audioPosition = audioPlayer.getCurrentPosition();
                            // Seconds within the current minute: total seconds minus whole minutes
                            // times 60. For 75500 ms that is 75 minus 60, which gives 15.
                            long second = (TimeUnit.MILLISECONDS.toSeconds(audioPosition) - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(audioPosition)));
                            // Pads single-digit seconds. For 65000 ms the label reads 01:05, and
                            // for 75500 ms it reads 01:15.
                            if (second < 10) {
                                durationText.setText(String.format("0%d:0%d", TimeUnit.MILLISECONDS.toMinutes(audioPosition), second));

                            } else {
                                durationText.setText(String.format("0%d:%d",
                                        TimeUnit.MILLISECONDS.toMinutes(audioPosition), second));
                            }

                        } catch (Exception e) {
                        }
                    }
                };

                // The chain continues only as long as each run finds the player still playing.
                uiHandler.postDelayed(progressRunnable, 1000);
            } else {
                // Once playback has stopped, for example when the track ends, the chain ends here
                // instead of posting again.
                audioPlayer.pause();
            }
        } catch (Exception e) {
        }

    }

    /**
     * On every resume this checks for a newly cut ringtone, suggests garbage collection, and
     * requests a new interstitial ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPendingRingtone();
        System.gc();
        loadInterstitialAd();
    }

    /**
     * Builds a ringtone file path from RingtoneHolder.ringtoneName and loads that file paused if
     * it exists. The name is reset right away so it is used only once. For a name of clip the path
     * is /sdcard/media/audio/ringtones/clip.mp3.
     */
    private void loadPendingRingtone() {
        // String.valueOf turns a null name into the text null instead of throwing.
        String filename = String.valueOf(RingtoneHolder.ringtoneName);
        RingtoneHolder.ringtoneName = "";
        String path = "/sdcard/media/audio/ringtones/" + filename + ".mp3";
        File f = new File(path);
        System.out.println("DD=" + f);
        if (f.exists()) {

            try {

                System.out.println("DD=" + path);

                // Loads without starting, so the user starts playback with the audio play button.
                loadAudio(Uri.parse(path), false);

                // A failed load clears audioPath, and the plain play button then stays.
                if (audioPath != null) {
                    // Swaps the plain play button for the audio seek panel, whose play button
                    // drives audio and slideshow together.
                    musicSeekPanel.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "try again..", Toast.LENGTH_SHORT).show();
            }

        }
    }


    //Function for slide show
    public void startSlideshow() {

        // Starts a thread that shows one photo, waits secondsPerImage seconds, and advances. It
        // runs until slideshowRunning goes false or the last photo has had its full wait.
        Log.i("TIMER", "START");

        /** Create a thread to handle the timer and the interval **/
        // A thread from an earlier start ends at once, so only one thread moves the index.
        if (slideshowThread != null) {
            slideshowThread.interrupt();
        }
        // Resumes from the photo where the last run stopped; the end of a run and onDestroy reset
        // the saved index to 0.
        currentImageIndex = SlideshowState.savedImageIndex;
        slideshowThread = new Thread() {
            public void run() {

                // Trace with three photos at 2 s: photo 0 shows and the loop sleeps 2 s; the same
                // happens for photo 1; photo 2 shows and resets the play icon; after its sleep the
                // index reaches 3, which equals the size, so the loop stops and the saved index
                // returns to 0.
                while (slideshowRunning) {
                    /** run on ui thread to set the image */
                    runOnUiThread(new Runnable() {
                        public void run() {

                            Log.v("Image Set", "Start");

                            // Image changes are posted to the main thread because views can only
                            // be touched there.
                            previewImage.setImageURI(
                                    imageUris.get((currentImageIndex)));
                            SlideshowState.savedImageIndex = currentImageIndex;
                            // At the last photo the play icon is reset, and the tap count is
                            // decremented so the next tap restarts the show.
                            if (currentImageIndex + 1 == SelectImageGridActivity.selectedImageUris.size()) {
                                Log.e("in run imageset", "in run imageset");
                                playButton.setImageResource(R.drawable.play);
                                playClickCount--;
                            }


                        }
                    });
                    try {
                        Log.w("In TRY METHOD", "TRY");
                        // secondsPerImage is read on each pass, so moving the time bar during
                        // playback changes the next wait.
                        Thread.sleep(secondsPerImage * 1000);
                        currentImageIndex++;
                        if (currentImageIndex == SelectImageGridActivity.selectedImageUris.size()) {
                            slideshowRunning = false;
                            SlideshowState.savedImageIndex = 0;
                        }

                        Log.d("Image Change", "value" + currentImageIndex);

                    } catch (InterruptedException e) {
                        Log.w("In CATCH METHOD", "CATCH");
                        e.printStackTrace();
                        // An interrupt from a newer startSlideshow call ends this thread at once.
                        return;
                    }
                }
            }
        };

        slideshowThread.start();

    }


    /**
     * Only RESULT_OK replies are handled. They come from the text editor (textRequestCode), a
     * photo picker reply (13) and the audio picker (audioPickRequestCode).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == textRequestCode) {
                addTextSticker();
            }
            if (requestCode == 13) {
                // Replaces the shared photo list with the one from the reply's image_uris extra.
                selectedImageUris = data.getParcelableArrayListExtra("image_uris");
                if (selectedImageUris != null) {
                    System.out.println("DD-" + selectedImageUris);
                }
            } else if (requestCode == audioPickRequestCode) {
                try {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        playAudioButton.setImageResource(R.drawable.play);
                    }
                } catch (Exception e) {
                }

                Log.d("Switch Audio Case",
                        "Start");
                // Stores the file path of the picked track, which makes the Add Audio button act
                // as Remove until cleared.
                audioPath = getPathFromUri(data.getData());
                Log.d("File Audio--" + audioPath, "Select File" + audioPath);
                Log.d("Activity Audio select",
                        "Start");
                // Hands over to RingEditActivity. When this screen resumes, loadPendingRingtone
                // looks for the file named in RingtoneHolder.ringtoneName.
                Intent in = new Intent(MakeVideoActivity.this, RingEditActivity.class);
                startActivity(in);
                try {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        playAudioButton.setImageResource(R.drawable.play);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Called for every result, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Wraps the bitmap produced by TextDemoActivity in a StickerView and adds it to
     * stickerContainer, with the same random positive id and tap-to-show-controls setup as image
     * stickers.
     */
    private void addTextSticker() {
        currentSticker = new StickerView(MakeVideoActivity.this, stickerListener);
        currentSticker.setImageBitmap(TextDemoActivity.resultBitmap);

        Random generator = new Random();
        int randomId = generator.nextInt();
        if (randomId < 0) {
            randomId = randomId - randomId * 2;
        }

        stickerId = randomId;
        currentSticker.setId(stickerId);
        stickerViewIds.add(stickerId);

        currentSticker.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });

        hasSticker = true;

        stickerContainer.addView(currentSticker);
    }

    /**
     * Resolves a content URI to a file path by reading its data column.
     * MediaStore.Images.Media.DATA names the same data column that audio rows have. The query runs
     * synchronously on the calling thread and expects at least one row; with none, reading the
     * string fails.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();
        String filePath = cursor.getString(column_index);
        cursor.close();
        return filePath;
    }

    /**
     * Returns a new bitmap the size and config of image1, with image2 drawn over it from the
     * top-left corner. Any part of image2 outside image1's bounds is cut off, and neither input is
     * changed.
     */
    private Bitmap mergeBitmaps(Bitmap image1, Bitmap image2) {
        Canvas comboCanvas = null;
        Bitmap comboBitmap = Bitmap.createBitmap(image1.getWidth(),
                image1.getHeight(), image1.getConfig());

        comboCanvas = new Canvas(comboBitmap);
        comboCanvas.drawBitmap(image1, new Matrix(), null);
        comboCanvas.drawBitmap(image2, new Matrix(), null);

        return comboBitmap;
    }

    /**
     * Seconds each photo stays on screen in both the preview and the video; always one more than
     * the time seek bar's progress.
     */
    int secondsPerImage = 1;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives 1 second per photo. Progress 4 gives 5, and with six photos the total
        // label reads 30.
        secondsPerImage = progress + 1;
        secPerPicText.setText("" + (secondsPerImage));
        secTotalText.setText("" + (secondsPerImage * selectedImageUris.size()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Renders the video off the main thread. onPreExecute shows a non-cancelable progress dialog
     * and reads the audio start; createVideo composites and saves every photo, then encodes;
     * onPostExecute shows the success dialog.
     */
    private class VideoCreatorTask extends AsyncTask<String, Void, String> {
        /**
         * Index of the next image file to save, set to 0 on the first photo and increased by one
         * per save.
         */
        int frameIndex;
        /**
         * True only while the first photo is processed, which makes that photo be saved twice.
         */
        boolean firstPass;
        /**
         * Start offset of the audio in whole seconds, read from the seek bar on the main thread
         * before rendering begins.
         */
        private int audioStartSeconds;

        @Override
        protected String doInBackground(String... params) {
            // createVideo returns null, so onPostExecute always receives null.
            return createVideo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSuccessDialog(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new SweetAlertDialog(MakeVideoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
            progressDialog.setTitleText("Creating Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (audioPath != null) {
                // The seek bar holds milliseconds, so for example 12750 becomes a 12-second start;
                // it stays 0 when no track is attached.
                audioStartSeconds = audioSeekBar.getProgress() / 1000;
            }

            firstPass = true;
        }

        /**
         * For each photo, decodes it and scales it to 640×640 regardless of aspect ratio. It then
         * lays on, in order, the stickers, the filter and the frame, and saves the result with a
         * consecutive index. Finally it builds the video from the saved images with or without the
         * chosen track.
         */
        protected String createVideo(String... params) {

            for (int i = 0; i < selectedImageUris.size(); i++) {
                Bitmap layer = null;
                Bitmap mergedImage = null;
                Bitmap outputImage = null;

                Options options = new Options();
                options.inPreferredConfig = Config.ARGB_8888;

                // The URI string is passed as a file path, so the shared list must hold plain
                // file-path URIs for the decode to work.
                Bitmap baseImage = BitmapFactory.decodeFile(
                        selectedImageUris.get(i).toString(), options);
                // The false flag turns off filtering, so scaling picks the nearest pixels instead
                // of blending.
                baseImage = Bitmap.createScaledBitmap(baseImage, 640, 640, false);


                if (hasSticker) {
                    // Create an empty bitmap the same size as the frame
                    layer = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(), Config.ARGB_8888);

                    // Draw the frame into that bitmap
                    Canvas canvas = new Canvas(layer);
                    // Draws the container with all placed stickers as they currently sit on
                    // screen; the same layer goes over every photo.
                    stickerContainer.draw(canvas);
                    layer = Bitmap.createScaledBitmap(layer, 640, 640, false);

                    // Here is the bitmap for all the stickers and overlays
                    mergedImage = mergeBitmaps(baseImage, layer);
                }

                if (hasFilter) {
                    layer = BitmapFactory.decodeResource(activityContext
                            .getResources(), filterItems.get(
                            selectedFilterIndex).getOverlayResId());
                    layer = Bitmap.createScaledBitmap(layer, 640,
                            640, false);

                    // The filter goes over the sticker composite if there is one, otherwise over
                    // the plain photo.
                    mergedImage = mergeBitmaps(mergedImage != null ? mergedImage : baseImage, layer);
                }

                // The frame is merged last, so it covers the filter and the stickers.
                if (hasFrame) {
                    Bitmap overlay = BitmapFactory.decodeResource(activityContext
                            .getResources(), frameItems.get(selectedFrameIndex).getOverlayResId());
                    overlay = Bitmap.createScaledBitmap(overlay, 640, 640, false);

                    if (mergedImage != null) {
                        outputImage = mergeBitmaps(mergedImage, overlay);
                    } else {
                        outputImage = mergeBitmaps(baseImage, overlay);
                    }
                } else {
                    if (mergedImage != null) {
                        outputImage = mergedImage;
                    } else {
                        outputImage = baseImage;
                    }
                }

                // the first image is saved twice
                if (firstPass) {
                    frameIndex = i;
                }
                // Numbering trace for three photos: the first is saved as 0 and 1, the second as 2
                // and the third as 3. The indices run from 0 without gaps, one more than the photo
                // count.
                MediaUtils.saveImage(outputImage, frameIndex);
                frameIndex++;

                if (firstPass) {
                    MediaUtils.saveImage(outputImage, frameIndex);
                    frameIndex++;
                }

                firstPass = false;

            }
            // The hour comes first, so a render at 14:05:09 gives a file name starting
            // Video_14_05_09_.
            String timeStamp = new SimpleDateFormat("HH_mm_ss_yyyy_MM_dd").format(new Date());
            String videoPath = "";
            // A format pattern whose %d is filled by the image index, matching the numbering used
            // when saving above.
            String imgLocation = AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER + "/" + AppConfig.IMAGE_FOLDER_NAME + "/image_%d.jpg";
            videoPath = AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER + "/" + AppConfig.VIDEO_FOLDER_NAME + "/Video_" + timeStamp + ".mp4";


            System.out.println("DD-" + imgLocation);
            Log.e("img",imgLocation);
            System.out.println("DD-" + videoPath);
            // The local videoPath hides the static field of the same name, so the class name is
            // needed to store the result.
            if (audioPath != null) {
                MediaUtils.createVideoWithAudio(imgLocation, secondsPerImage, audioStartSeconds, audioPath, videoPath);
                MakeVideoActivity.videoPath = videoPath;

            } else {
                MediaUtils.createSlideshowVideo(imgLocation, secondsPerImage, videoPath);
                MakeVideoActivity.videoPath = videoPath;

            }

            return null;
        }

        /**
         * Called from onPostExecute. It closes the progress dialog and shows a success dialog
         * whose OK button cleans up and moves on to ShareActivity.
         */
        protected void showSuccessDialog(String results) {
            // Passes on to AsyncTask's own onPostExecute, since this method stands in for it.
            super.onPostExecute(results);
            progressDialog.dismiss();
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MakeVideoActivity.this);
            sweetAlertDialog.setTitleText("Successfully created.!").setConfirmText("OK").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            sweetAlertDialog.show();

            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    // Deletes the folder of intermediate images written by createVideo.
                    MediaUtils.deleteRecursively(new File(AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER + "/" + AppConfig.IMAGE_FOLDER_NAME));
                    MediaUtils.createDirectory(AppConfig.APP_FOLDER + "/" + AppConfig.IMAGE_FOLDER_NAME + "/" + AppConfig.VIDEO_FOLDER_NAME);
                    Intent intent=new Intent(MakeVideoActivity.this,ShareActivity.class);
                    startActivity(intent);
                    // Shows the interstitial only if one finished loading; finish then closes this
                    // screen.
                    showInterstitialAd();
                    finish();
                    sweetAlertDialog.dismiss();
                }
            });


            // Runs as soon as the dialog is shown, not when OK is tapped, so the track choice is
            // gone before the user confirms.
            audioPath = null;


        }
    }

    /**
     * Clears the shared audio path and slideshow index so the next visit starts fresh. It also
     * lets the slideshow loop end, releases the player and drops any queued progress update, so
     * none runs against a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
        audioPath = null;
        SlideshowState.savedImageIndex = 0;
        slideshowRunning = false;
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        uiHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Requests a new interstitial ad on each resume. The listener callbacks are empty, so loading
     * or failure changes nothing on screen.
     */
    private void loadInterstitialAd() {
        // The ad from the previous resume is destroyed before a fresh one is requested.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(MakeVideoActivity.this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Loading is asynchronous, which is why showInterstitialAd checks isAdLoaded before
        // showing.
        interstitialAd.loadAd();
    }

    /**
     * Shows nothing if no ad was requested or none has finished loading yet.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

}
