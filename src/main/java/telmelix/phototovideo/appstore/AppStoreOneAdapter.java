/*
 * Adapts three parallel string lists into rows inflated from list_appstore1, each showing a title
 * and a logo loaded by URL through Glide. The list passed as items only sets the row count. titles
 * and imageUrls supply what each row shows, indexed by position. The lists are stored by
 * reference, so the caller's changes apply after notifyDataSetChanged. Row views are recycled
 * through a tag-held holder.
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

public class AppStoreOneAdapter extends BaseAdapter {
    int screenWidth;
    ArrayList<String> items = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    SparseBooleanArray selectedItems;
    private static LayoutInflater inflater = null;
    private Activity activity;

    /**
     * Rule for callers: titles.size() and imageUrls.size() must be at least items.size(), because
     * getView indexes them with any position below getCount().
     */
    public AppStoreOneAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) {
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
     * The returned object is the position as an Integer, not a list entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    static class AppStoreOneHolder {
        ImageView logo;
        TextView title;
    }

    public View getView(final int pos, View view, ViewGroup parent) {

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;

        AppStoreOneHolder holder;
        // Only new rows inflate the layout and resolve imglogo and txtname. Reused rows get those
        // views back from the tag, which is why every new row must call setTag before returning.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore1, parent, false);
            holder = new AppStoreOneHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.title = (TextView) view.findViewById(R.id.txtname);

            view.setTag(holder);
        } else {

            holder = (AppStoreOneHolder) view.getTag();
        }
        holder.title.setText(titles.get(pos));
        // Every bind resets both the text and the image, so a recycled row never shows stale
        // content. The placeholder covers the gap while the URL loads, and Glide drops the earlier
        // request tied to this ImageView.
        Glide.with(activity).load(imageUrls.get(pos)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();
        return view;
    }

}
