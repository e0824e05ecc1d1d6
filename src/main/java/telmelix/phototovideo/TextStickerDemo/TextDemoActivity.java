/*
 * Turns typed text into a sticker image. Done trims the text, refuses an empty one, draws it in
 * red on a transparent bitmap just large enough for it, puts that bitmap in the static
 * resultBitmap, returns RESULT_OK and finishes. The result travels through the static field rather
 * than through intent extras.
 */
package telmelix.phototovideo.TextStickerDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import telmelix.phototovideo.R;

/**
 * The user types a text; Done renders it into resultBitmap, which MakeVideoActivity places as a
 * sticker.
 */
public class TextDemoActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and holds the last rendered text until the next Done
     * replaces it.
     */
    public static Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_demo);

        final EditText etText = (EditText) findViewById(R.id.etText);
        ((Button) findViewById(R.id.btnDone)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString().trim();
                // This check also prevents a zero-width bitmap, for which Bitmap.createBitmap
                // throws IllegalArgumentException.
                if (text.length() == 0) {
                    Toast.makeText(TextDemoActivity.this, "Please type a text", Toast.LENGTH_SHORT).show();
                    return;
                }
                resultBitmap = textToBitmap(text);
                // RESULT_OK carries no data; the caller reads resultBitmap instead.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // A transparent bitmap just large enough for the text.
    private Bitmap textToBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // 60 is in pixels and is not scaled by screen density.
        paint.setTextSize(60);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative and descent positive, so an ascent of -56 and a descent of 15 give a
        // height of 71.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing the baseline at -ascent puts the top of the tallest glyph at y = 0, so nothing
        // is cut off at the top.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
