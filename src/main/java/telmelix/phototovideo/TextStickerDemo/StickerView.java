package telmelix.phototovideo.TextStickerDemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import telmelix.phototovideo.R;
import telmelix.phototovideo.TextStickerDemo.listener.StickerActionListener;

/**
 * A sticker for a FrameLayout: it starts centred at 120dp square and the user drags it to move it.
 * Its control items, hidden until shown by setControlItemsHidden(false), are a delete control at
 * the top-left corner (removes the sticker from its parent) and a resize control at the
 * bottom-right corner (dragging it makes the sticker bigger or smaller). Children, in order: the
 * image, the delete control, the resize control.
 */
public class StickerView extends FrameLayout {
    private final ImageView imageView;
    private final ImageView deleteControl;
    private final ImageView resizeControl;
    private final StickerActionListener listener;
    private final int touchSlop;
    private final int minSize;
    /**
     * The last raw touch point, shared by the body drag and the resize control; both set it on
     * ACTION_DOWN.
     */
    private float lastX, lastY;
    private boolean moved;

    public StickerView(Context context, StickerActionListener listener) {
        super(context);
        this.listener = listener;
        // A move smaller than this on both axes is not a drag, so a tap stays a click.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (120 * density);
        int controlSize = (int) (26 * density);
        // The sticker never shrinks below two controls wide: at density 2 that is 104 px, against
        // a starting size of 240 px.
        minSize = controlSize * 2;
        setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));

        // The image leaves half a control of room at each side, so the controls sit on its corners.
        imageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.setMargins(controlSize / 2, controlSize / 2, controlSize / 2, controlSize / 2);
        addView(imageView, imageParams);

        deleteControl = new ImageView(context);
        deleteControl.setImageResource(R.drawable.sticker_delete);
        deleteControl.setContentDescription("Delete");
        addView(deleteControl, new LayoutParams(controlSize, controlSize, Gravity.TOP | Gravity.LEFT));
        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });

        resizeControl = new ImageView(context);
        resizeControl.setImageResource(R.drawable.sticker_resize);
        resizeControl.setContentDescription("Resize");
        addView(resizeControl, new LayoutParams(controlSize, controlSize, Gravity.BOTTOM | Gravity.RIGHT));
        resizeControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Raw screen coordinates are used because the sticker itself changes under the
                    // finger, so view coordinates would shift.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // A diagonal drag of 10 px down and 10 px right grows the sticker by 20 px;
                    // dragging up and left shrinks it.
                    resizeBy(event.getRawX() - lastX + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                // Consuming every event keeps a resize drag from also moving the sticker.
                return true;
            }
        });

        setControlItemsHidden(true);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        deleteControl.setVisibility(visibility);
        resizeControl.setVisibility(visibility);
    }

    /**
     * The sticker stays square and centred on the same point, so the corner control moves by half
     * the change and follows a finger that moves diagonally.
     */
    private void resizeBy(float delta) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The cast cuts delta toward zero, so a move of less than 1 px changes nothing.
        int size = Math.max(minSize, params.width + (int) delta);
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    /**
     * A touch tells the listener, a drag moves the sticker, and a touch without movement is a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Called on every touch-down on the sticker body; the controls consume their own
                // touches.
                listener.onAction();
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // Once the sticker has moved, every later move follows the finger. Before that,
                // lastX stays at the touch-down point, so the first step covers the whole distance
                // past the slop.
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }
}
