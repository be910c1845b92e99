/*
 * Runs one countdown that tells the SDK to end play when the anti-addiction time runs out.
 * startKickTimer replaces any running timer and ticks every timerPeriod seconds on the Timer's own
 * thread. At zero it calls kickPlayer, which notifies LancSdk and then stops the timer. All state
 * is static and shared.
 */
package com.fennerio.sdk.base.utils;

import com.fennerio.sdk.base.LancSdk;

import java.util.Timer;
import java.util.TimerTask;

public class AntiAddictionHelper {
    private static Timer timer;
    private static long kickCountdown;// 踢人倒计时
    private static int timerPeriod = 5;// 计时器频率
    private static boolean isStart;

    public static void startKickTimer(long second) {
        stopTimer();
        timer = new Timer();
        // The countdown ends 30 s early. With second=60 it starts at 30, ticks at 5, 10 … 30 s
        // bring it to 0, and the kick fires 30 s after the start. Any second of 35 or less kicks
        // on the first tick.
        kickCountdown = second - 30;
        LogUtil.warning("Anti-Addiction timer start！");
        isStart = true;

        TimerTask kickPlayerTask = new TimerTask() {
            @Override
            public void run() {
                kickCountdown -= timerPeriod;
                LogUtil.warning(String.format("-%ds, %ss left...", timerPeriod, kickCountdown));
                if (kickCountdown <= 0) {
                    LogUtil.warning("Anti-Addiction :remaining_time<0");
                    kickPlayer();
                }
            }
        };
        // The first run comes one period after the start, not at once.
        timer.scheduleAtFixedRate(kickPlayerTask, timerPeriod * 1000, timerPeriod * 1000);
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            LogUtil.warning("Anti-Addiction timer stop！");
            isStart = false;
            timer = null;
        }
    }

    public static void kickPlayer() {
        LogUtil.warning("Anti-Addiction :kick player");
        // When reached from the task, this runs on the Timer thread, not the UI thread. stopTimer
        // then cancels the timer from inside its own task, and the current run finishes normally.
        LancSdk.getInstance().onAntiAddictionTimeEnd();
        stopTimer();
    }
}
