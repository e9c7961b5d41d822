/*
 * Receives taps on a list row's state icon along with its position.
 */
package com.selleren;

import android.view.View;

public interface MenuItemClickLister {
    void onMenuListClick(View view, int position);
}
