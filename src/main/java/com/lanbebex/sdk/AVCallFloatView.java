/*
 * Shows a draggable floating icon in a window and manages the windows it opens from there. The
 * view is moved only through windowManager.updateViewLayout with the shared mParams, so the view
 * must already be attached with those params before any touch arrives. setParams also starts the
 * idle timer. After 6 s without touch, the handler slides the icon halfway off the nearer edge; a
 * touch brings it back. On release, a tap opens either the bridge activity or a button menu, and a
 * drag starts a frame-by-frame snap to the side. The menu can open a WebView window with its own
 * close-button window; onDestroy tears these down.
 */
package com.lanbebex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

public class AVCallFloatView extends FrameLayout {
    private static final String TAG = "AVCallFloatView";
    
    /**
     * Idle delay in milliseconds before the icon tucks away; it is posted from setParams and again
     * on each ACTION_UP.
     */
    private final static int TIME_FLOATWINDOW = 6 * 1000;

    private WebView mWebView;
    private ImageButton mWebViewCloseBtn;
    private Context mContext;

    private String mFloatImageName;
    private ImageView mImageViewFloat;
    private View mMenuLayout;
    private View mFloatView;
    /**
     * Window type for the WebView and close-button windows; it is set once in initView and read in
     * openWebView and getWebViewParams.
     */
    private int mLayoutParamsType;

    /**
     * Latest raw pointer position on screen, updated on DOWN and MOVE.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Raw position at ACTION_DOWN; on release it is compared with xInScreen/yInScreen to tell a
     * tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Touch offset inside the view, subtracted in updateViewPosition so the icon does not jump to
     * put its corner under the finger.
     */
    private float xInView;
    private float yInView;

    /**
     * True while AnchorAnimRunnable runs; onTouchEvent consumes and ignores every event until it
     * is cleared.
     */
    private boolean isAnchoring = false;
    /**
     * Set from outside; when false, the snap animation stops at its next frame.
     */
    private boolean isShowing = false;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams mParams = null;
    
    /**
     * Handles any message, which is only sent by timingFloatWindowRunnable. It resets the icon,
     * drops an open menu, then shifts the icon by half of (its width + 10dp). Example: width
     * 120px, 10dp = 20px at density 2, so the offset is (120+20)/2 = 70px, to the left when
     * mParams.x is under half the display width.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {			
            mImageViewFloat.setImageResource(ResId.getResId("drawable", mFloatImageName));
			if (null != mMenuLayout && mMenuLayout.isShown()) {
				AVCallFloatView.this.removeView(mMenuLayout);
			}
			if (mParams.x < windowManager.getDefaultDisplay().getWidth() / 2) {
				// 半隐藏在屏幕外
				translateAnim(mFloatView,
						-(mFloatView.getWidth() + LTUtil.dip2px(getContext(), 10)) / 2);
			} else {
				// 半隐藏在屏幕外
				translateAnim(mFloatView,
						(mFloatView.getWidth() + LTUtil.dip2px(getContext(), 10)) / 2);
			}
			return true;
		}
	});

    public enum ActivityType {
        REDPAPER, REWARD_VIDEO
    }
    
    private List<ActivityType> mActivityList;
    
    /**
     * activityList is stored before initView because initView reads it. If the context is an
     * Activity, its window is also forced fullscreen.
     */
    public AVCallFloatView(Context context, List<ActivityType> activityList) {
        super(context);
        mContext = context;
        if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        setActivityList(activityList);
        initView(context);
    }

