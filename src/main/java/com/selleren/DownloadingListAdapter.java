/*
 * Shows downloads still in progress in a RecyclerView: each row carries the task title, a 0 to 100
 * progress bar, a done/total size line with percent, a Glide thumbnail loaded from the task URL,
 * and a state icon chosen from the task's download state. The delete icon reports to
 * OnDownloadCanelListener and the state icon to MenuItemClickLister, each with the position the
 * row was bound at. The adapter works on the list passed to its constructor, so add, remove and
 * addData all change that caller-owned list.
 */
package com.selleren;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evmevex.sunwayapps.R;
import com.garrilia.download_feature.OnDownloadCanelListener;

import java.util.ArrayList;

public class DownloadingListAdapter extends RecyclerView.Adapter<DownloadingListAdapter.ViewHolder> {
    private ArrayList<DownloadTask> mTaskList;
    private MenuItemClickLister clickListener;
    private OnDownloadCanelListener onDownloadCanelListener;
    private Context mContext;

    /**
     * Inserts at the given index and animates just that row; the index must lie between 0 and the
     * current size.
     */
    public void add(int position, DownloadTask item) {
        mTaskList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item must be in the list: indexOf gives -1 for a missing one and ArrayList.remove(-1)
     * throws IndexOutOfBoundsException. Matching uses DownloadTask.equals.
     */
    public void remove(DownloadTask item) {
        int position = mTaskList.indexOf(item);
        mTaskList.remove(position);
        notifyItemRemoved(position);
    }

    public DownloadingListAdapter(ArrayList<DownloadTask> taskList, Context context) {
        this.mTaskList = taskList;
        mContext = context;
    }

    /**
     * Replaces the contents in place; the argument must be a different list object, since clearing
     * the shared list first would leave nothing to copy.
     */
    public void addData(ArrayList<DownloadTask> taskList) {
        mTaskList.clear();
        mTaskList.addAll(taskList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_in_progress_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both listeners must be set before a tap, as neither is checked for null.
        holder.deleteDownloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadCanelListener.onDownloadCancel(view,position);
            }
        });
        holder.ic_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onMenuListClick(view,position);
            }
        });


        // Percent values are read against this maximum, so they are expected in 0 to 100.
        holder.progress.setMax(100);
        DownloadTask task = mTaskList.get(position);
        holder.name.setText(task.getTitle());

        // FINISHED forces 100 below.
        holder.progress.setProgress(task.getPercent());
        // For 524288 of 3145728 bytes the size part reads "512.00 KB / 3.00 MB ", and the percent
        // follows after a space.
        holder.status.setText(formatSize(task.getFinishedSize(), task.getTotalSize()) +" "+ task.getPercent()+"%");
        Log.e("TAG", "onBindViewHolder: "+mTaskList.get(position).getUrl() );
       Glide.with(mContext).load(mTaskList.get(position).getUrl()).into(holder.thumbnail);

        // Each case sets both tv_state and status visibility because rows are recycled; only
        // INITIALIZE shows tv_state instead of the size line. The default case leaves whatever an
        // earlier bind set.
        switch (mTaskList.get(position).getDownloadState()) {
            case PAUSE:
                holder.tv_state.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.ic_state.setImageResource(R.drawable.ic_download_ing);
                break;
            case DOWNLOADING:
                holder.tv_state.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.ic_state.setImageResource(R.drawable.ic_download_pause);
                holder.progress.setIndeterminate(false);
                break;
            case FAILED:
                holder.tv_state.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.ic_state.setImageResource(R.drawable.ic_download_retry);
                break;

            case FINISHED:
                holder.tv_state.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.progress.setProgress(100);
                holder.progress.setIndeterminate(false);

                holder.ic_state.setImageResource(R.drawable.appicon);
                break;
            case INITIALIZE:
                holder.tv_state.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                holder.ic_state.setImageResource(R.drawable.ic_download_ing);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    public void setClickListener(MenuItemClickLister itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public void setDownloadCancelListener(OnDownloadCanelListener onDownloadCanelListener) {
        this.onDownloadCanelListener = onDownloadCanelListener;
    }

    /**
     * Looks up the row's views once, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView tv_state;
        private ProgressBar progress;
        private TextView status;
        private ImageView deleteDownloadItem;
        private ImageView ic_state;
        private ImageView thumbnail;

        LinearLayout lin_root;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            name = itemView.findViewById(R.id.downloadVideoName);
            tv_state=itemView.findViewById(R.id.tv_state);
            progress = itemView.findViewById(R.id.downloadProgressBar);
            status = itemView.findViewById(R.id.downloadProgressText);
            ic_state = itemView.findViewById(R.id.ic_state);
            thumbnail=itemView.findViewById(R.id.thumbnail);


            deleteDownloadItem=itemView.findViewById(R.id.deleteDownloadItem);
        }
    }

    /**
     * Formats done and total separately, each as KB below 1 MB and MB from 1 MB up, with two
     * decimals: 1048575 bytes give "1024.00 KB", 1048576 give "1.00 MB".
     */
    private String formatSize(long finished, long total) {
        StringBuilder builder = new StringBuilder(50);

        float kilobytes = finished / 1024F;
        float megabytes = kilobytes / 1024F;

        if (megabytes < 1) {
            builder.append(String.format("%1$.2f KB / ", kilobytes));
        } else {
            builder.append(String.format("%1$.2f MB / ", megabytes));
        }
        kilobytes = total / 1024F;
        megabytes = kilobytes / 1024F;
        if (megabytes < 1) {
            builder.append(String.format("%1$.2f KB ", kilobytes));
        } else {
            builder.append(String.format("%1$.2f MB ", megabytes));
        }
        return builder.toString();
    }


}
