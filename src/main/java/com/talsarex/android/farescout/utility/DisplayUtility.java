package com.talsarex.android.farescout.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DisplayUtility {

    /**
     * These are the bounds of View alpha: 0 is fully transparent and 1 is opaque.
     */
    public static final float ALPHA_INVISIBLE = 0f;
    public static final float ALPHA_VISIBLE = 1f;
    /**
     * Duration in milliseconds of the field title fades.
     */
    public static final long TITLE_FADE_TIME = 500;

    /**
     * Hides the soft keyboard of the view that has focus; does nothing without an activity or a
     * focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Without an activity or a focused view there is no window token, so the method returns
        // quietly.
        View view = activity != null ? activity.getCurrentFocus() : null;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hide the keyboard even when it was shown explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
