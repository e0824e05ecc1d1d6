/*
 * Loads the image picked in SelectImageGridActivity's shared list into a preview and lets the user
 * rotate it, blur it, try colour filters from EffectFilter, lay a drawable overlay over it with
 * adjustable opacity, or swap in a gallery image. onCreate looks up every view in initViews before
 * bindEffectViews runs, because bindEffectViews hides the effect strip that initViews found. Every
 * tap on a button or thumbnail goes to onClick, which picks a branch by view id and opens or
 * closes panels using several boolean flags held in fields. On done, the drawn frame is rendered
 * to a bitmap and saved as a JPEG. The saved path then replaces the selected entry in the shared
 * list before the grid activity is started again.
 */
package telmelix.phototovideo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import telmelix.phototovideo.effects.EffectItem;
import telmelix.phototovideo.effects.ThemeAdapter;
import telmelix.phototovideo.view.HorizontalListView;

public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the last frame rendered on done; being static, it stays reachable after this activity
     * finishes.
     */
    public static Bitmap capturedBitmap;
    /**
     * Set only from a gallery pick in onActivityResult.
     */
    public Uri selectedImageUri;
    /**
     * When true, the next effect tap opens the filter strip; that tap sets it false, so the tap
     * after it closes the strip. Starting false, a first effect tap takes the closing branch.
     */
    public boolean effectPanelPending = false;
    /**
     * Read only by the blur button: true means the next blur tap shows the blur slider and sets
     * this to false.
     */
    public boolean controlsHidden = false;
    public boolean stateChanged = false;
    /**
     * Always set to 90 just before use, so each rotate tap turns the current preview one more
     * quarter turn.
     */
    private int rotationDegrees = 0;
    /**
     * Starts at 2 and is overwritten with the blur slider's integer progress; rotateImage reuses
     * it.
     */
    private float blurRadius = 2.0F;
    /**
     * When true, the next overlay tap shows the overlay panel. It starts false, so a first overlay
     * tap takes the hide branch unless another action has already set it.
     */
    private boolean overlayHidden = false;
    private ImageView previewImageView;
    private ImageView blurButton, galleryButton, rotateButton, overlayButton, effectButton, doneButton, backButton;
    private FrameLayout mainFrame;
    /**
     * previewBitmap is the bitmap that rotate and blur work on; it starts as the same object as
     * originalBitmap.
     */
    private Bitmap originalBitmap,previewBitmap;
    private HorizontalScrollView effectScrollView;
    private SeekBar blurSeekBar;
    private LinearLayout overlayLayout;
    /**
     * Position 0 is the "no overlay" entry that the list click handler handles on its own.
     */
    ArrayList<EffectItem> overlayItems;
    private ThemeAdapter themeAdapter;
    private HorizontalListView themeListView;
    private ImageView overlayImageView;
    private SeekBar opacitySeekBar;
    private ImageView originalEffectView, effectView1, effectView2, effectView3, effectView4, effectView5, effectView6, effectView7, effectView8, effectView9, effectView10,
            effectView11, effectView12, effectView13, effectView14, effectView15, effectView16, effectView17, effectView18, effectView19, effectView20, effectView21, effectView22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // Must come first: bindEffectViews calls setVisibility on effectScrollView, which is only
        // assigned here.
        initViews();
        bindEffectViews();
    }

    /**
     * Wires the original thumbnail and the 22 filter thumbnails to onClick and styles each one
     * through the EffectFilter method that the matching onClick branch applies to the preview.
     */
    private void bindEffectViews() {
        originalEffectView = (ImageView) findViewById(R.id.ef_original);
        originalEffectView.setOnClickListener(this);
        effectView1 = (ImageView) findViewById(R.id.ef1);
        effectView1.setOnClickListener(this);
        effectView2 = (ImageView) findViewById(R.id.ef2);
        effectView2.setOnClickListener(this);
        effectView3 = (ImageView) findViewById(R.id.ef3);
        effectView3.setOnClickListener(this);
        effectView4 = (ImageView) findViewById(R.id.ef4);
        effectView4.setOnClickListener(this);
        effectView5 = (ImageView) findViewById(R.id.ef5);
        effectView5.setOnClickListener(this);
        effectView6 = (ImageView) findViewById(R.id.ef6);
        effectView6.setOnClickListener(this);
        effectView7 = (ImageView) findViewById(R.id.ef7);
        effectView7.setOnClickListener(this);
        effectView8 = (ImageView) findViewById(R.id.ef8);
        effectView8.setOnClickListener(this);
        effectView9 = (ImageView) findViewById(R.id.ef9);
        effectView9.setOnClickListener(this);
        effectView10 = (ImageView) findViewById(R.id.ef10);
        effectView10.setOnClickListener(this);
        effectView11 = (ImageView) findViewById(R.id.ef11);
        effectView11.setOnClickListener(this);
        effectView12 = (ImageView) findViewById(R.id.ef12);
        effectView12.setOnClickListener(this);
        effectView13 = (ImageView) findViewById(R.id.ef13);
        effectView13.setOnClickListener(this);
        effectView14 = (ImageView) findViewById(R.id.ef14);
        effectView14.setOnClickListener(this);
        effectView15 = (ImageView) findViewById(R.id.ef15);
        effectView15.setOnClickListener(this);
        effectView16 = (ImageView) findViewById(R.id.ef16);
        effectView16.setOnClickListener(this);
        effectView17 = (ImageView) findViewById(R.id.ef17);
        effectView17.setOnClickListener(this);
        effectView18 = (ImageView) findViewById(R.id.ef18);
        effectView18.setOnClickListener(this);
        effectView19 = (ImageView) findViewById(R.id.ef19);
        effectView19.setOnClickListener(this);
        effectView20 = (ImageView) findViewById(R.id.ef20);
        effectView20.setOnClickListener(this);
        effectView21 = (ImageView) findViewById(R.id.ef21);
        effectView21.setOnClickListener(this);
        effectView22 = (ImageView) findViewById(R.id.ef22);
        effectView22.setOnClickListener(this);

        EffectFilter.applyOriginal(originalEffectView);
        EffectFilter.applyFilter1(effectView1);
        EffectFilter.applyFilter2(effectView2);
        EffectFilter.applyFilter3(effectView3);
        EffectFilter.applyFilter4(effectView4);
        EffectFilter.applyFilter5(effectView5);
        EffectFilter.applyFilter6(effectView6);
        EffectFilter.applyFilter7(effectView7);
        EffectFilter.applyFilter8(effectView8);
        EffectFilter.applyFilter9(effectView9);
        EffectFilter.applyFilter10(effectView10);
        EffectFilter.applyFilter11(effectView11);
        EffectFilter.applyFilter12(effectView12);
        EffectFilter.applyFilter13(effectView13);
        EffectFilter.applyFilter14(effectView14);
        EffectFilter.applyFilter15(effectView15);
        EffectFilter.applyFilter16(effectView16);
        EffectFilter.applyFilter17(effectView17);
        EffectFilter.applyFilter18(effectView18);
        EffectFilter.applyFilter19(effectView19);
        EffectFilter.applyFilter20(effectView20);
        EffectFilter.applyFilter21(effectView21);
        EffectFilter.applyFilter22(effectView22);
        // The strip starts hidden and stays hidden until an effect tap finds effectPanelPending
        // true.
        effectScrollView.setVisibility(View.GONE);
    }

    /**
     * Finds the views, loads the starting bitmap, builds the overlay list and wires the blur and
     * opacity sliders.
     */
    private void initViews() {
        previewImageView = (ImageView) findViewById(R.id.iv_showimage);
        // The shared list entry's toString is treated as a file path. A path saved earlier by
        // saveEditedImage comes back unchanged this way, because it was stored with Uri.parse.
        // decodeFile returns null if the file can't be decoded.
        originalBitmap = BitmapFactory.decodeFile(SelectImageGridActivity.selectedImageUris.get(SelectImageGridActivity.selectedIndex).toString());
        // Both fields share one bitmap here; rotation later replaces only previewBitmap, so
        // originalBitmap keeps the unrotated image.
        previewBitmap = originalBitmap;
        previewImageView.setImageBitmap(previewBitmap);
        effectButton = (ImageView) findViewById(R.id.iv_effact);
        effectButton.setOnClickListener(this);
        effectScrollView = (HorizontalScrollView) findViewById(R.id.HL_Effact);
        backButton = (ImageView) findViewById(R.id.fback);
        backButton.setOnClickListener(this);
        doneButton = (ImageView) findViewById(R.id.ic_done);
        doneButton.setOnClickListener(this);
        galleryButton = (ImageView) findViewById(R.id.iv_Gallary);
        galleryButton.setOnClickListener(this);
        mainFrame = (FrameLayout) findViewById(R.id.MainFrame);
        blurButton = (ImageView) findViewById(R.id.iv_Blur);
        blurButton.setOnClickListener(this);
        rotateButton = (ImageView) findViewById(R.id.iv_Rotate);
        rotateButton.setOnClickListener(this);
        overlayButton = (ImageView) findViewById(R.id.iv_Overlay);
        overlayButton.setOnClickListener(this);
        overlayLayout = (LinearLayout) findViewById(R.id.lloverlay);
        themeListView = (HorizontalListView) findViewById(R.id.grid_Theme);
        overlayImageView = (ImageView) findViewById(R.id.imgAllOverlay);
        // Needs themeListView and overlayImageView, so it runs after they are looked up.
        setupOverlayThemes();
        blurSeekBar = (SeekBar) findViewById(R.id.blurseekBar);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int intensity, boolean fromUser) {
                // The blurred result is only displayed, not stored, so each slider move blurs
                // previewBitmap afresh. For example, moving from 10 to 5 shows radius 5 over the
                // stored preview rather than adding more blur.
                blurRadius = intensity;
                previewImageView.setImageBitmap(blurBitmap(previewBitmap, blurRadius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacitySeekBar = (SeekBar) findViewById(R.id.sb_Theme_Opacity);
        opacitySeekBar.setVisibility(View.GONE);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // maps progress 0..100 onto alpha 0..250
                overlayImageView.setAlpha((int) (progress * 2.5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Moving from the default 0 to 50 fires the listener, so the overlay starts at alpha
        // (int)(50 * 2.5) = 125, about half opaque.
        opacitySeekBar.setProgress(50);
    }

    @Override
    public void onClick(View view) {
        // One branch per clickable view: the 23 filter ids apply a filter to the preview, and the
        // rest are the toolbar buttons.
        int id = view.getId();
        if (id == R.id.ef_original) {
            EffectFilter.applyOriginal(previewImageView);
        } else if (id == R.id.ef1) {
            EffectFilter.applyFilter1(previewImageView);
        } else if (id == R.id.ef2) {
            EffectFilter.applyFilter2(previewImageView);
        } else if (id == R.id.ef3) {
            EffectFilter.applyFilter3(previewImageView);
        } else if (id == R.id.ef4) {
            EffectFilter.applyFilter4(previewImageView);
        } else if (id == R.id.ef5) {
            EffectFilter.applyFilter5(previewImageView);
        } else if (id == R.id.ef6) {
            EffectFilter.applyFilter6(previewImageView);
        } else if (id == R.id.ef7) {
            EffectFilter.applyFilter7(previewImageView);
        } else if (id == R.id.ef8) {
            EffectFilter.applyFilter8(previewImageView);
        } else if (id == R.id.ef9) {
            EffectFilter.applyFilter9(previewImageView);
        } else if (id == R.id.ef10) {
            EffectFilter.applyFilter10(previewImageView);
        } else if (id == R.id.ef11) {
            EffectFilter.applyFilter11(previewImageView);
        } else if (id == R.id.ef12) {
            EffectFilter.applyFilter12(previewImageView);
        } else if (id == R.id.ef13) {
            EffectFilter.applyFilter13(previewImageView);
        } else if (id == R.id.ef14) {
            EffectFilter.applyFilter14(previewImageView);
        } else if (id == R.id.ef15) {
            EffectFilter.applyFilter15(previewImageView);
        } else if (id == R.id.ef16) {
            EffectFilter.applyFilter16(previewImageView);
        } else if (id == R.id.ef17) {
            EffectFilter.applyFilter17(previewImageView);
        } else if (id == R.id.ef18) {
            EffectFilter.applyFilter18(previewImageView);
        } else if (id == R.id.ef19) {
            EffectFilter.applyFilter19(previewImageView);
        } else if (id == R.id.ef20) {
            EffectFilter.applyFilter20(previewImageView);
        } else if (id == R.id.ef21) {
            EffectFilter.applyFilter21(previewImageView);
        } else if (id == R.id.ef22) {
            EffectFilter.applyFilter22(previewImageView);
        } else if (id == R.id.fback) {
            controlsHidden = true;
            blurSeekBar.setVisibility(View.GONE);
            effectScrollView.setVisibility(View.GONE);
            effectPanelPending = true;
            overlayHidden = true;
            stateChanged = true;
            ImageEditActivity.this.finish();
        } else if (id == R.id.ic_done) {
            blurSeekBar.setVisibility(View.GONE);
            effectScrollView.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.GONE);
            effectPanelPending = true;
            overlayHidden = true;
            controlsHidden = true;
            stateChanged = true;
            saveEditedImage();
            Intent intent = new Intent(this, SelectImageGridActivity.class);
            startActivity(intent);
            ImageEditActivity.this.finish();
        } else if (id == R.id.iv_Gallary) {
            controlsHidden = true;
            blurSeekBar.setVisibility(View.GONE);
            effectScrollView.setVisibility(View.GONE);
            effectPanelPending = true;
            overlayHidden = true;
            stateChanged = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            } else {
                openGallery();
            }
        } else if (id == R.id.iv_Blur) {
            // The two branches differ only in the blur slider and controlsHidden. For example,
            // starting from false, the first tap hides everything and sets it true, and the second
            // tap shows the slider.
            if (controlsHidden) {
                blurSeekBar.setVisibility(View.VISIBLE);
                effectScrollView.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                effectPanelPending = true;
                overlayHidden = true;
                stateChanged = true;
                controlsHidden = false;
            } else {
                controlsHidden = true;
                blurSeekBar.setVisibility(View.GONE);
                effectScrollView.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                effectPanelPending = true;
                overlayHidden = true;
                stateChanged = true;
            }
        } else if (id == R.id.iv_effact) {
            // Every thumbnail gets the current preview, including any rotation, before the strip
            // is shown or hidden.
            originalEffectView.setImageBitmap(previewBitmap);
            effectView1.setImageBitmap(previewBitmap);
            effectView2.setImageBitmap(previewBitmap);
            effectView3.setImageBitmap(previewBitmap);
            effectView4.setImageBitmap(previewBitmap);
            effectView5.setImageBitmap(previewBitmap);
            effectView6.setImageBitmap(previewBitmap);
            effectView7.setImageBitmap(previewBitmap);
            effectView8.setImageBitmap(previewBitmap);
            effectView9.setImageBitmap(previewBitmap);
            effectView10.setImageBitmap(previewBitmap);
            effectView11.setImageBitmap(previewBitmap);
            effectView12.setImageBitmap(previewBitmap);
            effectView13.setImageBitmap(previewBitmap);
            effectView14.setImageBitmap(previewBitmap);
            effectView15.setImageBitmap(previewBitmap);
            effectView16.setImageBitmap(previewBitmap);
            effectView17.setImageBitmap(previewBitmap);
            effectView18.setImageBitmap(previewBitmap);
            effectView19.setImageBitmap(previewBitmap);
            effectView20.setImageBitmap(previewBitmap);
            effectView21.setImageBitmap(previewBitmap);
            effectView22.setImageBitmap(previewBitmap);
            if (effectPanelPending) {
                effectPanelPending = false;
                controlsHidden = true;
                stateChanged = true;
                blurSeekBar.setVisibility(View.GONE);
                effectScrollView.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.GONE);
                overlayHidden = true;
            } else {
                blurSeekBar.setVisibility(View.GONE);
                effectScrollView.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                controlsHidden = true;
                effectPanelPending = true;
                stateChanged = true;
                overlayHidden = true;
            }
        } else if (id == R.id.iv_Rotate) {
            // Rotates first, then closes the blur and effect panels; effectPanelPending set true
            // makes the next effect tap open the strip.
            rotateImage();
            blurSeekBar.setVisibility(View.GONE);
            effectScrollView.setVisibility(View.GONE);
            controlsHidden = true;
            overlayHidden = true;
            stateChanged = true;
            effectPanelPending = true;
        } else if (id == R.id.iv_Overlay) {
            // Flips the overlay panel, its opacity slider and its theme list together, based on
            // overlayHidden.
            if (overlayHidden) {
                overlayLayout.setVisibility(View.VISIBLE);
                opacitySeekBar.setVisibility(View.VISIBLE);
                themeListView.setVisibility(View.VISIBLE);
                effectPanelPending = true;
                overlayHidden = false;
                stateChanged = true;
                controlsHidden = true;
            } else {
                overlayLayout.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                themeListView.setVisibility(View.GONE);
                effectPanelPending = true;
                controlsHidden = true;
                stateChanged = true;
                overlayHidden = true;
            }
        }
    }

    /**
     * The rotated bitmap is blurred again with blurRadius and the result is stored in
     * previewBitmap. Each rotation therefore adds blur on top of what is already there; two taps
     * at radius 2 blur the image twice.
     */
    private void rotateImage() {
        rotationDegrees = 90;
        previewBitmap = rotateBitmap(previewBitmap, rotationDegrees);
        previewBitmap = blurBitmap(previewBitmap, blurRadius);
        previewImageView.setImageBitmap(previewBitmap);
    }

    /**
     * Builds a new filtered bitmap through a rotation matrix; the source is not changed. For 90
     * degrees width and height swap, so 1200x800 becomes 800x1200.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the input alone. A slider at 0
     * still blurs, at radius 0.1, and any value over 25 is cut to 25.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap image, float radius) {
        // ScriptIntrinsicBlur only accepts radii in (0, 25]
        float clampedRadius;
        if (radius <= 0) {
            clampedRadius = 0.1f;
        } else if (radius > 25) {
            clampedRadius = 25.0f;
        } else {
            clampedRadius = radius;
        }
        Bitmap destination = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // A new RenderScript context is created and destroyed on every call, including every
        // slider step.
        RenderScript rs = RenderScript.create(this);
        Allocation inputAlloc = Allocation.createFromBitmap(rs, image);
        Allocation outputAlloc = Allocation.createFromBitmap(rs, destination);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(inputAlloc);
        blurScript.setRadius(clampedRadius);
        blurScript.forEach(outputAlloc);
        // The blur runs into outputAlloc, and copyTo is what moves the pixels back into the
        // destination bitmap.
        outputAlloc.copyTo(destination);
        rs.destroy();
        return destination;
    }

    private void openGallery() {
        Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is the value onActivityResult checks for.
        startActivityForResult(pickImage, 2);
    }

    private void saveEditedImage() {
        // The static field gets the rendered frame even if the file write below fails.
        capturedBitmap = captureEditedBitmap();
        String savedPath = saveBitmapToFile(capturedBitmap);
        // The element being looked up comes from the same list, so the check passes whenever
        // selectedIndex is a valid index. An invalid index throws from get() before the check is
        // made. A failed save leaves the selection as it was.
        if (savedPath != null && SelectImageGridActivity.selectedImageUris.contains(SelectImageGridActivity.selectedImageUris.get(SelectImageGridActivity.selectedIndex))) {
            // Uri.parse of a plain path gives a Uri whose toString is that path again, which
            // initViews can decode next time.
            SelectImageGridActivity.selectedImageUris.set(SelectImageGridActivity.selectedIndex, Uri.parse(savedPath));
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a folder named by AppConfig.folderName under
     * external storage and returns the file's path, or null if the write failed.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String storageRoot = Environment.getExternalStorageDirectory().toString();
        // The result of mkdirs is not checked; if the folder can't be made, the FileOutputStream
        // below throws, the catch runs and null is returned.
        File directory = new File(storageRoot + "/" + AppConfig.folderName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The name is a 12-hour time with no AM/PM marker plus a random number from 0 to 9999,
        // giving names shaped like Image-hh_mm_ss_dd_MM_yyyy_N.jpg. Two saves in the same second
        // clash only if they also draw the same random number.
        String timeStamp = new SimpleDateFormat("hh_mm_ss_dd_MM_yyyy").format(new Date());
        int random = new Random().nextInt(10000);
        String fileName = "Image-" + timeStamp + "_" + random + ".jpg";
        File outputFile = new File(directory, fileName);
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The media scanner is asked about the path once the stream has written it.
        MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, null, null);
        return outputFile.toString();
    }

    /**
     * Draws mainFrame at its on-screen size, so the saved image has the frame's size, not the
     * bitmap's. Everything drawn in the frame at that moment is included. createBitmap throws
     * IllegalArgumentException if the frame has not been laid out and has width or height 0.
     */
    private Bitmap captureEditedBitmap() {
        Bitmap canvasBitmap = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        mainFrame.draw(canvas);
        return canvasBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one openGallery sends, so other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 2) {
            // Comes from the picker result; the request code check above keeps other results away
            // from this code.
            selectedImageUri = data.getData();
            try {
                originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Any picked image is forced to 1200x1200 without keeping its aspect ratio or
            // filtering, so non-square photos get stretched. If getBitmap threw, the shown image
            // stays as it was.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, 1200, 1200, false);
            // The new image replaces any rotation or stored blur; the blur slider position is not
            // applied until it is moved again.
            previewBitmap = originalBitmap;
            previewImageView.setImageBitmap(previewBitmap);
        }
    }

    /**
     * The list must be filled before the adapter is made, since the adapter is given overlayItems
     * itself.
     */
    private void setupOverlayThemes() {
        populateOverlayList();
        themeAdapter = new ThemeAdapter(ImageEditActivity.this, overlayItems);
        themeListView.setAdapter(themeAdapter);
        themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first entry means "no overlay"
                if (position == 0) {
                    overlayImageView.setImageDrawable(null);
                } else {
                    // Takes the overlay drawable through getOverlayResId of the tapped item, so a
                    // click position maps straight to an index in overlayItems.
                    int overlayRes = overlayItems.get(position).getOverlayResId();
                    overlayImageView.setImageDrawable(getResources().getDrawable(overlayRes));
                    // FIT_XY stretches the overlay to cover the whole view, whatever its shape.
                    overlayImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });
    }

    /**
     * List order sets which position each theme has in the list; the "none" entry has to stay
     * first because the click handler clears the overlay for position 0.
     */
    private void populateOverlayList() {
        overlayItems = new ArrayList<>();
        overlayItems.add(new EffectItem(R.drawable.none, R.drawable.trans));
        overlayItems.add(new EffectItem(R.drawable.ovr21, R.drawable.overlay_21));
        overlayItems.add(new EffectItem(R.drawable.ovr1, R.drawable.overlay_01));
        overlayItems.add(new EffectItem(R.drawable.ovr2, R.drawable.overlay_02));
        overlayItems.add(new EffectItem(R.drawable.ovr3, R.drawable.overlay_03));
        overlayItems.add(new EffectItem(R.drawable.ovr4, R.drawable.overlay_04));
        overlayItems.add(new EffectItem(R.drawable.ovr5, R.drawable.overlay_05));
        overlayItems.add(new EffectItem(R.drawable.ovr6, R.drawable.overlay_06));
        overlayItems.add(new EffectItem(R.drawable.ovr7, R.drawable.overlay_07));
        overlayItems.add(new EffectItem(R.drawable.ovr8, R.drawable.overlay_08));
        overlayItems.add(new EffectItem(R.drawable.ovr9, R.drawable.overlay_09));
        overlayItems.add(new EffectItem(R.drawable.ovr10, R.drawable.overlay_10));
        overlayItems.add(new EffectItem(R.drawable.ovr11, R.drawable.overlay_11));
        overlayItems.add(new EffectItem(R.drawable.ovr12, R.drawable.overlay_12));
        overlayItems.add(new EffectItem(R.drawable.ovr13, R.drawable.overlay_13));
        overlayItems.add(new EffectItem(R.drawable.ovr14, R.drawable.overlay_14));
        overlayItems.add(new EffectItem(R.drawable.ovr15, R.drawable.overlay_15));
        overlayItems.add(new EffectItem(R.drawable.ovr16, R.drawable.overlay_16));
        overlayItems.add(new EffectItem(R.drawable.ovr17, R.drawable.overlay_17));
        overlayItems.add(new EffectItem(R.drawable.ovr18, R.drawable.overlay_18));
        overlayItems.add(new EffectItem(R.drawable.ovr19, R.drawable.overlay_19));
        overlayItems.add(new EffectItem(R.drawable.ovr20, R.drawable.overlay_20));
        overlayItems.add(new EffectItem(R.drawable.ovr22, R.drawable.overlay_22));
        overlayItems.add(new EffectItem(R.drawable.ovr23, R.drawable.overlay_23));
        overlayItems.add(new EffectItem(R.drawable.ovr24, R.drawable.overlay_24));
        overlayItems.add(new EffectItem(R.drawable.ovr26, R.drawable.overlay_26));
        overlayItems.add(new EffectItem(R.drawable.ovr27, R.drawable.overlay_27));
        overlayItems.add(new EffectItem(R.drawable.ovr28, R.drawable.overlay_28));
    }
}
