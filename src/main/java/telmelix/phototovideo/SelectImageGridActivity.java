/*
 * Collects the photos for the video in the static selectedImageUris, which the drag grid and the
 * later screens work on directly. Dragging in the grid therefore changes the order the video uses.
 * Gallery picks are turned into file paths and appended to the list. A tap stores the tapped index
 * and opens ImageEditActivity, and onResume redraws after an edit. Next goes on only when the list
 * holds at least one photo.
 */
package telmelix.phototovideo;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import telmelix.phototovideo.customdrag.DragGridView;
import telmelix.phototovideo.effects.ImageGridAdapter;

/**
 * Photos picked from the gallery, shown in a grid the user can reorder by dragging; a tap opens
 * the editor, Next goes on to MakeVideoActivity.
 */
public class SelectImageGridActivity extends AppCompatActivity {

    // Plain file paths as Uris; ImageEditActivity and MakeVideoActivity use this same list.
    public static ArrayList<Uri> selectedImageUris = new ArrayList<Uri>();
    /**
     * Index of the tapped photo in selectedImageUris, set just before ImageEditActivity starts.
     */
    public static int selectedIndex;

    /**
     * Request code that onActivityResult checks, so only picker results are read there.
     */
    private static final int PICK_IMAGES = 1;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_grid);

        DragGridView gridImages = (DragGridView) findViewById(R.id.gridImages);
        // The adapter gets the shared static list itself, not a copy, so the grid shows and
        // changes the same entries the other screens read.
        adapter = new ImageGridAdapter(this, selectedImageUris, 3);
        gridImages.setAdapter(adapter);
        gridImages.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid positions match list indices, because the adapter counts and reads the same
                // list.
                selectedIndex = position;
                startActivity(new Intent(SelectImageGridActivity.this, ImageEditActivity.class));
            }
        });

        ((Button) findViewById(R.id.btnAddPhotos)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // With multiple selection allowed, the picker may answer with ClipData holding
                // several items, or with a single Uri in getData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, PICK_IMAGES);
            }
        });
        ((Button) findViewById(R.id.btnNext)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops MakeVideoActivity from starting with no frames.
                if (selectedImageUris.isEmpty()) {
                    Toast.makeText(SelectImageGridActivity.this, "Please add a photo first", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(SelectImageGridActivity.this, MakeVideoActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ImageEditActivity's Done replaces a photo in the list, then brings this screen back.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code and adds nothing.
        if (requestCode == PICK_IMAGES && resultCode == RESULT_OK) {
            ClipData clip = data.getClipData();
            // Each pick is appended after the photos already there, with no duplicate check, so
            // picking the same photo twice adds it twice.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    // Uri.parse on a plain path such as "/storage/emulated/0/DCIM/a.jpg" gives a
                    // Uri without a scheme whose path is that string.
                    selectedImageUris.add(Uri.parse(getPathFromUri(clip.getItemAt(i).getUri())));
                }
            } else if (data.getData() != null) {
                selectedImageUris.add(Uri.parse(getPathFromUri(data.getData())));
            }
            adapter.notifyDataSetChanged();
        }
    }

    // The file path from MediaStore's DATA column, as MakeVideoActivity.getPathFromUri reads it.
    private String getPathFromUri(Uri uri) {
        // Asks only for the DATA column of the one row that a MediaStore item Uri points to, and
        // reads it from the first row.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
}
