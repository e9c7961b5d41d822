package com.evmevex.sunwayapps.pageradapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evmevex.sunwayapps.fragments.LocalVideoFragment;
import com.garrilia.BrowsingHomeFragment;
import com.garrilia.download_feature.fragments.DownloadingFragment;

/**
 * Four tabs in fixed order: Local, Online and the two download tabs. getItem, getCount and
 * getPageTitle must stay in step when tabs change.
 */
public class ViewpagerAdapter extends FragmentPagerAdapter{
    private Activity activity;
    public ViewpagerAdapter(Activity activity,FragmentManager fm) {
        super(fm);
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 falls back to the local video fragment.
        if(position==0)
        {
            LocalVideoFragment localVideoFragment=new LocalVideoFragment(activity);
            return localVideoFragment;
        }
        else if(position==1)
        {
            BrowsingHomeFragment browsingHomeFragment=new BrowsingHomeFragment();
            return browsingHomeFragment;
        }
        else if(position==2)
        {
            // Positions 2 and 3 share DownloadingFragment. The flag is false for position 2 and
            // true for position 3, the tab titled Downloaded.
            DownloadingFragment downloadingFragment=new DownloadingFragment(activity,false);
            return downloadingFragment;
        }
        else if (position ==3)
        {
            DownloadingFragment downloadingFragment=new DownloadingFragment(activity,true);
            return downloadingFragment;
        }
        else
        {
            LocalVideoFragment localVideoFragment=new LocalVideoFragment(activity);
            return localVideoFragment;
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of handled positions. Raising it without adding a branch shows
        // another local tab.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Local";
            case 1:
                return "Online";
            case 2:
                return "Downloding";
            case 3:
                return "Downloaded";
            default:
                return "Local";
        }
    }
}
