package com.pridatra.catchtoy.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a countdown and tells its listener when it reaches zero.
 */
public class CountDownView extends TextView {

    private int countdownTime;
    private CountDownListener listener;
    private CountDownTimer timer;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Length of the countdown in seconds.
     */
    public void setCountdownTime(int seconds) {
        // The new length takes effect on the next start. A timer that is already running keeps its
        // old length.
        countdownTime = seconds;
        setText(String.valueOf(seconds));
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts counting down from the set time; a running countdown starts over.
     */
    public void start() {
        // The old timer is cancelled so that two timers never write to this view or call the
        // listener twice.
        if (timer != null) {
            timer.cancel();
        }
        // Each tick is one second; 30 s becomes 30000 ms.
        timer = new CountDownTimer(countdownTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This rounds up, so 2400 ms left shows 3, and the first tick shows the full time.
                setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // No tick arrives at zero, so the 0 is set here before the listener runs.
                setText("0");
                if (listener != null) {
                    listener.onCountDownFinished();
                }
            }
        };
        timer.start();
    }

    /**
     * The countdown ends with the view, so a closed dialog is not told again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface CountDownListener {
        void onCountDownFinished();
    }
}
