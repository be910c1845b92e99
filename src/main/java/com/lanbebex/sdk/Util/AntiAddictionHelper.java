package com.lanbebex.sdk.Util;

import android.content.Intent;
import android.util.Log;

import com.lanbebex.sdk.LanbeBexActivity;
import com.lanbebex.sdk.LanbeBexManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Static countdown for players who are not adults. When the countdown reaches zero, kickPlayer
 * runs on the main thread.
 */
public class AntiAddictionHelper
{
    private static Boolean isAdult = false;
    private static Timer timer = null;
    private static long kickCountdown = 0L;
    private static int timerPeriod = 5;
    private static boolean isStart = false;

    /**
     * 是否已满18岁，true为是，false为否.
     * @param adult 是否已满18岁，true为是，false为否。
     */
    public static void setAdult(Boolean adult)
    {
        // adult is unboxed here, so a null argument throws NullPointerException.
        isAdult = adult;
        if (isAdult)
            stopTimer();
    }

    /**
     * 开启踢玩家倒计时 单位s
     * @param second 总踢出时间，单位s，倒计时为该值减30
     */
    public static void startKickTimer(long second)
    {
        if (isAdult) {
            return;
        }

        stopTimer();
        timer = new Timer();
        // The countdown starts 30 s short of second; e.g. second = 300 gives 270, reaching 0 after 54 ticks
        // of 5 s. A value of 30 or less is already expired.
        kickCountdown = second - 30L;
        Log.d("LtAntiAddictionHelper", "Anti-Addiction timer start！");
        isStart = true;
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                // Ticks fire on the Timer thread; the decrement is posted to the main thread so
                // kickCountdown only changes there.
                LTUtil.runMainThread(new Runnable()
                {
                    public void run()
                    {
                        AntiAddictionHelper.kickCountdown = AntiAddictionHelper.kickCountdown - AntiAddictionHelper.timerPeriod;
                        Log.d("LtAntiAddictionHelper", String.format("-%ds, %ss left...", AntiAddictionHelper.timerPeriod, AntiAddictionHelper.kickCountdown));

                        if (AntiAddictionHelper.kickCountdown <= 0L) {
                            Log.d("LtAntiAddictionHelper", "Anti-Addiction :remaining_time<0");
                            AntiAddictionHelper.kickPlayer();
                        }
                    }
                });
            }
        };
        // First tick after one period, then every timerPeriod seconds; fixed rate means late ticks
        // are run back to back to catch up.
        timer.scheduleAtFixedRate(task, timerPeriod * 1000, timerPeriod * 1000);
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            Log.d("LtAntiAddictionHelper", "Anti-Addiction timer stop！");
            isStart = false;
            timer = null;
        }
    }

    public static void kickPlayer() {
        // Acts only while a timer runs and the countdown has reached zero. stopTimer clears
        // isStart, so a repeated call does nothing.
        if ((isStart) && (kickCountdown <= 0L)) {
            Log.d("LtAntiAddictionHelper", "Anti-Addiction :kick player");
            LanbeBexManager.logout(LanbeBexManager.m_activity);
            stopTimer();

            Intent intent = new Intent(LanbeBexManager.m_activity, LanbeBexActivity.class);
            intent.putExtra("is_anti_addiction", 1);
            LanbeBexManager.m_activity.startActivity(intent);
        }
    }
}
