/*
 * Sets up the tab pager, creates the BrowserManager over the browser_windows frame, and wires the
 * search field to the local tab's folder adapter. It then starts the ad, the first-run disclaimer
 * and the storage permission request, in that order. Back presses go to the browser windows first,
 * so the tabs are left only once no window remains.
 */
package com.evmevex.sunwayapps.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.extra.AdManager;
import com.evmevex.sunwayapps.fragments.LocalVideoFragment;
import com.evmevex.sunwayapps.pageradapter.ViewpagerAdapter;
import com.evmevex.sunwayapps.utilities.Preference;
import com.garrilia.PermissionRequestCodes;
import com.garrilia.browsing_feature.BrowserManager;

/**
 * The launcher: the four tabs, a search field over the local folders, and the browser windows
 * that open over the tabs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate and kept for the activity's life; onBackPressed and getBrowserManager
     * both rely on onCreate having run.
     */
    private BrowserManager browserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewpagerAdapter(this, getSupportFragmentManager()));
        // goBack reads this frame's children to find the top window, so the frame must exist in
        // activity_main.
        browserManager = new BrowserManager(this, findViewById(R.id.browser_windows));

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists once the local tab has found videos.
                if (LocalVideoFragment.folderAdapter != null) {
                    // The adapter is a static field of the fragment, so it is read afresh on each
                    // keystroke rather than captured once.
                    LocalVideoFragment.folderAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        AdManager.getInstance().createAd(this);

        // The disclaimer opens over this activity, which still finishes onCreate; while the flag
        // stays true the disclaimer appears again on every launch.
        if (Preference.getIsFirstTime(this)) {
            startActivity(new Intent(this, DisclaimerActivity.class));
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionRequestCodes.DOWNLOADS);
        }
    }

    public BrowserManager getBrowserManager() {
        return browserManager;
    }

    /**
     * Back goes back in the open browser window's page, then closes the window, and only then
     * leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (!browserManager.goBack()) {
            super.onBackPressed();
        }
    }
}
