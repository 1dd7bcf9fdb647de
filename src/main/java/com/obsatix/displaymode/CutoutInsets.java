/*
 * Turns inset pixel counts assigned by the caller into fractions of the window's height, which is
 * measured again on every call.
 */
package com.obsatix.displaymode;

import android.graphics.Point;
import android.view.View;
import android.view.Window;

/**
 * Safe insets in pixels, measured against the window's screen size.
 */
public class CutoutInsets
{
    public int safeInsetTop = 0;
    public int safeInsetBottom = 0;
    private Window mWindow;

    public CutoutInsets(Window window)
    {
        mWindow = window;
    }

    /**
     * The decor view's size once it is laid out, else the display's size.
     */
    private Point GetScreenSize()
    {
        // Before layout the decor view reports 0 by 0, so the display's real size, which includes
        // the system bars, is used instead.
        View decorView = mWindow.getDecorView();
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0)
            return new Point(decorView.getWidth(), decorView.getHeight());
        Point size = new Point();
        mWindow.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public int getScreenWidth()
    {
        return GetScreenSize().x;
    }

    public int getScreenHeight()
    {
        return GetScreenSize().y;
    }

    public float GetSafeInsetTopHeightRatio()
    {
        int height = getScreenHeight();
        // Example: safeInsetTop 88 on a 2400-pixel height gives 0.0367; a height of 0 returns 0
        // instead of Infinity or NaN.
        return height == 0 ? 0 : (float) safeInsetTop / height;
    }

    public float GetSafeInsetBottomHeightRatio()
    {
        int height = getScreenHeight();
        return height == 0 ? 0 : (float) safeInsetBottom / height;
    }
}
