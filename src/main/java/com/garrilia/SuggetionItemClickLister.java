/*
 * Callback through which the suggestion list reports a tapped row and its position.
 */
package com.garrilia;

import android.view.View;

public interface SuggetionItemClickLister {
    public void onSuggetionItemClick(View view, int position);
}
