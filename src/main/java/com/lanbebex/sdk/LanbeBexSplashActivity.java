/*
 * Full-screen launch screen that first asks for privacy consent and then plays drawable images one
 * after another before handing control to the subclass. onCreate prepares the window and shows the
 * dialog; accepting calls startSplash, refusing finishes the activity and exits the process.
 * startSplash gathers the image IDs, builds a layout holding one ImageView and calls
 * startAnimationFrom(0), whose end listener advances to the next index until the list runs out and
 * onSplashStop is called. Any activity result runs startSplash again.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbebex.sdk.Util.PrivacyMessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract splash screen: subclasses supply onSplashStop and getBackgroundColor. The privacy
 * dialog comes first, and only accepting it starts the images, which are drawables named
 * lanbebex_splash_0, lanbebex_splash_1, ... played in order.
 */
public abstract class LanbeBexSplashActivity extends Activity {
    /**
     * Drawable IDs in play order; startSplash appends to it and nothing clears it.
     */
    private List<Integer> resources = new ArrayList<Integer>();
    private RelativeLayout layout;
    private ImageView imageView;

    /**
     * Fade-in runs from 0 to 500 ms and fade-out from 1500 to 2000 ms, so each image stays fully
     * shown for about one second; AnimationSet(false) lets each half keep its own interpolator.
     */
    private static Animation getAnimation() {
        AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
        in.setInterpolator(new DecelerateInterpolator());
        in.setDuration(500);

        AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
        out.setInterpolator(new AccelerateInterpolator());
        out.setStartOffset(1500);
        out.setDuration(500);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(in);
        animation.addAnimation(out);

        return animation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any setContentView; the content view is only set
        // later, in startSplash.
        super.onCreate(savedInstanceState);

        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 适配屏幕方向
        LanbeBexManager.fitScreanOrientation(this);

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 开始隐私显示
        startPrivacyDialog();
    }

    /**
     * 开始启动页面
     */
    public void startSplash() {
        // 如果没有开机画面，则直接结束启动页
        int id = getResources().getIdentifier("lanbebex_splash_" + 0, "drawable", getPackageName());
        // getIdentifier returns 0 for a missing resource, so without lanbebex_splash_0 nothing is
        // shown and the subclass is told to stop at once.
        if (id == 0) {
            onSplashStop();
            return;
        }

        // 获取图片ID列表
        int i = 0;
        // Collects consecutive IDs from 0; the first gap ends the list, so lanbebex_splash_2 is
        // never used if lanbebex_splash_1 is missing.
        do {
            // i++ means index 0 is looked up again and stored; with lanbebex_splash_0 and
            // lanbebex_splash_1 present the list gets two IDs and the loop stops when i reaches 2.
            id = getResources().getIdentifier("lanbebex_splash_" + i++, "drawable", getPackageName());
            if (id != 0) {
                resources.add(id);
            } else {
                break;
            }
        } while (true);

        // 创建容器
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(this.getBackgroundColor());
        // Starts hidden; startAnimationFrom shows it when each animation starts and the end
        // listener hides it between images.
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 添加ImageView
        imageView = new ImageView(this);
        // CENTER_CROP fills the whole screen and crops whatever overflows, so the background color
        // does not show around the image.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, imageLayoutParams);

        // 设置ContentView
        setContentView(layout, layoutParams);

        startAnimationFrom(0);
    }

    /**
     * 停止启动页
     */
    public void stopSplash() {
        onSplashStop();
    }

    /**
     * 启动页停止，子类需要实现
     */
    public abstract void onSplashStop();

    /**
     * 获取背景色
     */
    public abstract int getBackgroundColor();

    /**
     * Stops a second animation from starting while one runs; it is cleared in onAnimationEnd just
     * before the next index starts.
     */
    private boolean inAnimation = false;

    /**
     * 开始动画
     */
    private void startAnimationFrom(int index) {
        // An index past the end finishes the splash: with two images, indexes 0 and 1 animate and
        // index 2 calls onSplashStop.
        if (resources.size() > index) {
            if (inAnimation)
                return;

            inAnimation = true;

            // 设置图片
            imageView.setImageResource(resources.get(index));

            // 获取动画
            Animation animation = getAnimation();

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animationRef) {
                }

                @Override
                public void onAnimationEnd(Animation animationRef) {
                    // 隐藏
                    layout.setVisibility(View.INVISIBLE);

                    // 结束动画
                    inAnimation = false;

                    // 开始下一帧
                    startAnimationFrom(index + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animationRef) {
                }
            });

            layout.startAnimation(animation);

            // 显示
            layout.setVisibility(View.VISIBLE);
        } else {
            // 结束
            onSplashStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever the request or result code, restarts startSplash.
        startSplash();
    }

    /**
     * 个人隐私
     */
    private void startPrivacyDialog() {
        // The dialog is shown on every onCreate, and the splash only starts through its accept
        // path.
        new PrivacyMessageDialog(LanbeBexSplashActivity.this, new PrivacyMessageDialog.Callback() {
            @Override
            public void onAccept() {
                super.onAccept();

                // 开始启动页面
                LanbeBexSplashActivity.this.startSplash();

            }

            @Override
            public void onRefuse() {
                LanbeBexSplashActivity.this.finish();
                // Refusal ends the whole process after finishing the activity, rather than leaving
                // it running in the background.
                System.exit(0);
            }
        }).show();
    }
}
