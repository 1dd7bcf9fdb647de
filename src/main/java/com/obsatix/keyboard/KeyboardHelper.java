/*
 * Detects the soft keyboard opening and closing by measuring a view's visible window frame on
 * every global layout pass of its tree. When the visible height differs from the last seen value,
 * it compares the gap with the root view height and reports either a show with the covered height
 * or a close to one listener. Nothing keeps the helper reachable except the layout listener
 * registered in its constructor.
 */
package com.obsatix.keyboard;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHelper {
    private static String TAG = "keyboard";
    public static void listenerKeyboardForView(View v, OnKeyboardShowListener listener){
        new KeyboardHelper(v, listener);
    }


    public interface OnKeyboardShowListener {
        void onShowKeyboard(int keyboardUsedHeight);

        void onClosedKeyboard();
    }

    private View mChildOfContent;
    private OnKeyboardShowListener mListener;


    private KeyboardHelper(View v, OnKeyboardShowListener listener) {
        mChildOfContent = v;
        mListener = listener;

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    /**
     * Starts at 0, so the first layout pass with a nonzero visible height counts as a change and
     * fires one show or close callback.
     */
    private int usableHeightPrevious;

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        Log.i(TAG, "usableHeightPrevious:" + usableHeightPrevious + ", usableHeightNow:" + usableHeightNow);

        // Callbacks fire only on a change of visible height, so repeated layouts with the keyboard
        // still open do not report it again.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            Log.i(TAG, "heightDifference:" + heightDifference + ", usableHeightSansKeyboard:" + usableHeightSansKeyboard);
            // Example: with a root of 2400 px and a visible 1400 px, the difference is 1000, which
            // is above 600, so a show is reported with 1000. A 100 px gap from system bars stays
            // under the quarter and reports closed.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if(mListener != null)
                    mListener.onShowKeyboard(heightDifference);
            } else {
                if(mListener != null)
                    mListener.onClosedKeyboard();
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
