/*
 * Static helpers shared by the screens: music-stream muting, string lookup through MainActivity's
 * context, random picks from strings, and a floating plus or minus number that animates in and
 * hides itself. Two countdown timers drive a progress bar or a minutes:seconds label and report
 * the end through TimerListener.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class Tools {
    /**
     * Mutes or unmutes the device's music stream through AudioManager rather than this app's own
     * player.
     */
    public static void setGlobalMute(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(mute)
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        else
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Relies on MainActivity.getContext() returning a context, so it works only while that holds
     * one.
     */
    public static String getString(int resId) {
        return MainActivity.getContext().getString(resId);
    }

    /**
     * Zero counts as positive: 5 shows "+5", -5 shows "-5" and 0 shows "+0". Both views become
     * visible and play the show animation from separate Animation objects. Both are set to GONE
     * after 2000 ms.
     */
    public static void startMessageAnimation(int num, ImageView messageMood, TextView messageText,
                                  Context context) {
        String str;
        if (num >= 0) {
            str = "+" + Math.abs(num);
        } else {
            str = "-" + Math.abs(num);
        }

        messageText.setText(str);

        messageText.setVisibility(View.VISIBLE);
        messageMood.setVisibility(View.VISIBLE);

        Animation animShow = AnimationUtils.loadAnimation(context, R.anim.msg_add_show);
        messageText.startAnimation(animShow);

        Animation animShow2 = AnimationUtils.loadAnimation(context, R.anim.msg_add_show);
        messageMood.startAnimation(animShow2);

        Tools.HideDelay.hideDelayView(messageText, 2 * 1000);
        Tools.HideDelay.hideDelayView(messageMood, 2 * 1000);
    }

    /**
     * Math.random() lies in [0, 1), so the index runs from 0 to size-1; for 3 items, 0.99 gives
     * index 2. An empty list throws because index 0 does not exist.
     */
    public static String getRandomString(ArrayList<String> items) {
        int index = (int) (Math.random() * items.size());
        return items.get(index);
    }

    public static String getRandomString(String [] items) {
        int index = (int) (Math.random() * items.length);
        return items[index];
    }

    // Hides a view after a delay.
    public static class HideDelay implements Runnable {
        private View view;

        private HideDelay(View _view) {
            view = _view;
        }

        /**
         * Posts to the view's own message queue, so the hide runs on the UI thread after the
         * delay.
         */
        public static void hideDelayView(View view, long delay) {
            HideDelay hideDelay = new HideDelay(view);
            view.postDelayed(hideDelay, delay);
        }

        @Override
        public void run() {

            view.setVisibility(View.GONE);
        }
    }

    public static class TimerBackProgressView extends CountDownTimer {
        private ProgressBar progressBar;
        private TimerListener callback;

        /**
         * Ticks every 20 ms. The bar's maximum equals the total time, so it starts full and
         * empties as the remaining time drops.
         */
        public TimerBackProgressView(int millisInFuture, ProgressBar _progressBar, @Nullable TimerListener _callback) {
            super(millisInFuture, 20);
            progressBar = _progressBar;
            progressBar.setMax(millisInFuture);
            callback = _callback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            progressBar.setProgress((int)millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Set to 0 explicitly because the last tick can leave a small remainder on the bar.
            progressBar.setProgress(0);
            if(callback != null)
                callback.timerIsFinished();
        }
    }

    public static class TimerBackForTextView extends CountDownTimer {
        TextView timeTextView;
        TimerListener callback;

        public TimerBackForTextView(long millisInFuture, TextView _timeTextView, @Nullable TimerListener _callback) {
            super(millisInFuture, 1000);
            timeTextView = _timeTextView;
            callback = _callback;

        }

        long lastTime = 0;

        /**
         * Formats the remaining time as minutes, a colon and two-digit seconds: 125000 ms gives 2
         * minutes and 5 seconds, shown as "2:05". Minutes are not padded. lastTime keeps the
         * latest remainder for getLastTime.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("TimerBackForTextView", "onTick");
            lastTime = millisUntilFinished;
            if(timeTextView != null) {
                int second = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) millisUntilFinished / 60 / 1000;
                String millisUntilFinished_str_minutes = Integer.toString(minutes);
                String millisUntilFinished_str_second = Integer.toString(second);
                if (millisUntilFinished_str_second.length() < 2) {
                    millisUntilFinished_str_second = "0" + millisUntilFinished_str_second;
                }
                timeTextView.setText(millisUntilFinished_str_minutes + ":" + millisUntilFinished_str_second);
            }
        }

        @Override
        public void onFinish() {
            // After finishing, getLastTime reports 0 and the label reads "00:00".
            lastTime = 0;
            if(timeTextView != null)
                timeTextView.setText("00:00");
            if(callback != null)
                callback.timerIsFinished();
        }

        public long getLastTime() {
            return lastTime;
        }
    }


    public interface TimerListener {
        void timerIsFinished();
    }
}
