/*
 * Shows each EffectItem in a list as a single image from its resId, using the item_filter layout.
 * getItem returns the EffectItem itself, and the list is held by reference from the caller.
 */
package telmelix.phototovideo.effects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import telmelix.phototovideo.R;

public class FilterAdapter extends BaseAdapter {

    Context context;
    ArrayList<EffectItem> filters;
    private LayoutInflater inflater;
    ImageView imageView;

    public FilterAdapter(Context context, ArrayList<EffectItem> filters) {
        this.context = context;
        this.filters = filters;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return filters.size();
    }

    public Object getItem(int position) {
        return filters.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views are reused without a holder, so img_filter is found again on every call.
     * Inflating with a null parent ignores the layout params set on the item layout's root.
     */
    public View getView(int position, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_filter, null);
        }
        imageView = (ImageView) view.findViewById(R.id.img_filter);
        // Only the image is reset, which is all this row shows, so a reused view cannot keep the
        // previous item's picture.
        imageView.setImageResource(filters.get(position).resId);
        return view;
    }

}
