package telmelix.phototovideo.customdrag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items can be moved: a long press picks an item up (it is dimmed), and lifting the
 * finger over another cell moves it there through DragGridAdapter.reorderItems. Taps still go to
 * the OnItemClickListener.
 */
public class DragGridView extends GridView {
    /**
     * INVALID_POSITION means no drag is in progress; only a long press sets a real position.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                dragView = view;
                view.setAlpha(0.5f);
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        // While dragging the grid neither scrolls nor clicks; the events only end the drag.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragPosition;
            // Gives INVALID_POSITION when the finger is lifted outside every cell.
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            // The drag state is cleared before the reorder runs, so a drop always ends the drag.
            dragPosition = INVALID_POSITION;
            if (dragView != null) {
                dragView.setAlpha(1f);
                dragView = null;
            }
            // The grid still clears its own touch state, as for a cancelled touch, so no click fires.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // A cancel, a drop outside the cells, or a drop on the same cell ends the drag without
            // moving anything.
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
                ((DragGridAdapter) getAdapter()).reorderItems(from, to);
            }
        }
        // While dragging, every event is consumed here.
        return true;
    }
}
