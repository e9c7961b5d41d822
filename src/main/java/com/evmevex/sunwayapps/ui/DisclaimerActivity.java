/*
 * Shows the disclaimer layout and, when the next text is tapped, stores false through
 * Preference.setIsFirstTime and closes the screen.
 */
package com.evmevex.sunwayapps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evmevex.sunwayapps.Font.FontText;
import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.utilities.Preference;

public class DisclaimerActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        FontText tv_next=findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before finish(), so it is saved even though the activity
                // closes right after.
                Preference.setIsFirstTime(getApplicationContext(),false);
                finish();
            }
        });
    }
}
