/*
 * Sets up one Activity for full-screen display that extends into the cutout area, and switches the
 * system bars between shown and hidden. Initialize must run first. It stores the activity once,
 * installs debug logging listeners, removes system UI visibility listeners from the view tree,
 * opts into short-edge cutout layout and starts a CutoutInsetsDetector. The detector's callback
 * forwards every inset report to native code through GameActivity.nativeRefreshDisplay.
 * SetNavigationBarVisible runs on the UI thread and branches by API level, and on API 30 and above
 * it re-arms the detector so the bar change produces a new report.
 */
package com.obsatix.displaymode;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.obsatix.notifylib.GameActivity;

import java.util.ArrayList;
import java.util.List;

public class DisplayModeHelper
{
    /**
     * Holds the first activity passed to Initialize. Later calls keep this one.
     */
    private static Activity sTargetActivity;
    private static CutoutInsetsDetector sCutoutDetector;

    /**
     * Collects views depth-first in pre-order. For example, a decor view with child A (which has
     * child A1) and child B yields [decor, A, A1, B].
     */
    private static void GatherChildren (View view, List<View> result) {
        result.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); ++i)
                GatherChildren(parent.getChildAt(i), result);
        }
    }

    private static List<View> GetViewChildren(View parent)
    {
        List<View> views = new ArrayList<View>();
        GatherChildren(parent, views);
        return views;
    }
    /**
     * Logs the window attributes on every global layout pass. The listener is never removed.
     */
    private static void DebugGlobalLayout_Android_11_29()
    {
        Window window = sTargetActivity.getWindow();
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("DisplayModeHelper","onGlobalLayout:"+window.getAttributes().toString());
            }
        });
    }
    /**
     * getInsetsController exists only from API 30, so this is called only on that branch. It logs
     * the bar behavior and type mask whenever the controllable insets change.
     */
    private static void DebugGlobalLayout_Android_30()
    {
        WindowInsetsController controller = sTargetActivity.getWindow().getInsetsController();
        controller.addOnControllableInsetsChangedListener(new WindowInsetsController.OnControllableInsetsChangedListener() {
            @Override
            public void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
                Log.d("DisplayModeHelper","DebugGlobalLayoutAndroid30-Behavior:"+controller.getSystemBarsBehavior()+" TypeMask:"+typeMask);
            }
        });
    }
    public static void Initialize(Activity activity)
    {
        // Makes Initialize run once. A second activity is ignored and the detector is not
        // recreated.
        if(sTargetActivity!=null)
        {
            return;
        }
        sTargetActivity=activity;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            {
                DebugGlobalLayout_Android_30();
            }
            else
            {
                DebugGlobalLayout_Android_11_29();
            }


            List<View> views=GetViewChildren(sTargetActivity.getWindow().getDecorView());

            for(int i=0;i<views.size();i++)
            {
                // Passing null removes the visibility listener from every view present in the tree
                // at this moment. Views added later keep their listeners.
                views.get(i).setOnSystemUiVisibilityChangeListener(null);
            }
        }
        // Runs before detection so the window is laid out into the cutout area before the API 28+
        // insets path reads it.
        UseCutoutArea();

        sCutoutDetector=new CutoutInsetsDetector(sTargetActivity, new CheckCutoutInsetsCallback() {
            @Override
            public void OnChecked(boolean hascutout, String message, CutoutInsets measurement) {
                // Runs on every report, including each re-armed insets callback.
                GameActivity.nativeRefreshDisplay(measurement.safeInsetTop, measurement.safeInsetBottom,
                        measurement.getScreenWidth(), measurement.getScreenHeight());
                Log.d("DisplayModeHelper",message+"\ntop="+measurement.safeInsetTop+",bottom="+measurement.safeInsetBottom
                        +" ScreenSize="+measurement.getScreenWidth()+","+measurement.getScreenHeight());

            }
        });

        // May report synchronously, from a vendor probe or an early failure, or later from the
        // insets listener.
        sCutoutDetector.CheckCutout();
    }
    /**
     * Below API 28 the attributes are written back unchanged.
     */
    private static void UseCutoutArea()
    {
        Window window=sTargetActivity.getWindow();
        WindowManager.LayoutParams layoutParam=window.getAttributes();
        //设置使用刘海区域的方式,适用于API 28以上设备
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
            layoutParam.layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParam);
    }
    public static void SetNavigationBarVisible(final boolean navigationBarVisible)
    {
        // Does nothing before Initialize.
        if(null!= sTargetActivity)
        {
            // Bar changes run on the UI thread. runOnUiThread runs the task immediately when
            // already on that thread and queues it otherwise, so the log below may come before or
            // after the inner log.
            sTargetActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int sdkVersion=android.os.Build.VERSION.SDK_INT;
                    Log.d("DisplayModeHelper","SetNavigationBarVisible:"+navigationBarVisible+" SDK:"+sdkVersion);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                    {
                        SetNavigationBarVisible_Android_30(navigationBarVisible);
                    }
                    else if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        SetNavigationBarVisible_Android_11_29(navigationBarVisible);
                    }
                }
            });
            Log.d("DisplayModeHelper","SetNavigationBarVisible:"+navigationBarVisible);
        }

    }
    private static void SetNavigationBarVisible_Android_30(boolean navigationBarVisible)
    {
        Window window = sTargetActivity.getWindow();
        final WindowInsetsController controller = sTargetActivity.getWindow().getInsetsController();
        // Re-arming before changing the bars makes the resulting insets dispatch send one new
        // report to native code. This needs sCutoutDetector, which is set by Initialize.
        sCutoutDetector.setOnApplyWindowInsetsListener(window.getDecorView());
        if (navigationBarVisible)
        {
            Log.d("DisplayModeHelper","Android 30 show(navigationBars)");
            // In visible mode, the status and caption bars are hidden while the navigation bars
            // are shown, and content is laid out inside the remaining bars.
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.captionBar());
            controller.show(WindowInsets.Type.navigationBars());
            window.setDecorFitsSystemWindows(true);
        }
        else
        {
            Log.d("DisplayModeHelper","Android 30 hide(systemBars) + setDecorFitsSystemWindows(false)");
            // In hidden mode, all system bars are hidden, a swipe shows them briefly, and content
            // is drawn edge to edge.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            window.setDecorFitsSystemWindows(false);

        }

    }
    private static void SetNavigationBarVisible_Android_11_29(boolean navigationBarVisible)
    {
        Window window = sTargetActivity.getWindow();
        // Get current window decor view.
        View decorView = window.getDecorView();
        // Get current ui visibility flags.
        int uiOptions = decorView.getSystemUiVisibility();

        // The fullscreen flags are set whatever the argument is. Only the three navigation bits
        // below depend on it, and any other existing flags are kept.
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (navigationBarVisible) {
            // Showing clears the hide, layout-hide and sticky-immersive bits, undoing the else
            // branch exactly.
            uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * sCutoutDetector is null until Initialize runs, so both ratio getters require it first. The
     * values reflect the latest report.
     */
    public static float GetSafeInsetTopHeightRatio()
    {
        return sCutoutDetector.GetCutoutMeasurement().GetSafeInsetTopHeightRatio();
    }

    public static float GetSafeInsetBottomHeightRatio()
    {
        return sCutoutDetector.GetCutoutMeasurement().GetSafeInsetBottomHeightRatio();
    }
    /**
     * Reads only Build fields, so this and the next two getters work before Initialize.
     */
    public static int GetSdkInt()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
    public static String GetManufacturer()
    {
        return android.os.Build.MANUFACTURER;
    }
    public static String GetBrand()
    {
        return android.os.Build.BRAND;
    }
}
