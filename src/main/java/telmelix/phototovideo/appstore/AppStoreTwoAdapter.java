/*
 * Provides list rows inflated from list_appstore2, each with a title and a logo image loaded by
 * Glide from a URL. Only items decides how many rows exist. titles and imageUrls give each row's
 * content by position. The constructor aliases the caller's lists rather than copying them.
 * getView reuses recycled views through a holder kept in each view's tag.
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

public class AppStoreTwoAdapter extends BaseAdapter {
    int screenWidth;
    ArrayList<String> items = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    SparseBooleanArray selectedItems;
    private static LayoutInflater inflater = null;
    private Activity activity;

    /**
     * titles and imageUrls are read by the same position that counts over items. Each must be at
     * least as long as items, or binding a row past its end throws.
     */
    public AppStoreTwoAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) {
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
     * Yields the position as an Integer, not the item string.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    static class AppStoreTwoHolder {
        ImageView logo;
        TextView title;
    }

    public View getView(final int pos, View view, ViewGroup parent) {

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;

        AppStoreTwoHolder holder;
        // The null branch builds a row and caches imglogo and txtname in a holder on its tag. The
        // else branch trusts that any recycled view came from this adapter and carries that
        // holder.
        if (view == null) {

            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore2, parent, false);
            holder = new AppStoreTwoHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.title = (TextView) view.findViewById(R.id.txtname);

            view.setTag(holder);
        } else {

            holder = (AppStoreTwoHolder) view.getTag();
        }

        // Both fields are rewritten on every bind, so reused rows take on the new position's
        // content. Glide shows the launcher icon until the URL finishes and replaces the
        // ImageView's earlier request.
        holder.title.setText(titles.get(pos));
        Glide.with(activity).load(imageUrls.get(pos)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();
    return view;
    }

}
