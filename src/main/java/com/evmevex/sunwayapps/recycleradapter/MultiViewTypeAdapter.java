/*
 * Shows a folder list in a RecyclerView with two row kinds chosen by each entry's view type:
 * folder rows that show a name and video count and open FolderVideosActivity, and must-watch rows.
 * getItemViewType folds the entry's type into 0 or 1, onCreateViewHolder builds the matching
 * holder class, and onBindViewHolder fills it by switching on the raw type. It adds no entry of
 * its own. Its filter searches bucketName by name and replaces bucketNamefilter when results are
 * published.
 */
package com.evmevex.sunwayapps.recycleradapter;

import android.app.Activity;
import android.content.Intent;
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

 public class  MultiViewTypeAdapter extends RecyclerView.Adapter implements Filterable {
    Activity activity;
    ArrayList<VideoViewInfo> bucketName = new ArrayList<>();
    ArrayList<VideoViewInfo> bucketNamefilter = new ArrayList<>();
    int total_types;

    public MultiViewTypeAdapter(Activity activity, ArrayList<VideoViewInfo> videoViewInfoArrayList) {
        this.bucketName = videoViewInfoArrayList;
        // Both lists start as the caller's own list object, so the caller's changes to it show up
        // here until a filter result replaces bucketNamefilter.
        this.bucketNamefilter=videoViewInfoArrayList;
        this.activity=activity;
        // This is the entry count at construction and does not follow later filtering.
        total_types=bucketNamefilter.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        // getItemViewType returns only 0 or 1, so one of these cases always runs and the holder is
        // never null.
        switch (viewType)
        {
            case 0:
                View folderview = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_folderadapter, parent, false);
                viewHolder =new FolderTypeViewHolder(folderview);
                break;
            case 1:
                View mustWatchedView= LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_mustwatch_video,parent,false);
                viewHolder=new MustWatchTypeViewHolder(mustWatchedView);
                break;
        }
        return  viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        switch(bucketNamefilter.get(position).getviewtype())
        {
            case 0: return 0;
            case 1: return 1;
            // Any other stored type is drawn as a folder row.
            default:   return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewInfo object = bucketNamefilter.get(position);
        if(object!=null)
        {
            // The switch uses the raw type, so an entry whose type is neither 0 nor 1 gets a
            // folder holder but matches no case here and is left unbound.
            switch (object.getviewtype())
            {
                case 0:
                    FolderTypeViewHolder folderTypeViewHolder =(FolderTypeViewHolder)holder;
                    // A folder named "0" is shown as All Videos, but a tap still passes "0" as the
                    // folder name.
                    if(bucketNamefilter.get(position).getFoldername().equalsIgnoreCase("0"))
                    {
                        folderTypeViewHolder.videoname_text.setText("All Videos");
                    }else{
                        folderTypeViewHolder.videoname_text.setText(bucketNamefilter.get(position).getFoldername());
                    }

                    folderTypeViewHolder.videosize_text.setText(bucketNamefilter.get(position).getFoldersize()+" videos");
                    folderTypeViewHolder.mainview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The name is looked up at tap time in the list shown then, by the
                            // position given at bind time.
                            String folderName=bucketNamefilter.get(position).getFoldername();
                            Intent intent=new Intent(activity, FolderVideosActivity.class);
                            intent.putExtra("folderName",folderName);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    MustWatchTypeViewHolder mustWatchTypeViewHolder =(MustWatchTypeViewHolder)holder;
                    mustWatchTypeViewHolder.mainviewmustwatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
            }
        }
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
                    // An empty query restores the full list object itself, not a copy.
                    filtered = bucketName;
                }else{
                    ArrayList<VideoViewInfo> filteredList = new ArrayList<>();
                    for (VideoViewInfo folder:bucketName){
                        try{
                            // Matches a substring regardless of case. An entry whose name check
                            // throws is logged and dropped.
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
      * Static holders keep no link to the adapter, and the folder holder caches the two text views
      * and the clickable row root.
      */
     public  static class FolderTypeViewHolder  extends RecyclerView.ViewHolder {
         TextView videoname_text, videosize_text;
         RelativeLayout mainview;
         FolderTypeViewHolder(View itemView) {
             super(itemView);
             videoname_text = itemView.findViewById(R.id.videoname_text);
             videosize_text = itemView.findViewById(R.id.videosize_text);
             mainview = itemView.findViewById(R.id.mainview);
         }
     }

     /**
      * Only the root layout is kept, because the must-watch row shows nothing bound from the
      * entry.
      */
     public static class MustWatchTypeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainviewmustwatch;
        MustWatchTypeViewHolder(View mustWatchedView) {
            super(mustWatchedView);
            mainviewmustwatch =mustWatchedView.findViewById(R.id.mainviewmustwatch);
        }
    }

}