	/**
	 * The animation always starts at offset 0, so x is an absolute offset from the laid-out
	 * position, not a cumulative one. Calling it with 0, as ACTION_DOWN does, brings a tucked icon
	 * fully back.
	 */
	private void translateAnim(View view, float x) {
		Animation translateAnimation = new TranslateAnimation(0, x, 0, 0);
		translateAnimation.setDuration(100);// 动画持续时间
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);// 存在startAnimation、clearAnimation
												// 来回切换设置，所以需要将移动属性保留
	}

	/**
	 * Inflates the icon layout and picks the icon drawable. With REDPAPER in the list, it uses the
	 * second image and resizes it to the lt_dp_80 dimension.
	 */
	private void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mFloatView = LayoutInflater.from(context).inflate(ResId.getResId("layout", "lanbebex_float_window_layout"), null);
        mImageViewFloat = mFloatView.findViewById(ResId.getResId("id", "float_image"));

        if (mActivityList.contains(ActivityType.REDPAPER)) {
        	mFloatImageName = "lanbebex_float_image_2";
            ResId.init(context);
            // The dimen string has its unit suffix stripped before parsing, for example "80.0dip"
            // → "80.0" → 80.0, then converted to pixels.
            Float size = Float.valueOf(context.getString(ResId.getResId("dimen", "lt_dp_80")).replace("dp", "").replace("dip", ""));
            mImageViewFloat.getLayoutParams().width = LTUtil.dip2px(context, size);
            mImageViewFloat.getLayoutParams().height = LTUtil.dip2px(context, size);
        } else {
        	mFloatImageName = "lanbebex_float_image";
        }
        mImageViewFloat.setImageResource(ResId.getResId("drawable", mFloatImageName));

        addView(mFloatView);

        mLayoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    /**
     * All positioning code mutates this params object in place and pushes it back through
     * updateViewLayout. This call also posts the first idle timer.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.mParams = params;
        mHandler.postDelayed(timingFloatWindowRunnable, TIME_FLOATWINDOW);
    }
    
    public void setActivityList(List<ActivityType> activityList) {
        this.mActivityList = activityList;
    }
    
    /**
     * Runs on the handler's thread and hands off to handleMessage, which does the tucking.
     */
    Runnable timingFloatWindowRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);   
        }
    };

    public void setIsShowing(boolean showing) {
        isShowing = showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still consumes the gesture, so drags during a snap do nothing.
        if (isAnchoring)
            return true;
        switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancelling the pending timer here keeps the icon from tucking away in the middle of
			// a drag.
			translateAnim(mFloatView, 0);
			mHandler.removeCallbacks(timingFloatWindowRunnable);
			mImageViewFloat.setImageResource(ResId.getResId("drawable", mFloatImageName));
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY();
			mImageViewFloat.setImageResource(ResId.getResId("drawable", mFloatImageName));
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			mImageViewFloat.setImageResource(ResId.getResId("drawable", mFloatImageName));
			// Each release restarts the 6 s idle countdown.
			mHandler.postDelayed(timingFloatWindowRunnable, TIME_FLOATWINDOW);
			// A tap means the pointer moved no more than the touch slop on both axes. Example:
			// slop 16px, down (100,200), up (110,205): 10 and 5 ≤ 16 → openView; a 40px move →
			// anchorToSide.
			if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				openView();
			} else {
				anchorToSide();
			}
			break;
		default:
			break;
		}
        return true;
    }

    /**
     * With an empty list, opens the bridge activity directly. Otherwise it adds the button menu,
     * unless one is already visible, so repeated taps don't stack menus.
     */
    private void openView() {
        if (mActivityList.size() == 0) {
            Intent intent = new Intent(getContext(), FWMiddleBridgeActivity.class);
            getContext().startActivity(intent);
        } else {
            if (null != mMenuLayout && mMenuLayout.isShown()) {
                return;
            }
            mMenuLayout = createFloatViewMenu();
            addView(mMenuLayout);
        }
    }
    
    /**
     * Builds a horizontal row of three buttons: close, user center and red packet. All three are
     * added whatever the list holds. Sizes come from the icon's laid-out width and height. Width
     * is (1.2 + (n+1)·1.2) × icon width; with n = 1 and a 120px icon that is 3.6 × 120 = 432px.
     */
    private View createFloatViewMenu() {
        final LinearLayout menuLayout = new LinearLayout(mContext);
        
        float weight = mActivityList.size() + 1;
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                (int) ((1 * 1.2 + weight * 1.2) * mImageViewFloat.getWidth()), 
                mImageViewFloat.getHeight());
        menuLayout.setLayoutParams(mLayoutParams);

        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setAlpha(0.9f);

        // The background drawable is resolved by name at runtime through getIdentifier.
        int resId = mContext.getResources().getIdentifier("bg_white_half_circle", "drawable", mContext.getPackageName());        
        menuLayout.setBackground(mContext.getResources().getDrawable(resId));
        
        // 添加关闭按钮
        View buttonView = createMenuButton("", mFloatImageName, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AVCallFloatView.this.removeView(menuLayout);
			}
		});
        menuLayout.addView(buttonView);


        // 添加用户中心按钮
        buttonView = createMenuButton("用户中心", "lanbebex_float_redpaper_usercenter", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AVCallFloatView.this.getContext(), FWMiddleBridgeActivity.class);
                AVCallFloatView.this.getContext().startActivity(intent);
            }
        });
        menuLayout.addView(buttonView);
        
        // 添加领取红包按钮
        buttonView = createMenuButton("领取红包", "lanbebex_float_redpaper", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 获取webview中的领取红包
            	if (mContext instanceof Activity) {
					String webUrl = LTUtil.getRedpaperUrl((Activity) mContext);
					Log.i("LanbebexSdk", webUrl);
					openWebView(webUrl);
				}
            }
        });
        menuLayout.addView(buttonView);

        return menuLayout;
    }
    
    /**
     * Each button is one icon-width wide with a right margin of one fifth of that width. With
     * empty text, the image fills the button. With text, weights 2:1 on zero heights split the
     * height between image and label. Example, icon height 100: padding 10 top and bottom, text
     * size 20px. Image and label share the listener.
     */
    private View createMenuButton(String text, String imageName, View.OnClickListener listener) {
        LinearLayout buttonLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(mImageViewFloat.getWidth(),
                LayoutParams.MATCH_PARENT);
        mLayoutParams.setMargins(0, 0, mImageViewFloat.getWidth() / 5, 0);
        buttonLayout.setLayoutParams(mLayoutParams);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParamsImageView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParamsImageView);

        int resId = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName()); 
        imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
        imageView.setOnClickListener(listener);
        buttonLayout.addView(imageView);

        if (!"".equals(text)) {
            // 刷新图标布局
            buttonLayout.setPadding(0, mImageViewFloat.getHeight() / 10, 0, mImageViewFloat.getHeight() / 10);
            LinearLayout.LayoutParams layoutParamsWeightedImageView = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
            layoutParamsWeightedImageView.weight = 2;
            imageView.setLayoutParams(layoutParamsWeightedImageView);
            
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0);
            layoutParamsTextView.weight = 1;
            textView.setText(text);
            textView.setLayoutParams(layoutParamsTextView);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageViewFloat.getHeight() / 5);
            textView.setTextColor(Color.BLACK);
            textView.setOnClickListener(listener);
            buttonLayout.addView(textView);
        }

        return buttonLayout;
    }
    
    /**
     * Stops the timer and drops the handler. If a WebView exists, the close button is removed,
     * then the WebView is removed and destroyed. After the close button has been used, mWebView is
     * null and only the log line runs.
     */
    public void onDestroy() {
		mHandler.removeCallbacks(timingFloatWindowRunnable);
    	mHandler = null;
    	
    	if (null != windowManager && null != mWebView) {
			Log.i("LanbebexSdk", "webview isActivated() = " + mWebView.isActivated());
			Log.i("LanbebexSdk", "webview isShown() = " + mWebView.isShown());
			windowManager.removeViewImmediate(mWebViewCloseBtn);
			mWebViewCloseBtn = null;
			windowManager.removeViewImmediate(mWebView);			
			mWebView.destroy();
			mWebView = null;				
		} else {
			Log.i("LanbebexSdk", "webview is null!");
		}
    }

    /**
     * Runs as a ~16 ms frame loop via View.post. It interpolates mParams from the start position
     * captured at construction along an accelerate-decelerate curve. When time runs out, x snaps
     * to 0 or screenWidth by side and y keeps its last value.
     */
    private class AnchorAnimRunnable implements Runnable {
        private int animTime;
        private Interpolator interpolator;
        private long currentStartTime;
        private int xDistance, yDistance;
        private int startX, startY;
        private int screenWidth, screenHeight;

        public AnchorAnimRunnable(int time, int xDistance, int yDistance, long currentStartTime, int screenWidth,
                int screenHeight) {
            animTime = time;
            this.currentStartTime = currentStartTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.xDistance = xDistance;
            this.yDistance = yDistance;
            startX = mParams.x;
            startY = mParams.y;

            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        @Override
        public void run() {

            // This end check runs before any interpolation, so a zero duration ends on the first
            // frame with only the side snap.
            if (System.currentTimeMillis() >= currentStartTime + animTime) {
                isAnchoring = false;
                if (mParams.x <= screenWidth / 2) {
                    mParams.x = 0;
                } else {
                    mParams.x = screenWidth;
                }
                windowManager.updateViewLayout(AVCallFloatView.this, mParams);
                return;
            }

            // Example: animTime 300, elapsed 150 → input 0.5 → curve output 0.5 → dx = half of
            // xDistance.
            float percent = interpolator.getInterpolation((float) (System.currentTimeMillis() - currentStartTime) / animTime);

            int dx = (int) (xDistance * percent);
            int dy = (int) (yDistance * percent);

            mParams.x = startX + dx;
            mParams.y = startY + dy;
            // While hidden, mParams still advances, but the window is not updated and no further
            // frame is posted; the stopped animation accepts touches again.
            if (!isShowing) { // 界面被隐藏时停止吸附动画
                isAnchoring = false;
                return;
            }

            windowManager.updateViewLayout(AVCallFloatView.this, mParams);

            postDelayed(this, 16);
        }
    };

    /**
     * Computes the x and y distance to snap to, sizes the duration from them, and starts the frame
     * loop. isAnchoring is set first so touches are ignored at once.
     */
    private void anchorToSide() {

        isAnchoring = true;
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        // centerX <= width/2 holds exactly when mParams.x <= 0.
        int centerX = mParams.x + getWidth() / 2;

        final int margin = dp2px(0);

        int endX;
        int endY;
        // Left cases move x to 0 (distance −x) and the right case moves it to screenWidth. A
        // center between width/2 and half the screen also goes left. Example: screen 1080, width
        // 120, x 700 → centerX 760 > 540 → endX 380.
        if (centerX <= getWidth() / 2) { // 靠左吸附
        	if (mParams.x < 0) {
        		endX = -(mParams.x);
        	} else {
        		endX = -(mParams.x);
        	}
        } else if (centerX > screenWidth / 2) { // 靠右吸附
        	if (mParams.x >= screenWidth - getWidth() / 2) {
        		endX = screenWidth - (mParams.x);
        	} else {
        		endX = screenWidth - (mParams.x);
        	}
        } else { // 靠左吸附
        	if (mParams.x < 0) {
        		endX = -(mParams.x);
        	} else {
        		endX = -(mParams.x);
        	}
        }

        // y is pulled back inside the top or bottom edge; with margin 0, a view already fully
        // inside moves 0.
        if (mParams.y < margin) {
            endY = -mParams.y;
        } else if (mParams.y + getHeight() + margin >= screenHeight) {
            endY = screenHeight - margin - mParams.y - getHeight();
        } else {
            endY = 0;
        }

        // 动画时长按移动距离占屏幕的比例计算
        float ratio;
        float baseTime;
        // The longer axis sets the duration. Example: endX 380 on a 1080 screen → 380/1080 × 600 ≈
        // 211 ms. The abs below handles negative leftward or upward distances.
        if (Math.abs(endX) > Math.abs(endY)) {
            ratio = (float) endX / screenWidth;
            baseTime = 600;
        } else {
            ratio = (float) endY / screenHeight;
            baseTime = 900;
        }

        int time = Math.abs((int) (ratio * baseTime));

        long currentStartTime = System.currentTimeMillis();

        post(new AnchorAnimRunnable(time, endX, endY, currentStartTime, screenWidth, screenHeight));

    }

    /**
     * Scales by display density and truncates toward zero.
     */
    public int dp2px(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps the touch point at the same offset inside the view. Example: raw x 500, xInView 30 →
     * mParams.x 470.
     */
    private void updateViewPosition() {
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }
    
    @SuppressLint("NewApi")
	public void openWebView(String redpaperUrl) {
		if (null == mWebView) {
			mWebView = new WebView(mContext);			
		} else if (null != mWebView.getParent()) {
			// 页面已在显示中，不再重复添加
			return;
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.requestFocus();
		mWebView.loadUrl(redpaperUrl);
		// WindowManager.addView throws if the view is already in a window, so a page already shown
		// is left as it is above.
		windowManager.addView(mWebView, getWebViewParams());
		
		if (null == mWebViewCloseBtn) {
			mWebViewCloseBtn = new ImageButton(mContext);
		}
		mWebViewCloseBtn.setImageDrawable(mContext.getResources().getDrawable(
				this.getResources().getIdentifier("lanbebex_close", "drawable", mContext.getPackageName())));
		// Hides the default button background so only the close icon shows.
		mWebViewCloseBtn.getBackground().setAlpha(0);
		mWebViewCloseBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The WebView is destroyed so the next open builds a new one. The close button is
				// kept and added again.
				windowManager.removeViewImmediate(mWebView);
				mWebView.destroy();
				mWebView = null;
				windowManager.removeViewImmediate(mWebViewCloseBtn);
			}
		});
	
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = mLayoutParamsType;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Unlike the WebView window, the close button is NOT_FOCUSABLE, so it never takes key
		// focus. NOT_TOUCH_MODAL lets touches outside it reach other windows.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.x = 10;
		mLayoutParams.y = 10;
		windowManager.addView(mWebViewCloseBtn, mLayoutParams);
	}
    
    /**
     * Sizes the WebView window to 70% of the long side: landscape takes 70% width and full height,
     * portrait full width and 70% height. Example: 1080×1920 portrait → 1080×1344. It omits
     * NOT_FOCUSABLE, so the page can take input.
     */
    private WindowManager.LayoutParams getWebViewParams() {
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = mLayoutParamsType;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
    			| WindowManager.LayoutParams.FLAG_FULLSCREEN
    			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int screenOrientation = this.getResources().getConfiguration().orientation;    
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏显示
			mLayoutParams.width = mDisplayMetrics.widthPixels * 7 /10;
			mLayoutParams.height = mDisplayMetrics.heightPixels;
		}else {    //竖屏显示
			mLayoutParams.width = mDisplayMetrics.widthPixels;
			mLayoutParams.height = mDisplayMetrics.heightPixels * 7 /10;
		}
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;

        return mLayoutParams;
    }
}
