/*
 * A callback that asks to cancel a list row, given the clicked view and its position.
 */
package com.garrilia.download_feature;

import android.view.View;

public interface OnDownloadCanelListener {
    void onDownloadCancel(View view, int position);
}
