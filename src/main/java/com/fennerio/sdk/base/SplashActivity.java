/*
 * Shows the PNG images found in an assets directory full-screen, one after another, each during
 * one pass of a single fading alpha animation. When the animation ends, or when there are no
 * images, a privacy dialog opens. Accepting the dialog starts the game activity by action within
 * this package and finishes the splash, while refusing leaves the splash open. If an image fails
 * to load, the game starts at once and the dialog is skipped. onDestroy detaches the animation
 * listener and recycles the last bitmap.
 */
package com.fennerio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fennerio.sdk.base.utils.Constants;
import com.fennerio.sdk.base.utils.LogUtil;
import com.fennerio.sdk.base.view.PrivacyMessageDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 开屏页面
 *
 */
public class SplashActivity extends Activity {

    private ImageView mImageView;

    private AlphaAnimation mAlphaAnimation;

    private List<String> splashList = null;

    private Bitmap mBitmap = null;

    /**
     * Position in splashList of the image on screen; it starts at 0 and goes up by one on each
     * animation repeat.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;

        // The view is built in code, with no layout resource, and stretches each image to fill the
        // screen.
        mImageView = new ImageView(this);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(mImageView);

        startSplash();
    }

    private void startPrivacyDialog(){
        // Only onAccept moves on; onRefuse is empty, so the user stays on this screen.
        new PrivacyMessageDialog(this, new PrivacyMessageDialog.Callback() {
            @Override
            public void onAccept() {
                startGameActivity();
            }

            @Override
            public void onRefuse() {

            }
        });
    }

    private void startSplash(){
        LogUtil.warning("startSplash");
        getSplashList(this);
        if(splashList!=null&&splashList.size()>0){
            initSplashView();
        }else {
            Log.d("info","没有闪屏>>>>>进入隐私页面");
            startPrivacyDialog();
        }
    }


    /**
     * Names are sorted so that file-name order sets the display order, and only .png entries are
     * kept. For example, "b.png", "a.png" and "note.txt" give "a.png" then "b.png", each with the
     * directory prefix.
     */
    public void getSplashList(Activity act){
        String[] list = null;
        try {
            list = act.getAssets().list(Constants.SPLASH_DIR);
            Arrays.sort(list);
            if(list!=null&&list.length>0){
                splashList  =  new ArrayList<String>();
                for (int i = 0; i < list.length; i++) {
                    String name = list[i];
                    if(name.endsWith(".png")){
                        String img = Constants.SPLASH_DIR + "/" + name;
                        LogUtil.warning("getSplashList>>>img="+img);
                        splashList.add(img);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //准备splash动画
    public void initSplashView() {
        LogUtil.info("initSplashView=====" + Thread.currentThread().getId());
        //初始化一个动画，每张闪屏重复一次
        mAlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        mAlphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
        mAlphaAnimation.setRepeatCount(splashList.size() - 1);
        mAlphaAnimation.setDuration(2000);
        mImageView.setAnimation(mAlphaAnimation);

        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.warning("onAnimationStart>>>");
                // The first pass shows the image at index 0.
                addSplash();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtil.warning("onAnimationRepeat>>>");
                // The index moves forward before loading, so pass n shows image n; the repeat
                // count keeps it within the list.
                index++;
                addSplash();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.warning("onAnimationEnd>>>");
                // Reached after the last pass. onDestroy removes the listener before cancelling so
                // that a cancel does not get here.
                startPrivacyDialog();
            }
        });
    }

    /**
     * A stream that BitmapFactory cannot decode leaves the previous image in place. An exception,
     * such as a missing asset, skips straight to the game without the privacy dialog.
     */
    public void addSplash() {
        InputStream in = null;
        try {
            String img = splashList.get(index);
            LogUtil.warning("addSplash====="+img);
            in = this.getAssets().open(img);
            if (in != null) {
                mBitmap = BitmapFactory.decodeStream(in);
                if (mBitmap != null) {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.warning("添加闪屏失败，直接进入游戏");
            startGameActivity();
        }finally {
            if (in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlphaAnimation != null) {
            // cancel would call onAnimationEnd, which must not open the dialog on a destroyed activity
            mAlphaAnimation.setAnimationListener(null);
            mAlphaAnimation.cancel();
            mAlphaAnimation = null;
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
    }


    /**
     * 进入游戏activity
     */
    private void startGameActivity(){
        // setPackage limits the action to activities in this app, and finish removes the splash
        // from the back stack.
        Intent intent = new Intent();
        intent.setAction(Constants.GAME_ACTION_NAME);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }
}
