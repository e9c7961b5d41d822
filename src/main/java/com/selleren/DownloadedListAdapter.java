/*
 * Shows finished downloads in a RecyclerView: each row takes its title and total size from the
 * task and, when a file named after the title with .mp4 exists in the task's path, a Glide
 * thumbnail, the file's modified date and a duration read from its metadata. The adapter keeps the
 * list it was given, so add changes that caller-owned list and redraws every row. A row click goes
 * to the listener set by setClickListener, with the position the row was bound at.
 */
package com.selleren;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.recycleradapter.VideoListAdapter;
import com.garrilia.SuggetionItemClickLister;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DownloadedListAdapter extends RecyclerView.Adapter<DownloadedListAdapter.ViewHolder> {
    private ArrayList<DownloadTask> mTaskList;
    private SuggetionItemClickLister clickListener;
    private Context mContext;

    /**
     * Appends to the shared list and redraws all rows rather than notifying a single insertion.
     */
    public void add( DownloadTask item) {

        mTaskList.add( item);
        notifyDataSetChanged();
    }
    public DownloadedListAdapter(ArrayList<DownloadTask> taskList, Context context) {
        this.mTaskList = taskList;
        mContext = context;
    }
    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_completed_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        // The position is fixed when the row binds; setClickListener must have been called before
        // any click, as the listener is not checked for null.
        holder.mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onSuggetionItemClick(view,position);
            }
        });



        DownloadTask task = mTaskList.get(position);
        // The file name comes from the title plus .mp4, not from getFileName, so a file saved
        // under another name gets no thumbnail, date or duration.
        File file = new File(task.getFilePath() + "/" + task.getTitle() + ".mp4");
        // Thumbnail, date and duration are shown only when that .mp4 exists.
        if (file.exists()) {

            Glide.with(mContext).load(file.getAbsolutePath()).apply(new RequestOptions().placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.videothumb);
            holder.date_text.setText(VideoListAdapter.getDate(file.lastModified(),"MMM_dd_yyyy"));
            holder.videoduration_text.setText(getDuration(file.getAbsolutePath()));
        } else {
            // a recycled row keeps nothing of the video that it showed before
            Glide.with(mContext).clear(holder.videothumb);
            holder.date_text.setText("");
            holder.videoduration_text.setText("");
        }
        holder.videoname_text.setText(task.getTitle());

        holder.size_text.setText(formatSize(task.getFinishedSize(), task.getTotalSize()));

    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }
    public void setClickListener(SuggetionItemClickLister itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainlayout;
        private ImageView ic_more;
        ImageView videothumb;
        TextView videoname_text,videoduration_text,size_text,date_text;
        public ViewHolder(View itemView) {
            super(itemView);

            mainlayout = itemView.findViewById(R.id.mainlayout);
            videothumb=itemView.findViewById(R.id.videothumb);
            videoduration_text=itemView.findViewById(R.id.videoduration_text);
            videoname_text=itemView.findViewById(R.id.videoname_text);
            size_text=itemView.findViewById(R.id.size_text);
            date_text=itemView.findViewById(R.id.date_text);
            ic_more=itemView.findViewById(R.id.ic_more);
            // The more icon is hidden in every finished row.
            ic_more.setVisibility(View.GONE);

            itemView.setTag(itemView);



        }
    }
    // Only the total size is shown for a finished download
    private String formatSize(long finished, long total) {
        StringBuilder builder = new StringBuilder(50);
        // Only total is used: 524288 bytes give 512 KB and 0.5 MB, so "512.00 KB "; 3145728 bytes
        // give "3.00 MB ".
        float kilobytes = total / 1024F;
        float megabytes = kilobytes / 1024F;

        if (megabytes < 1) {
            builder.append(String.format("%1$.2f KB ", kilobytes));
        } else {
            builder.append(String.format("%1$.2f MB ", megabytes));
        }
        return builder.toString();
    }
    /**
     * Returns mm:ss from the file's duration metadata, or an empty string when reading or parsing
     * throws, as parseLong does for a missing value.
     */
    public String getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        retriever.setDataSource(filePath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.v("time", duration);
        long dur = Long.parseLong(duration);
        String seconds = String.valueOf((dur % 60000L) / 1000L);
        // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05"; minutes are not capped
        // at 59, so 75 minutes print as "75:00".
        seconds = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(dur),
                TimeUnit.MILLISECONDS.toSeconds(dur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur)));
        return seconds;
    } catch (Exception e) {
    return "";
    } finally {
        // released on every path, a failed read included
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
}
