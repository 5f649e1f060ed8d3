package com.talsarex.android.farescout;

import android.content.Context;
import android.support.v7.widget.ShareActionProvider;

/**
 * Need a custom share action provider to add a listener that tells us when the sharemenu is closed.
 * Handles the UI appearance.
 */
public class CustomShareActionProvider extends ShareActionProvider {

    public CustomShareActionProvider(Context context) {

        super(context);
    }

    private ShareMenuListener mListener;

    @Override
    public void subUiVisibilityChanged(boolean isVisible){
        super.subUiVisibilityChanged(isVisible);
        if (mListener != null)
            mListener.onMenuVisibilityChanged(isVisible);

    }

    public void setShareMenuListener(ShareMenuListener listener){
        mListener = listener;
    }

    public interface ShareMenuListener{
        void onMenuVisibilityChanged(boolean isShowing);
    }
}
