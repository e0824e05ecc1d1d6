/*
 * Shows an adapter's items as one sideways-scrolling row and reports taps on them to an
 * AdapterView-style click listener. setAdapter stores the adapter, moves the data-set observer
 * onto it and fills the row; after that, every change or invalidation the adapter reports rebuilds
 * the row from scratch. The row is a LinearLayout created once in the constructor, and fillRow is
 * the only code that changes its children.
 */
package telmelix.phototovideo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One row of an adapter's views that scrolls sideways. The item views are the children of the
 * single horizontal LinearLayout inside, in adapter order; a tap on one reports its position to
 * the OnItemClickListener (with a null parent, since this is not an AdapterView).
 */
public class HorizontalListView extends HorizontalScrollView {
    private LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Both callbacks do the same full rebuild, so a change to any one item re-creates every item
     * view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The row is added once as the scroll view's only child. Its WRAP_CONTENT width lets it grow
     * wider than the screen, which is what makes the view scroll.
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The old adapter is unregistered before the swap so its later changes no longer rebuild this
     * row. Passing null leaves no observer and an empty row.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Item views are always requested with a null convertView and nothing is recycled, so the cost
     * of a rebuild grows with the adapter's count. The final copy of i gives each click listener
     * its own position.
     */
    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The id comes from whatever adapter is set at the time of the click, not
                        // the one that built the view.
                        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(item);
        }
    }
}
