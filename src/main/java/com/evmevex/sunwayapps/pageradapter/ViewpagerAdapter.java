/*
 * Supplies the four tabs of a pager: local videos, an online browsing page, and two download lists
 * that share one fragment class and differ by a flag. Each position pairs a fragment from getItem
 * with a title from getPageTitle. Any position past 3 falls back to the local page in both
 * methods.
 */
package com.evmevex.sunwayapps.pageradapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evmevex.sunwayapps.fragments.LocalVideoFragment;
import com.garrilia.BrowsingHomeFragment;
import com.garrilia.download_feature.fragments.DownloadingFragment;

public class ViewpagerAdapter extends FragmentPagerAdapter{
    private Activity activity;
    public ViewpagerAdapter(Activity activity,FragmentManager fm) {
        super(fm);
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position) {
        if(position==0)
        {
            return new LocalVideoFragment(activity);
        }
        else if(position==1)
        {
            return new BrowsingHomeFragment();
        }
        else if(position==2)
        {
            // The flag is false for the page titled as downloading and true for the page titled
            // Downloaded.
            return new DownloadingFragment(activity,false);
        }
        else if (position ==3)
        {
            return new DownloadingFragment(activity,true);
        }
        else
        {
            return new LocalVideoFragment(activity);
        }
    }

    @Override
    public int getCount() {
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
