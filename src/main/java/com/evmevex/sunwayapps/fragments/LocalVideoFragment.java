/*
 * Lists the device's video folders in a RecyclerView. populateFolders fills AllVideosData through
 * GetVideos and keeps one VideoViewInfo per distinct bucket name. It then queries MediaStore once
 * per folder for a video count and passes the list to a static MultiViewTypeAdapter. onCreateView
 * loads a banner and runs init, which creates the refresh icon that onCreateOptionsMenu uses as an
 * action view with a spinning reload. onResume reloads when Constant.anydownload is set, and
 * populateFolders clears that flag when it finishes.
 */
package com.evmevex.sunwayapps.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.model.VideoViewInfo;
import com.evmevex.sunwayapps.recycleradapter.MultiViewTypeAdapter;
import com.evmevex.sunwayapps.utilities.Constant;
import com.evmevex.sunwayapps.utilities.GetVideos;

import java.util.ArrayList;

public class LocalVideoFragment extends Fragment {

    private View view;
    private RecyclerView recyclerview_localvideo;
    private LinearLayout novideo_layout;
    /**
     * GetVideos appends to this list in place; populateFolders does not reset it, so the refresh
     * handler swaps in a new empty list first.
     */
    private ArrayList<VideoViewInfo> AllVideosData = new ArrayList<>();
    private ArrayList<VideoViewInfo> videosFolderName = new ArrayList<>();
    /**
     * Static, so it outlives this fragment; onResume treats a non-null adapter as proof that
     * folders were loaded once.
     */
    public static MultiViewTypeAdapter folderAdapter;
    Activity activity;
    ImageView iv;

    /**
     * Takes the activity up front; when the no-argument constructor is used, onAttach fills it
     * instead.
     */
    @SuppressLint("ValidFragment")
    public LocalVideoFragment(Activity activity) {
        this.activity = activity;
    }

    public LocalVideoFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_localvideo, container, false);

        showBannerAd();

        init();

        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never be called and the refresh icon would not
        // be wired.
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    private void init() {


        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it is later attached as the refresh menu item's action
        // view.
        iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);

        recyclerview_localvideo = view.findViewById(R.id.recyclerview_localvideo);
        novideo_layout = view.findViewById(R.id.novideo_layout);
        recyclerview_localvideo.setLayoutManager(new LinearLayoutManager(activity));

        populateFolders();

    }

    private void populateFolders() {
        // Started fresh on each call, so a reload does not list folders twice.
        videosFolderName = new ArrayList<>();
        new GetVideos().getAllVideosData(activity, AllVideosData);

        if (AllVideosData.size() > 0) {
            novideo_layout.setVisibility(View.GONE);
            recyclerview_localvideo.setVisibility(View.VISIBLE);
            // Collect each distinct bucket (folder) name once
            for (int i = 0; i < AllVideosData.size(); i++) {
                // flag becomes 1 while folders differ and is reset to 0 on a match before the
                // break. With an empty list the inner loop does not run, so the size check below
                // adds the first folder. E.g. buckets Camera, Movies, Camera give Camera, Movies.
                int flag = 0;
                for (int j = 0; j < videosFolderName.size(); j++) {
                    if (videosFolderName.get(j).getFoldername().equals(AllVideosData.get(i).getBucketName())) {
                        flag = 0;
                        break;
                    } else {
                        flag = 1;
                    }
                }

                if ((videosFolderName.size() == 0) || flag == 1) {
                    VideoViewInfo videoViewInfo = new VideoViewInfo();
                    videoViewInfo.setfoldername(AllVideosData.get(i).getBucketName());
                    videosFolderName.add(videoViewInfo);
                }
            }


            for (int i = 0; i < videosFolderName.size(); i++) {
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE};
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                // One query per folder, filtered by bucket display name and ordered newest first;
                // only the row count is read.
                Cursor cursor = activity.getContentResolver().query(uri, projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{videosFolderName.get(i).getFoldername()},

                        MediaStore.Video.Media.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    VideoViewInfo videoViewInfo = videosFolderName.get(i);
                    // A folder whose query returns no rows keeps its default size and view type.
                    if (cursor.getCount() > 0) {
                        videoViewInfo.setfoldersize(cursor.getCount());
                        videoViewInfo.setViewtype(0);
                        videosFolderName.set(i, videoViewInfo);
                    }

                    cursor.close();
                }
            }

            folderAdapter = new MultiViewTypeAdapter(activity, videosFolderName);
            recyclerview_localvideo.setAdapter(folderAdapter);

            try {
                // Stops the refresh spinner and clears the flag, so onResume does not reload again
                // until the flag is set elsewhere.
                iv.clearAnimation();
                Constant.anydownload = false;
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // Shows the empty-state layout in place of the list.
            novideo_layout.setVisibility(View.VISIBLE);
            recyclerview_localvideo.setVisibility(View.GONE);
            iv.clearAnimation();
            Constant.anydownload = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // A tap spins the icon once. When that spin ends, it repeats forever and both lists are
        // replaced before reloading, so old entries are dropped. populateFolders stops the spin.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_refresh);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        anim.setRepeatCount(Animation.INFINITE);
                        iv.startAnimation(anim);
                        AllVideosData = new ArrayList<>();
                        videosFolderName = new ArrayList<>();
                        populateFolders();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                iv.startAnimation(anim);
                Toast.makeText(activity, "Refrshing", Toast.LENGTH_SHORT).show();
            }
        });

        // With iv as the action view, taps on the refresh item reach iv's click listener.
        menu.findItem(R.id.action_refresh).setActionView(iv);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:

                // This path only starts an endless spin; it does not reload the folders.
                final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_refresh);
                anim.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(anim);

                break;
            case R.id.privacypolicy:

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacypolicy.example/hd-video-player/"));
                startActivity(intent);

                break;

            case R.id.rate:

                // Tries the store app first and falls back to the web page if no app handles the
                // market link.
                Uri marketUri = Uri.parse("market://details?id=com.evmevex.sunwayapps");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evmevex.sunwayapps")));
                }

                break;

            case R.id.share:
                try {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.evmevex.sunwayapps" + "\n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
        // Returns the superclass result whichever item was chosen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a constructor-supplied activity and otherwise casts the attached context.
        if (activity == null) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("TAG", "onResume: " + Constant.anydownload);
        // Reloads only after a flagged download and only once some instance has built the adapter.
        if (Constant.anydownload && folderAdapter != null) {
            populateFolders();
        }


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void showBannerAd() {
        AdView mAdView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();


        // Hidden until onAdLoaded, so a failed load leaves no empty banner space.
        mAdView.setVisibility(View.GONE);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

        });
    }
}
