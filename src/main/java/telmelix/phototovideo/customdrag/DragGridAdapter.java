package telmelix.phototovideo.customdrag;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base adapter for DragGridView. It works on the very list it is given, so a reorder is seen by
 * everyone holding that list (the selection the video is made from).
 */
public abstract class DragGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Uri> items;

    /**
     * columns is the caller's column count; the grid's own numColumns does the layout, so it is
     * not needed here.
     */
    public DragGridAdapter(Context context, ArrayList<Uri> items, int columns) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Uri getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when it is moved.
        return position;
    }

    /**
     * Moves the item at from so that it ends up at index to, shifting the items between them.
     */
    public void reorderItems(int from, int to) {
        // With [A, B, C, D], from 0 and to 2: removing A gives [B, C, D], then inserting at 2
        // gives [B, C, A, D].
        Uri item = items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }
}
