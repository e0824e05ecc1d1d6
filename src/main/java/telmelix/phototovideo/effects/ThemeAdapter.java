/*
 * Lists theme EffectItem entries as images, decoding each item's drawable resource into a bitmap
 * inside theme_item rows. getItem returns the EffectItem itself, and the list is the caller's,
 * kept by reference.
 */
package telmelix.phototovideo.effects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import telmelix.phototovideo.R;

public class ThemeAdapter extends BaseAdapter {

    Context context;
    ArrayList<EffectItem> themes;
    private LayoutInflater inflater;

    public ThemeAdapter(Context context, ArrayList<EffectItem> themes) {
        this.context = context;
        this.themes = themes;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return themes.size();
    }

    public Object getItem(int position) {
        return themes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * New rows are inflated with a null parent, so the root's layout params are not applied.
     * Recycled rows are reused, and img_theme is looked up again each call.
     */
    public View getView(int position, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.theme_item, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.img_theme);
        // BitmapFactory decodes the resource into a new Bitmap on every bind, on the calling
        // thread, with no caching. A row scrolling back into view is decoded again, with no reuse
        // of the earlier bitmap.
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), themes.get(position).getResId()));

        return view;
    }

}
