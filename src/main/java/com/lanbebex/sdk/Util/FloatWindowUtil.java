/*
 * Manages one floating view laid over the app through WindowManager, all in static state. show
 * needs a logged-in user and no view already added. On first use, or after removeView has
 * discarded the view, show calls init; init picks the WindowManager and window type from the kind
 * of Context, builds the view and fills the shared layout params, and show then adds the view.
 * removeView posts the removal to the UI thread, destroys the view and nulls it, so the next show
 * rebuilds it with the context passed at that time.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanbebex.sdk.AVCallFloatView;
import com.lanbebex.sdk.LanbeBexManager;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowUtil {
    /**
     * Chosen in init: the activity's own manager for an Activity context, otherwise the
     * application's window service.
     */
    private static WindowManager windowManager;
    /**
     * Created once and reused across shows; each init overwrites its fields.
     */
    private static WindowManager.LayoutParams mParams;
    private static AVCallFloatView floatView;
    /**
     * Set only by init, so removeView does nothing before the first init.
     */
    private static Context mContext;
    /**
     * True while the view is not added; show returns early when it is false.
     */
    private static boolean isWindowDismiss;

    static {
        // Starts true so the first show can add the view.
        FloatWindowUtil.isWindowDismiss = true;
    }

    /**
     * Any exception is printed and swallowed, leaving whichever fields were already assigned.
     */
    private static void init(final Context context) {
        try {
            if (FloatWindowUtil.mParams == null) {
                FloatWindowUtil.mParams = new WindowManager.LayoutParams();
            }
            FloatWindowUtil.mContext = context;
            // An Activity context gets an in-app window of TYPE_APPLICATION, which needs no
            // overlay permission, and its decor view is also switched to a fullscreen system UI
            // mode chosen by API level.
            if (context instanceof Activity) {
                FloatWindowUtil.windowManager = ((Activity)context).getWindowManager();
                FloatWindowUtil.mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(8);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
            else {
                FloatWindowUtil.windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // Window type by API level for a non-Activity context: 26 and up gets
                // TYPE_APPLICATION_OVERLAY, 24 to 25 gets TYPE_PHONE, 19 to 23 gets TYPE_TOAST and
                // below 19 gets TYPE_PHONE. For example, API 23 fails the greater-than-M test and
                // lands on TYPE_TOAST.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8起普通应用只能使用TYPE_APPLICATION_OVERLAY
                    FloatWindowUtil.mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        FloatWindowUtil.mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    else {
                        FloatWindowUtil.mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                }
                else {
                    FloatWindowUtil.mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
            final List<AVCallFloatView.ActivityType> list = new ArrayList<AVCallFloatView.ActivityType>();
            // The REDPAPER entry depends on LTUtil.mActiviyOpen at the moment the view is built;
            // an existing view keeps the list it was built with.
            if (LTUtil.mActiviyOpen == 1) {
                list.add(AVCallFloatView.ActivityType.REDPAPER);
            }
            if (FloatWindowUtil.floatView == null) {
                FloatWindowUtil.floatView = new AVCallFloatView(context, list);
            }
            FloatWindowUtil.mParams.packageName = context.getPackageName();
            FloatWindowUtil.mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            FloatWindowUtil.mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL lets key input, and touches
            // outside the view, go to the windows behind it.
            FloatWindowUtil.mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            FloatWindowUtil.mParams.format = PixelFormat.RGBA_8888;
            // With START and TOP gravity, x and y are offsets from the top-left corner. x = 0 pins
            // the view to the left edge and y is half the display height, so on a display 1920
            // pixels tall the view's top sits at 960.
            FloatWindowUtil.mParams.gravity = Gravity.START | Gravity.TOP;
            final Point point = new Point();
            FloatWindowUtil.windowManager.getDefaultDisplay().getSize(point);
            final int height = point.y;
            FloatWindowUtil.mParams.x = 0;
            FloatWindowUtil.mParams.y = height / 2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void show(final Context context) {
        try {
            // Checks run in order (already shown, then not logged in), and each one logs and
            // returns without changing anything.
            if (!FloatWindowUtil.isWindowDismiss) {
                Log.e("Tag", "view is already added here");
                return;
            }
            if (!LTUserData.s_hasLogin) {
                Log.e("Tag", "please login first");
                return;
            }
            if (FloatWindowUtil.floatView == null) {
                // init runs only when there is no view, so the context passed here is ignored
                // while a view exists.
                init(context);
            }
            FloatWindowUtil.floatView.setParams(FloatWindowUtil.mParams);
            FloatWindowUtil.floatView.setIsShowing(true);
            // Flag cleared only once addView succeeds; if it throws, the exception is printed and
            // a later show tries again.
            FloatWindowUtil.windowManager.addView(FloatWindowUtil.floatView, FloatWindowUtil.mParams);
            FloatWindowUtil.isWindowDismiss = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The null checks run on the caller's thread; the removal itself is posted to the UI thread of
     * LanbeBexManager.m_activity.
     */
    public static void removeView() {
        if (FloatWindowUtil.floatView != null && FloatWindowUtil.mContext != null) {
            LanbeBexManager.m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatWindowUtil.floatView.setIsShowing(false);
                    // The flag is set before removal and restored to false if removeViewImmediate
                    // throws. In that case floatView is neither destroyed nor nulled, so a later
                    // removeView can try again.
                    FloatWindowUtil.isWindowDismiss = true;
                    try {
                        FloatWindowUtil.windowManager.removeViewImmediate(FloatWindowUtil.floatView);
                        FloatWindowUtil.floatView.onDestroy();
                        // Nulling the view makes the next show call init and build a fresh one.
                        FloatWindowUtil.floatView = null;
                    }
                    catch (Exception ex) {
                        FloatWindowUtil.isWindowDismiss = false;
                    }
                }
            });
        }
    }
}
