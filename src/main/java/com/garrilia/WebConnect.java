package com.garrilia;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.ui.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebConnect {
    private EditText textBox;
    private MainActivity activity;

    public WebConnect(EditText textBoxView, MainActivity act) {
        textBox = textBoxView;
        activity = act;
    }

    public void connect() {
        String searchBar = textBox.getText().toString();
        //Check if the entry was a URL, If so check HTTP Protocol, then enter that site
        if (searchBar.contains("youtube")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_access_video), Toast.LENGTH_SHORT).show();
        } else if (searchBar.contains("soundcloud")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_access_video), Toast.LENGTH_SHORT).show();
        } else if (Patterns.WEB_URL.matcher(searchBar).matches()) {
            // The check is a plain prefix test, so "https" addresses also pass unchanged.
            if (!searchBar.startsWith("http"))
                searchBar = "http://" + searchBar;
            activity.getBrowserManager().newWindow(searchBar);
        } else {
            String query;
            try {
                query = URLEncoder.encode(searchBar, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                query = searchBar;
            }
            searchBar = "https://google.com/search?q=" + query;
            activity.getBrowserManager().newWindow(searchBar);
        }
    }
}
