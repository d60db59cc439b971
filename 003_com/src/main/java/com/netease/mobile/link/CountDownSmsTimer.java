/*
 * Shows a countdown of whole seconds on a TextView, then clears the text and calls TimerCallback
 * when the time is up. In both onTick and onFinish, a missing or finishing activity makes the
 * timer drop its activity, view and callback and return without touching the view.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Countdown for the SMS resend label. By default it runs 60 seconds, ticks about every 990 ms and
 * shows whole seconds with the suffix "s".
 */
public final class CountDownSmsTimer extends CountDownTimer {

    public interface TimerCallback {
        // 倒计时结束时恢复发送按钮的可点击和颜色
        void onCountDownFinish();
    }

    public final String suffix;
    public Activity activity;
    public TextView view;
    public TimerCallback callback;

    public CountDownSmsTimer(
            Activity act, TextView userView, TimerCallback c) {
        // Defaults: a 60-second run stepped every second, with "s" after the number.
        this(act, userView, "s", 60, 1, c);
    }

    public CountDownSmsTimer(Activity act, TextView userView,
            String timeSuffix, int futureSec, int delta, TimerCallback c) {
        super(futureSec * 1000L, delta * 1000L - 10);
        activity = act;
        view = userView;
        suffix = timeSuffix;
        callback = c;
    }

    @Override
    public void onFinish() {
        // No cancel() is needed here because the timer has already run out; only the references
        // are dropped.
        if (null == activity || activity.isFinishing()) {
            activity = null;
            view = null;
            callback = null;
            return;
        }
        view.setText("");
        if (null != callback) {
            callback.onCountDownFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (null == activity || activity.isFinishing()) {
            // Cancelling stops further ticks, so the nulled view is never read again.
            cancel();
            activity = null;
            view = null;
            callback = null;
            return;
        }
        // Adding 15 ms rounds up ticks that land just short of a second. For example, 59985 ms
        // becomes 60000 / 1000 = 60, and 58990 ms becomes 59005 / 1000 = 59.
        if (TextUtils.isEmpty(suffix)) {
            view.setText(
                    "" + (millisUntilFinished + 15) / 1000);
        } else {
        // The number is joined into the format string and only the suffix fills "%s", so 30 with
        // "s" shows "30s".
        view.setText(
            String.format((millisUntilFinished + 15) / 1000 + "%s", suffix));
        }
    }
}
