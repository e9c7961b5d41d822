/*
 * Shows a list of video entries in a RecyclerView, with each row displaying a Glide thumbnail,
 * title, mm:ss duration, size and date, and supports search by title through a Filter. Two lists
 * are kept: AllVideosData holds every entry and AllVideosDatafilter holds what is shown, and rows,
 * counts and every click handler read the shown list by position. Tapping a row, or choosing Play
 * in the row's popup menu, hands the shown list to video_activity and opens it at that position.
 * The popup's Delete removes the media-store row and the file, then drops the entry from both
 * lists, while Share sends the file through a URI from fileUri.
 */
package com.evmevex.sunwayapps.recycleradapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selleren.DownloadTaskManager;
import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.model.VideoViewInfo;
import com.evmevex.sunwayapps.ui.video_activity;
import com.evmevex.sunwayapps.utilities.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder>
        implements Filterable {
    /**
     * Every entry the adapter was built with; filtering searches this list and deletion removes
     * from it.
     */
    ArrayList<VideoViewInfo> AllVideosData = new ArrayList<>();
    /**
     * Entries currently displayed; getItemCount, every row binding and every click handler index
     * into this list, and publishResults replaces it.
     */
    ArrayList<VideoViewInfo> AllVideosDatafilter = new ArrayList<>();
    String folderName;
    private Activity activity;

    /**
     * Both fields start as the very same list object passed in, not a copy, and stay shared until
     * a filter publishes a new list; an empty query publishes AllVideosData itself.
     */
    public VideoListAdapter(Activity activity, ArrayList<VideoViewInfo> videoInfos,
                            String folderName) {
        this.activity = activity;
        this.AllVideosData = videoInfos;
        this.AllVideosDatafilter = videoInfos;
        this.folderName = folderName;
    }


    /**
     * Inflates one row without attaching it to parent, since RecyclerView adds it itself; the
     * holder then looks up the child views once.
     */
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_videolist, parent, false);
        return new MyViewHolder(itemview);

    }

    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder,
                                 final int position) {

        // Glide loads the thumbnail straight from the video's file path into the row's image view.
        Glide.with(activity).load(AllVideosDatafilter.get(position).getFilePath())
                .into(myViewHolder.videothumb);

        myViewHolder.videoname_text.setText(AllVideosDatafilter.get(position).getTitle());

        String formatedTime = "";
        int durationMillis = 0;
        // A duration that is missing or not an integer leaves durationMillis at 0, so the row
        // shows 00:00.
        try {
            durationMillis = Integer.parseInt(AllVideosDatafilter.get(position).getDuration());
        } catch (Exception e) {
        }

        // Minutes are whole minutes and seconds are the remainder: for 125000 ms, toMinutes gives
        // 2 and toSeconds gives 125, so 125 - 120 = 5 and the text is 02:05. Minutes are not
        // capped at 59 or at two digits, so 6000000 ms prints 100:00.
        formatedTime = String
                .format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(durationMillis),
                        TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                                TimeUnit.MINUTES
                                        .toSeconds(
                                                TimeUnit.MILLISECONDS.toMinutes(durationMillis))
                );

        myViewHolder.videoduration_text.setText(formatedTime);
        // Size and date strings are parsed as longs, size as bytes for ConvertSize and date as
        // epoch milliseconds for getDate.
        myViewHolder.size_text.setText(
                ConvertSize(Long.parseLong(AllVideosDatafilter.get(position).getSize())));

        myViewHolder.date_text.setText(
                getDate(Long.parseLong(AllVideosDatafilter.get(position).getDate()),
                        "MMM_dd_yyyy"));

        // The popup and its handlers capture this bind's position, so each action works on the
        // entry at that index of the shown list.
        myViewHolder.ic_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(activity, myViewHolder.ic_more);
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete_video:

                                // Deletion happens only after the user confirms with Yes; Cancel
                                // just closes the dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Are you sure you want to delete this video? ");
                                builder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                File file = new File(
                                                        AllVideosDatafilter.get(position)
                                                                .getFilePath());
                                                // Removes the media-store row whose DATA column
                                                // equals the file's absolute path, then notifyChange
                                                // tells observers of the file's URI that it changed.
                                                activity.getContentResolver()
                                                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                MediaStore.MediaColumns.DATA + "=?",
                                                                new String[]{file.getAbsolutePath()});

                                                Uri fileUri = fileUri(file);

                                                activity.getContentResolver()
                                                        .notifyChange(fileUri, null);

                                                file = new File(
                                                        AllVideosDatafilter.get(position)
                                                                .getFilePath());
                                                // The file is removed from disk after its
                                                // media-store row; if it still exists afterwards,
                                                // DownloadTaskManager.deleteFile is called with its
                                                // bare file name.
                                                file.delete();

                                                if (file.exists()) {
                                                    DownloadTaskManager
                                                            .deleteFile(file.getName());
                                                }

                                                // From KitKat a scan request is broadcast for the
                                                // external storage root; older releases get a
                                                // media-mounted broadcast for the same root.
                                                if (Build.VERSION.SDK_INT
                                                        >= Build.VERSION_CODES.KITKAT) {
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    Uri contentUri = Uri
                                                            .parse("file://" + Environment
                                                                    .getExternalStorageDirectory());
                                                    intent.setData(contentUri);
                                                    activity.sendBroadcast(intent);
                                                } else {
                                                    activity.sendBroadcast(new Intent(
                                                            Intent.ACTION_MEDIA_MOUNTED, Uri
                                                            .parse("file://"
                                                                    + Environment
                                                                    .getExternalStorageDirectory())));
                                                }

                                                // notifyDataSetChanged rebinds every row, so each
                                                // listener's captured position matches the shorter
                                                // list. notifyItemRemoved alone would leave later
                                                // rows pointing one index too far. The full list
                                                // loses the video too, so clearing a search does
                                                // not bring it back.
                                                AllVideosData.remove(AllVideosDatafilter.remove(position));
                                                notifyDataSetChanged();
                                                // Sets the shared Constant.anydownload flag after
                                                // each confirmed deletion.
                                                Constant.anydownload = true;
                                                dialog.cancel();
                                            }
                                        });

                                builder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.show();
                                break;
                            case R.id.menu_play_video:

                                String videoname = AllVideosDatafilter.get(position).getTitle();
                                String videopath = AllVideosDatafilter.get(position).getFilePath();

                                // video_activity receives the whole shown list through a static
                                // setter before it starts, so the position extra indexes into the
                                // same list the row came from.
                                video_activity.setArrayList(AllVideosDatafilter);
                                Intent playIntent = new Intent(activity, video_activity.class);
                                playIntent.putExtra("position", position);
                                playIntent.putExtra("videoName", videoname);
                                playIntent.putExtra("videoPath", videopath);
                                playIntent.putExtra("folderName", folderName);
                                activity.startActivity(playIntent);

                                break;


                            case R.id.menu_share_video:
                                File shareFile = new File(
                                        AllVideosDatafilter.get(position).getFilePath());

                                // Share goes ahead only when the file still exists on disk and a
                                // URI was obtained; the read-permission flag lets the chosen app
                                // open a content URI.
                                if (shareFile.exists()) {

                                    // From N onward a file:// URI may not leave the app.
                                    Uri shareUri = fileUri(shareFile);
                                    if (shareUri != null) {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        shareIntent.setType("video/*");
                                        activity.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                                    }
                                }

                                break;

                        }
                        // Returning true marks every menu click as handled, including ids not
                        // matched above.
                        return true;
                    }
                });
                popup.show();

            }
        });


        // Tapping anywhere on the row does the same as Play in the popup.
        myViewHolder.mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String videoname = AllVideosDatafilter.get(position).getTitle();
                String videopath = AllVideosDatafilter.get(position).getFilePath();

                video_activity.setArrayList(AllVideosDatafilter);
                Intent playIntent = new Intent(activity, video_activity.class);
                playIntent.putExtra("position", position);
                playIntent.putExtra("videoName", videoname);
                playIntent.putExtra("videoPath", videopath);
                playIntent.putExtra("folderName", folderName);
                activity.startActivity(playIntent);


            }
        });
    }


    public int getItemCount() {
        // Counts the shown list, so after a search only the matches are laid out.
        return AllVideosDatafilter.size();
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The shown list changes only in publishResults, on the main thread.
                ArrayList<VideoViewInfo> filtered;
                // An empty query returns AllVideosData itself rather than a copy, so the shown and
                // full lists become the same object again.
                if (charString.isEmpty()) {
                    filtered = AllVideosData;
                } else {
                    ArrayList<VideoViewInfo> filteredList = new ArrayList<>();

                    for (VideoViewInfo row : AllVideosData) {


                        try {
                            // Matching is a case-insensitive substring test on the title: a query
                            // of vid keeps a title such as My Video and drops titles without those
                            // letters.
                            if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        } catch (Exception e) {
                            Log.e("ContentValues", "performFiltering: " + e.getMessage());
                        }


                    }

                    filtered = filteredList;

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result list and rebinds all rows, so every listener captures
                // positions in the new list.
                AllVideosDatafilter = (ArrayList<VideoViewInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }
    /**
     * Returns a FileProvider content URI under this authority on N and later, and a plain file URI
     * before that; getUriForFile throws if the file lies outside the paths the provider is
     * configured for.
     */
    private Uri fileUri(File file) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                FileProvider.getUriForFile(activity, "com.evmevex.sunwayapps.provider", file) :
                Uri.fromFile(file);
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the device's default
     * time zone and locale; the adapter passes MMM_dd_yyyy, which gives an abbreviated month name,
     * day and year joined by underscores.
     */
    public static String getDate(long milliSeconds, String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
    /**
     * Divides by 1024 for kilobytes and again for megabytes, showing KB below one megabyte and MB
     * from there, each with two decimals in the default locale and a trailing space: 512 bytes
     * give 0.50 KB and 1572864 bytes give 1.50 MB.
     */
    public String ConvertSize(long bytes) {
        StringBuilder buf = new StringBuilder(50);
        float kilobytes = (float) bytes / 1024.0F;
        float megabytes = kilobytes / 1024.0F;
        if (megabytes < 1.0F) {
            buf.append(String.format("%1$.2f KB ", kilobytes));
        } else {
            buf.append(String.format("%1$.2f MB ", megabytes));
        }
        return buf.toString();
    }

    /**
     * Holds a row's child views, looked up once by id when the row is inflated, so binding does
     * not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainlayout;
        ImageView videothumb;
        TextView videoduration_text;
        TextView videoname_text;
        TextView size_text;
        TextView date_text;
        ImageView ic_more;


        MyViewHolder(@NonNull View itemView) {
            super(itemView);


            mainlayout = itemView.findViewById(R.id.mainlayout);
            videothumb = itemView.findViewById(R.id.videothumb);
            videoduration_text = itemView.findViewById(R.id.videoduration_text);
            videoname_text = itemView.findViewById(R.id.videoname_text);
            size_text = itemView.findViewById(R.id.size_text);
            date_text = itemView.findViewById(R.id.date_text);
            ic_more = itemView.findViewById(R.id.ic_more);

        }
    }
}
