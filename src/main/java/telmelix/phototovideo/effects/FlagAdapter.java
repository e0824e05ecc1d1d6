/*
 * Displays a list of EffectItem entries as images from their resId, inflating item_flam for each
 * new row. getItem returns the entry itself. The list is the caller's instance, so changes show
 * after notifyDataSetChanged.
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

public class FlagAdapter extends BaseAdapter {
    Context context;
    ArrayList<EffectItem> flags;
    private LayoutInflater inflater;
    ImageView imageView;


    public FlagAdapter(Context context, ArrayList<EffectItem> flags) {
        this.context = context;
        this.flags = flags;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        return flags.size();
    }

    public Object getItem(int position) {
        return flags.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused directly, and img_flag is looked up again each time. Inflating
     * with a null parent skips the root's layout params from the item layout.
     */
    public View getView(int position, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_flam, null);
        }
        imageView = (ImageView) view.findViewById(R.id.img_flag);
        // Setting the resource on every bind replaces whatever image a recycled row held.
        imageView.setImageResource(flags.get(position).resId);
        return view;
    }

}
