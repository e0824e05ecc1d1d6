/*
 * Lists video files by path, showing each one's file name, its duration, a Glide thumbnail, and
 * share and delete buttons. Durations are read through one MediaMetadataRetriever shared by all
 * rows. Delete, after the user confirms in a SweetAlertDialog, removes the file, drops its path
 * from the shared list and refreshes the adapter. Share first runs the path through
 * MediaScannerConnection, then sends the content URI it returns in an ACTION_SEND chooser.
 */
package telmelix.phototovideo.effects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import telmelix.phototovideo.AppConfig;
import telmelix.phototovideo.R;

public class VideoGalleryAdapter extends BaseAdapter {
    int screenWidth;
    ArrayList<String> videoPaths = new ArrayList<String>();
    SparseBooleanArray selectedItems;
    /**
     * One retriever serves every row. Each bind calls setDataSource again before reading, so no
     * state from the previous row is used.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private LayoutInflater inflater = null;
    private Activity activity;

    /**
     * videoPaths is the caller's list, not a copy. Deletes made here remove entries from that same
     * list.
     */
    public VideoGalleryAdapter(Activity activity, ArrayList<String> videoPaths) {
        this.activity = activity;
        this.videoPaths = videoPaths;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedItems = new SparseBooleanArray(this.videoPaths.size());
    }

    public int getCount() {
        return this.videoPaths.size();
    }

    /**
     * Returns the boxed position, not the path.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    static class VideoViewHolder {
        ImageView icon, deleteButton, shareButton;
        TextView titleView, durationView;
    }

    public View getView(final int pos, View view, ViewGroup parent) {

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        VideoViewHolder holder;


        // New rows are forced to the full screen width with wrapped height and given 15 px padding
        // on each side. Recycled rows keep the params they were given when first built.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_videogallary, parent, false);

            holder = new VideoViewHolder();
            view.setLayoutParams(new AbsListView.LayoutParams(screenWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setPadding(15, 15, 15, 15);

            holder.icon = (ImageView) view.findViewById(R.id.imgIcon);
            holder.deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
            holder.shareButton = (ImageView) view.findViewById(R.id.imgShare);
            holder.titleView = (TextView) view.findViewById(R.id.txtTitle);
            holder.durationView = (TextView) view.findViewById(R.id.txtDuration);

            view.setTag(holder);
        } else {

            holder = (VideoViewHolder) view.getTag();
        }

        // The title is the last path segment, so for example a path ending in clip.mp4 is shown as
        // clip.mp4.
        File file = new File(videoPaths.get(pos));
        String name = file.getName();
        holder.titleView.setText(name);

        // Any failure shows "unknown" instead of a duration. This covers a source that can't be
        // opened and a missing duration key, since extractMetadata then returns null and
        // Long.parseLong(null) throws NumberFormatException.
        try {
            retriever.setDataSource(activity, Uri.parse(videoPaths.get(pos)));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInmillisec = Long.parseLong(time);
            String duration = AppConfig.formatDuration(timeInmillisec);
            holder.durationView.setText(duration);
        } catch (Exception ex) {
            holder.durationView.setText("unknown");
        }

        // Listeners are set again on every bind because recycled buttons would otherwise keep the
        // handler for an earlier position. Each one captures the final pos.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareVideo(AppConfig.shareText, videoPaths.get(pos));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("Are you sure to delete?")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            // The index removed is the pos captured when this row was bound. The
                            // refresh below rebinds every visible row, so the other buttons pick
                            // up their shifted positions.
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                File file = new File(videoPaths.get(pos));
                                // The path is dropped from the list even if the file was already
                                // gone, so the row still disappears.
                                if (file.exists()) {
                                    file.delete();
                                }
                                videoPaths.remove(pos);
                                VideoGalleryAdapter.this.notifyDataSetChanged();
                                // When the last video is removed, the list is empty and a toast
                                // says so.
                                if (videoPaths.size() == 0) {
                                    Toast.makeText(activity, "No Video Found..", Toast.LENGTH_LONG).show();
                                }

                                sweetAlertDialog.cancel();

                            }
                        })
                        .show();


            }

        });

        // The video path itself is passed to Glide as the thumbnail source, with the launcher icon
        // shown until it loads.
        Glide.with(activity).load(videoPaths.get(pos)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.icon);
        System.gc();
        return view;
    }


    public void shareVideo(final String shareText, final String path) {

        MediaScannerConnection.scanFile(activity, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("video/*");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        activity.startActivity(Intent.createChooser(sendIntent, "Share Video"));
                    }
                });
    }

}
