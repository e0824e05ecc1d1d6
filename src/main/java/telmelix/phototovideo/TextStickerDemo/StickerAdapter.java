/*
 * Fills a sticker grid from a list of drawable resource ids, one square ImageView per id. A view
 * is built only when the grid has none to recycle, and its image is set again on every call.
 */
package telmelix.phototovideo.TextStickerDemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter showing each sticker drawable in a square ImageView.
 */
public class StickerAdapter extends BaseAdapter {
    Context context;
    ArrayList<Integer> drawableIds;

    public StickerAdapter(Context context, ArrayList<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    /**
     * The grid has as many cells as there are ids in the list.
     */
    public int getCount() {
        return drawableIds.size();
    }

    public Object getItem(int position) {
        return drawableIds.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        // A recycled view can be cast straight back, because this adapter only ever creates
        // ImageViews.
        ImageView imageView = (ImageView) view;
        if (imageView == null) {
            // 64dp in pixels, so density 2 gives a 128-pixel cell with 8 pixels of padding on each
            // side.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            int padding = size / 16;
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // This is set on every call because a recycled view still shows the previous id's image.
        imageView.setImageResource(drawableIds.get(position));
        return imageView;
    }
}
