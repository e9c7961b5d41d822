/*
 * Base fragment whose helpers cast the host activity and its application to the app's MainActivity
 * and LMvdApp types.
 */
package com.garrilia;

import android.support.v4.app.Fragment;

import com.evmevex.sunwayapps.ui.MainActivity;

public class LMvdFragment extends Fragment {
    public MainActivity getLMvdActivity() {
        return (MainActivity) getActivity();
    }

    public LMvdApp getLMvdApp() {
        return (LMvdApp) getActivity().getApplication();
    }
}
