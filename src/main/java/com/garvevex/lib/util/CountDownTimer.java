package com.garvevex.lib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts from one number to another by one every step, telling the listener each value on the
 * main thread. For example (600, 0, 100) runs 600, 599 ... 0 over one minute.
 */
public class CountDownTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final int mFrom;

    private final int mTo;

    private final long mStepMs;

    private int mTime;

    private SimpleCountDownListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.timeChange(mTime);
            }
            if (mTime != mTo) {
                mTime += mTime > mTo ? -1 : 1;
                mHandler.postDelayed(this, mStepMs);
            }
        }
    };

    public CountDownTimer(int from, int to, long stepMs) {
        mFrom = from;
        mTo = to;
        mStepMs = stepMs;
    }

    public CountDownTimer setCountDownListener(SimpleCountDownListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Starts again from the first value; the first value is told at once, the last one is mTo.
     */
    public void start() {
        mHandler.removeCallbacks(mTick);
        mTime = mFrom;
        mHandler.post(mTick);
    }

    public static class SimpleCountDownListener {
        public void timeChange(int time) {
        }
    }
}
