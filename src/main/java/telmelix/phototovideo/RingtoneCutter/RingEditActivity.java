/*
 * Cuts the track whose path MakeVideoActivity keeps in its static audioPath. onCreate shows that
 * file's name, so the screen must only be opened once audioPath is set; new File(null) throws a
 * NullPointerException. save checks the two second fields and the name, calls MediaUtils.cutAudio,
 * then repoints audioPath and RingtoneHolder.ringtoneName at the new file. Leaving with Back
 * clears audioPath instead.
 */
package telmelix.phototovideo.RingtoneCutter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import telmelix.phototovideo.MakeVideoActivity;
import telmelix.phototovideo.MediaUtils;
import telmelix.phototovideo.R;

/**
 * Cuts the music picked in MakeVideoActivity (audioPath) from a start to an end second and saves
 * it as /sdcard/media/audio/ringtones/<name>.mp3, where MakeVideoActivity loads it on resume.
 */
public class RingEditActivity extends AppCompatActivity {

    private EditText etStart;
    private EditText etEnd;
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_edit);

        ((TextView) findViewById(R.id.tvFileName)).setText(new File(MakeVideoActivity.audioPath).getName());
        etStart = (EditText) findViewById(R.id.etStart);
        etEnd = (EditText) findViewById(R.id.etEnd);
        etName = (EditText) findViewById(R.id.etName);
        ((Button) findViewById(R.id.btnSave)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closed without a saved cut, so no track is attached.
        MakeVideoActivity.audioPath = null;
        super.onBackPressed();
    }

    /**
     * The checks run in order: numbers first, then the end against the start, then the name. The
     * first failure shows a toast and returns without writing anything.
     */
    private void save() {
        int start;
        int end;
        try {
            // Blank or non-integer input such as "1.5" throws NumberFormatException and lands in
            // the toast below.
            start = Integer.parseInt(etStart.getText().toString().trim());
            end = Integer.parseInt(etEnd.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the start and the end in seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal values are rejected too, so start 10 and end 10 is refused.
        if (end <= start) {
            Toast.makeText(this, "The end must be after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = etName.getText().toString().trim();
        // The name becomes the file name, so it must not be empty after trimming.
        if (name.length() == 0) {
            Toast.makeText(this, "Enter a name", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File("/sdcard/media/audio/ringtones");
        dir.mkdirs();
        // A name of "intro" gives /sdcard/media/audio/ringtones/intro.mp3.
        String cutPath = dir + "/" + name + ".mp3";
        // The cut is read from audioPath before it is reassigned, which is why the assignment
        // comes after this call.
        MediaUtils.cutAudio(MakeVideoActivity.audioPath, start, end, cutPath);
        // The video takes its music from audioPath, so the cut replaces the picked file.
        MakeVideoActivity.audioPath = cutPath;
        RingtoneHolder.ringtoneName = name;
        finish();
    }
}
