/*
 * Fills a list with rows that each show a title and a remote logo, inflated from list_appstore.
 * The constructor keeps the caller's three lists by reference without copying them. getCount takes
 * the row count from items, while getView reads the row content from titles and imageUrls by the
 * same index. Rows are recycled through a holder stored in the view's tag.
 */
package telmelix.phototovideo.appstore;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telmelix.phototovideo.R;

public class AppStoreAdapter extends BaseAdapter {
    int screenWidth;
    ArrayList<String> items = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    SparseBooleanArray selectedItems;
    private static LayoutInflater inflater = null;
    private Activity activity;

    /**
     * The lists are matched by index. titles and imageUrls must each be at least as long as items,
     * or getView throws IndexOutOfBoundsException for the extra rows.
     */
    public AppStoreAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) {
        this.activity = activity;
        this.items = items;
        this.titles = titles;
        this.imageUrls = imageUrls;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray(this.items.size());
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the boxed position, not the row's string, so callers look up titles or imageUrls
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    static class AppStoreHolder {
        ImageView logo;
        TextView title;
    }

    public View getView(final int pos, View view, ViewGroup parent) {

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;

        AppStoreHolder holder;
        // With no recycled row, a new one is inflated and its two children are found once and
        // cached in the tag. A recycled row reuses that holder and skips the lookups.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore, parent, false);
            holder = new AppStoreHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.title = (TextView) view.findViewById(R.id.txtname);
            view.setTag(holder);
        } else {
            holder = (AppStoreHolder) view.getTag();
        }
        holder.title.setText(titles.get(pos));
        // The launcher icon shows until the URL loads. Glide's into() on a reused ImageView
        // replaces that view's earlier request, so a recycled row does not keep the old logo.
        Glide.with(activity).load(imageUrls.get(pos)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();
        return view;
    }

}
