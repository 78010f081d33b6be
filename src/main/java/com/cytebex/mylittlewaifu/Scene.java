/*
 * Plays the character's video clips in a VideoView sized to the screen. init stretches the view to
 * the screen width at a 16:9 height and sets a completion listener, so whenever a clip ends a
 * random idle clip starts. play must not be called before init.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class Scene {

    private static final String TAG = "Scene";
    private VideoView videoView;
    private Context context;
    private boolean initialized = false;

    private int currentRes = 0;

    private void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * IDLE_EMOTION fills 6 of the 12 slots, IDLE_2_EMOTION 3, and each of the other three one.
     * Under a uniform pick, the repeats make those emotions more likely.
     */
    private final String[] idleEmotions = {
            DialogLoader.IDLE_EMOTION,
            DialogLoader.IDLE_EMOTION,
            DialogLoader.IDLE_EMOTION,
            DialogLoader.IDLE_EMOTION,
            DialogLoader.IDLE_EMOTION,
            DialogLoader.IDLE_EMOTION,
            DialogLoader.IDLE_2_EMOTION,
            DialogLoader.IDLE_2_EMOTION,
            DialogLoader.IDLE_2_EMOTION,
            DialogLoader.IDLE_3_EMOTION,
            DialogLoader.IDLE_4_EMOTION,
            DialogLoader.NYA_EMOTION,
    };

    private int getIdleEmotion() {
        // DialogLoader turns the chosen name into the video resource id that play expects.
        String randomString = Tools.getRandomString(idleEmotions);
        return DialogLoader.getInstance().getEmotion(randomString);
    }

    public Scene init(AppCompatActivity activity) {
        context = activity;
        videoView = activity.findViewById(R.id.videoView);

        final Point screenSz = new Point();
        // Вычисляем и получаем размеры экрана
        activity.getWindowManager().getDefaultDisplay().getSize(screenSz);


        // Width divided by 0.5625 equals width times 16/9, so a 1080-pixel wide screen gives a
        // 1920-pixel tall view.
        int newHeight = (int) (screenSz.x / 0.5625);

        // Новые параметры разметки для нашего медиа проигрывателя
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenSz.x, newHeight);
        // Устанавливаем новые параметры медиа проигрывателю
        videoView.setLayoutParams(lp);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        // Every finished clip, idle or not, is followed by a random idle clip, so the character
        // keeps moving between scripted clips.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                log("onCompletion");
                play(getIdleEmotion());
            }
        });

        initialized = true;

        return this;
    }

    /**
     * Throws if init has not run. A res of 0 is ignored and the current clip keeps playing.
     * currentRes keeps the last resource that was started.
     */
    public void play(int res) {
        if (!initialized) {
            throw new RuntimeException("Scene was not initialized");
        }
        if (res != 0) {
            currentRes = res;
            // An android.resource URI addresses a raw resource of this package by its id.
            String videoSource = "android.resource://" + context.getPackageName() + "/" + res;
            videoView.setVideoPath(videoSource);
            videoView.requestFocus(0);
            videoView.start();
        }
    }


}
