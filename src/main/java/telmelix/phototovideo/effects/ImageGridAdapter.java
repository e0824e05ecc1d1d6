/*
 * Shows a grid of image URIs in a drag-capable grid. The list and column count go to
 * DragGridAdapter, which supplies getItem and getContext. getView only builds or reuses a cell and
 * loads the item's image into it with Glide.
 */
package telmelix.phototovideo.effects;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telmelix.phototovideo.R;
import telmelix.phototovideo.customdrag.DragGridAdapter;

public class ImageGridAdapter extends DragGridAdapter {
    /**
     * Holds the same list instance given to the superclass. The initial empty list is replaced in
     * the constructor.
     */
    ArrayList<Uri> uris = new ArrayList<>();
    Context context;

    /**
     * columns is only forwarded to DragGridAdapter. This class does no column math of its own.
     */
    public ImageGridAdapter(Context context, ArrayList<Uri> itemList, int columns) {
        super(context, itemList, columns);
        uris = itemList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder viewHolder;

        // New cells are inflated without a parent, and their ImageView is cached in a
        // GridViewHolder on the tag. Recycled cells reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            viewHolder = new GridViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // The item is turned into a string for Glide, for example a Uri whose string form is a
        // content URI. The placeholder shows until it loads, and Glide replaces the ImageView's
        // pending request, so reused cells don't keep an old image.
        Glide.with(context).load(getItem(position).toString()).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(viewHolder.imageView);

        return convertView;
    }

    private class GridViewHolder {
        private ImageView imageView;

        private GridViewHolder(View view) {

            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
