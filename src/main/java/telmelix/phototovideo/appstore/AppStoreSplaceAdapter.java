/*
 * Binds rows from list_appstore_splace, each showing a title and a logo fetched through Glide from
 * a URL. Row count comes from items, and each row's title and image URL are read from titles and
 * imageUrls at the same index. All three lists are the caller's own instances, so changing them
 * and notifying the adapter updates the rows. Each row view keeps its child views in a holder set
 * as its tag.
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

public class AppStoreSplaceAdapter  extends BaseAdapter {
    int screenWidth;
    ArrayList<String> items = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    SparseBooleanArray selectedItems;
    private static LayoutInflater inflater = null;
    private Activity activity;

    /**
     * Precondition: titles and imageUrls hold an entry for every index of items. With five items
     * and four titles, binding position 4 throws IndexOutOfBoundsException.
     */
    public AppStoreSplaceAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) {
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
     * Returns the position, boxed, rather than any string from the lists.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    static class AppStoreSplaceHolder {
        ImageView logo;
        TextView title;
    }

    public View getView(final int pos, View view, ViewGroup parent) {

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;

        AppStoreSplaceHolder holder;
        // A fresh row is inflated against the parent without attaching it, and its views are
        // cached in the tag. Later calls with the same recycled view cast that tag back instead of
        // searching again.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore_splace, parent, false);
            holder = new AppStoreSplaceHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.title = (TextView) view.findViewById(R.id.txtname);

            view.setTag(holder);
        } else {

            holder = (AppStoreSplaceHolder) view.getTag();
        }
        holder.title.setText(titles.get(pos));
        // Title and logo are both set on every call, whether the view is new or reused. Glide
        // starts from the launcher placeholder and replaces any request still pending on this
        // ImageView.
        Glide.with(activity).load(imageUrls.get(pos)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();
        return view;
    }

}
