/*
 * Finds the top and bottom safe insets of a display cutout for one Activity's window and reports
 * them through a CheckCutoutInsetsCallback. CheckCutout tries a chain of vendor-specific probes in
 * a fixed order, each using reflection or a system feature query to write into one shared
 * CutoutInsets object, and the first probe that returns true ends the chain with a success report.
 * If none returns true, the fallback on API 28 and above arms a one-shot insets listener on the
 * decor view, which reads the platform DisplayCutout and reports later. Below API 28 the fallback
 * reports failure at once. Every report passes the same CutoutInsets instance that
 * GetCutoutMeasurement returns.
 */
package com.obsatix.displaymode;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class CutoutInsetsDetector
{
    private Activity mTargetActivity;
    /**
     * Shared mutable measurement that every probe and the insets listener write into. Fields are
     * never reset between probes, so a value set by one path stays in later reports unless another
     * path overwrites it.
     */
    private CutoutInsets mCutouInsets;
    private CheckCutoutInsetsCallback mCallback;

    public CutoutInsetsDetector(Activity activity, CheckCutoutInsetsCallback callback)
    {
        mTargetActivity=activity;
        // Built from the activity's window, so the activity must already have a window when the
        // detector is constructed.
        mCutouInsets=new CutoutInsets(activity.getWindow());
        mCallback=callback;
    }
    public CutoutInsets GetCutoutMeasurement()
    {
        return mCutouInsets;
    }
    /**
     * Each probe runs only if every earlier one returned false, so the order decides which source
     * wins. A matched probe reports synchronously with hascutout true. Only the platform fallback
     * can report later, from the insets listener.
     */
    public void CheckCutout()
    {
        if(MatchVivo(mTargetActivity))
        {
            mCallback.OnChecked(true,"MatchVivo",mCutouInsets);
            return;
        }

        if(MatchHuawei(mTargetActivity))
        {
            mCallback.OnChecked(true,"MatchHuawei",mCutouInsets);
            return;
        }

        if(MatchOppo(mTargetActivity))
        {
            mCallback.OnChecked(true,"MatchOppo",mCutouInsets);
            return;
        }

        if(MatchXiaomi(mTargetActivity))
        {
            mCallback.OnChecked(true,"MatchXiaomi",mCutouInsets);
            return;
        }
        MatchAndroidPlatform28(mTargetActivity,mCallback);
    }
    private boolean MatchXiaomi(Context context)
    {
        try {
            // The class is loaded through the context's class loader. Any failure, such as a
            // missing class or method or a failed cast, is caught below, logged, and turned into
            // false.
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[2];
            paramTypes[0]= String.class;
            paramTypes[1]= int.class;
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //Parameters
            Object[] params= new Object[2];
            params[0]= "ro.miui.notch";
            params[1]= 0;
            // The class object is passed as the receiver of a static method. The default of 0 is
            // returned when the property is unset, so only a value of exactly 1 counts as a match.
            int hasNotch = (Integer) getInt.invoke(SystemProperties, params);
            if (hasNotch == 1) {
                // getIdentifier returns 0 when the framework dimen does not exist, which is why
                // the check is > 0 and a fixed value is used otherwise.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    mCutouInsets.safeInsetTop=context.getResources().getDimensionPixelSize(resourceId);
                } else {
                    mCutouInsets.safeInsetTop = 85;
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("MatchXiaomi",e.toString());
        }
        return false;
    }
    /**
     * Returns false when the utility class, the method or the size array is unusable, or when any
     * exception is thrown. Otherwise it returns true.
     */
    public boolean MatchHuawei(Context context) {
        boolean isSuccessful=false;

        try
        {
            //通过反射拿到类里面的方法
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");

            if(HwNotchSizeUtil==null)
            {
                return  isSuccessful;
            }
            //通过方法名拿到方法
            @SuppressWarnings("unchecked")
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if(hasNotchInScreen==null)
            {
                return  isSuccessful;
            }
            //true表示有刘海  false表示无刘海
            if(!(Boolean)hasNotchInScreen.invoke(HwNotchSizeUtil))
            {
                // Reached when the utility reports no notch. Returning true still ends
                // CheckCutout's chain, and the insets are left as they were.
                return true;
            }
            //getNotchSize 返回 int[2] 数组 第0个元素是宽度,第1个元素是高度
            Method getNotchSize=HwNotchSizeUtil.getMethod("getNotchSize");

            int NotchSize[]=(int[])getNotchSize.invoke(HwNotchSizeUtil);

            if(NotchSize!=null&&NotchSize.length>=2)
            {
                // Following the array layout noted above, index 1 holds the height and becomes the
                // top inset. For example, {w, 80} sets safeInsetTop to 80.
                mCutouInsets.safeInsetTop=NotchSize[1];
            }
            else
            {
                return isSuccessful;
            }
        }
        catch (Exception e)
        {
            Log.e("MatchHuawei",e.toString());
            return  isSuccessful;
        }

        isSuccessful=true;
        return isSuccessful;
    }
    /**
     * Queries two feature flags by reflection. The flags set the top and bottom insets
     * independently. The method returns true whenever both invocations succeed, even if neither
     * flag is set, so the later probes are skipped.
     */
    private boolean MatchVivo(Context context)
    {
        try
        {
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            @SuppressWarnings("unchecked")
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport",int.class);
            if(FtFeature==null)
            {
                return false;
            }
            // The invoke result is unboxed, so a null return throws and takes the catch path,
            // which returns false.
            boolean hasTopNotch=(Boolean)isFeatureSupport.invoke(FtFeature,0x00000020);
            boolean hasBottomNotch=(Boolean)isFeatureSupport.invoke(FtFeature,0x00000008);
            if(hasTopNotch)
            {
                mCutouInsets.safeInsetTop=27;
            }
            if(hasBottomNotch)
            {
                mCutouInsets.safeInsetBottom=24;
            }

        }
        catch (Exception e)
        {
            Log.e("MatchVivo",e.toString());
            return false;
        }

        return true;
    }
    /**
     * Sets fixed top and bottom insets when the package manager reports the feature. Any exception
     * is only logged.
     */
    public boolean MatchOppo(Context context)
    {
        try
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR
                    && context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
            {
                mCutouInsets.safeInsetTop=80;
                mCutouInsets.safeInsetBottom=20;
            }
        }
        catch(Exception e)
        {
            Log.e("MatchOppo",e.toString());
        }
        return false;
    }

    /**
     * Reads the framework status bar height in pixels. It returns 0 when the resource is absent.
     */
    private static int getStatusBarHeight (Context context)
    {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)  {
            statusBarHeight = context. getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Does nothing below API 28, and then no callback fires. Each call arms one report, because
     * the listener removes itself after its first invocation. DisplayModeHelper calls this again
     * to get a fresh report after it changes the bars.
     */
    public void  setOnApplyWindowInsetsListener(final View decorView){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){//>=28
            //设置视图View的监听
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    Log.d("DisplayModeHelper","onApplyWindowInsets");
                    // A null insets object reports failure and leaves the stored values untouched.
                    if (windowInsets == null) {
                        mCallback.OnChecked(false,"null == windowInsets",mCutouInsets);
                        return windowInsets;
                    }

                    //API 28以上通过windowInsets.getDisplayCutout()获取刘海信息
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                    // With no cutout the report says false but still carries whatever the shared
                    // insets hold, including values from an earlier probe.
                    if (displayCutout == null) {
                        Log.d("DisplayModeHelper","WindowInsets-cutout null" + " bottom:" + mCutouInsets.safeInsetBottom + " top:" + mCutouInsets.safeInsetTop);
                        mCallback.OnChecked(false,"null == cutout",mCutouInsets);
                    } else {
                        // The platform safe insets overwrite any values a vendor probe left
                        // behind.
                        mCutouInsets.safeInsetTop = displayCutout.getSafeInsetTop();
                        mCutouInsets.safeInsetBottom = displayCutout.getSafeInsetBottom();
                        Log.d("DisplayModeHelper","WindowInsets-cutout bottom:" + mCutouInsets.safeInsetBottom + " top:" + mCutouInsets.safeInsetTop);
                        mCallback.OnChecked(true,"Match android platform28",mCutouInsets);
                    }

                    //去除监听，只回调一次
                    decorView.setOnApplyWindowInsetsListener(null);

                    return windowInsets;
                }
            });
        }
    }

    /**
     * Reports failure synchronously when the decor view is null or the API is below 28. Otherwise
     * the only report comes from the listener on the next insets dispatch.
     */
    private void  MatchAndroidPlatform28(Activity activity, CheckCutoutInsetsCallback callback)
    {

        View decorView = activity.getWindow().getDecorView();
        if (decorView==null){
            callback.OnChecked(false,"MatchAndroidPlatform28 decorView=null:",mCutouInsets);
            return;
        }

        //API 28以上，刘海屏手机判定
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            // On an API 26 device, for example, the message reads "…SDK_INT<28, …SDK_INT=26".
            callback.OnChecked(false,"android.os.Build.VERSION.SDK_INT<"+android.os.Build.VERSION_CODES.P+
                    ", android.os.Build.VERSION.SDK_INT="+android.os.Build.VERSION.SDK_INT,mCutouInsets);
            return;
        }

        setOnApplyWindowInsetsListener(decorView);
    }
}
