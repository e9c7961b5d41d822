/*
 * Lists video folders in a RecyclerView, each row showing a folder name and its video count and
 * opening FolderVideosActivity with that name when tapped. The constructor adds one must-watch
 * entry of view type 1. getItemViewType reports that type, so onCreateViewHolder inflates a
 * separate layout for it and onBindViewHolder skips it. getFilter narrows the shown list,
 * bucketNamefilter, by a case-insensitive name search over bucketName and swaps the result in on
 * publish.
 */
package com.evmevex.sunwayapps.recycleradapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.model.VideoViewInfo;
import com.evmevex.sunwayapps.ui.FolderVideosActivity;

import java.util.ArrayList;

public  class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> implements Filterable{
    Activity activity;
    ArrayList<VideoViewInfo> bucketName =new ArrayList<>();
    ArrayList<VideoViewInfo> bucketNamefilter = new ArrayList<>();
    public FolderAdapter(Activity activity, ArrayList<VideoViewInfo> bucketName) {
        this.activity=activity;
        // Both fields and the caller's list are one object, so the entry added below also lands in
        // the caller's list and in bucketName, and an empty search shows it again.
        this.bucketName=bucketName;
        this.bucketNamefilter=bucketName;
        // extra entry with view type 1 inserted at position 1
        VideoViewInfo mustWatchEntry=new VideoViewInfo();
        mustWatchEntry.setViewtype(1);
        // With no folder the entry goes first.
        bucketNamefilter.add(Math.min(1, bucketNamefilter.size()),mustWatchEntry);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 gets the must-watch layout, and every other value gets the folder layout.
        View itemView= LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.listitem_mustwatch_video : R.layout.listitem_folderadapter,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // the entry of view type 1 is a must-watch row, with no folder to show or open
            if (getItemViewType(position) == 1) {
                return;
            }
            holder.videoname_text.setText(bucketNamefilter.get(position).getFoldername());
            holder.videosize_text.setText(bucketNamefilter.get(position).getFoldersize()+" videos");
            holder.mainview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is read at tap time from whatever list is shown then, using the
                    // position captured at bind time.
                    String folderName=bucketNamefilter.get(position).getFoldername();
                    Intent intent=new Intent(activity, FolderVideosActivity.class);
                    intent.putExtra("folderName",folderName);
                    activity.startActivity(intent);
                }
            });


    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the entry, and any value other than 1 is laid out and bound
        // as a folder row.
        return bucketNamefilter.get(position).getviewtype();
    }

    @Override
    public int getItemCount() {
        return bucketNamefilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                // The shown list changes only in publishResults, on the main thread.
                ArrayList<VideoViewInfo> filtered;

                if (query.isEmpty()){
                    // An empty query shows the full list object again, not a copy.
                    filtered = bucketName;
                }else{
                    ArrayList<VideoViewInfo> filteredList = new ArrayList<>();
                    for (VideoViewInfo folder:bucketName){
                        try{
                            // Matches a substring regardless of case. An entry whose name check
                            // throws is logged and left out of the results.
                            if(folder.getFoldername().toLowerCase().contains(query.toLowerCase())){
                                filteredList.add(folder);
                            }
                        }catch (Exception e){
                            Log.e("ContentValues", "performFiltering: "+e.getMessage());
                        }

                    }
                    filtered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                bucketNamefilter = (ArrayList<VideoViewInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * One holder class serves both layouts, and binding returns before touching its fields for the
     * must-watch row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView videoname_text,videosize_text;
        RelativeLayout mainview;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            videoname_text=itemView.findViewById(R.id.videoname_text);
            videosize_text=itemView.findViewById(R.id.videosize_text);
            mainview=itemView.findViewById(R.id.mainview);
        }
    }



}
