package com.evmevex.sunwayapps.Font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view for layouts. No font file ships with the app, so it draws in the default
 * typeface.
 */
public class FontText extends AppCompatTextView {
    public FontText(Context context) {
        super(context);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
