/*
 * Shows and changes the mood score kept in LocalSaver, where each 100 points make one level. init
 * finds the views, takes away mood for long absences, then draws. addMood clamps and saves the
 * value, redraws, and plays a floating message for any nonzero change.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MoodScale {
    private static final String TAG = "MoodScale";
    public static final int BASE_MOOD = 10;
    public static final long HOUR_MS = 3600000;

    private static final int LONELINESS_DOWN_MOOD = -5;
    private static final long LONELINESS_PERIOD = 8 * HOUR_MS;

    private Context context;

    private TextView numMoodTV;
    private TextView lvlMoodTV;
    private ProgressBar progressBar;
    private ImageView msgMood;
    private TextView msgText;

    public MoodScale() {
    }

    public MoodScale init(AppCompatActivity activity) {
        Log.d(TAG, "init");
        context = activity;
        numMoodTV = activity.findViewById(R.id.num_mood);
        lvlMoodTV = activity.findViewById(R.id.mood_lvl);
        progressBar = activity.findViewById(R.id.progress_bar_mood);
        msgMood = activity.findViewById(R.id.msg_add_mood);
        msgText = activity.findViewById(R.id.msg_add_text);

        checkLoneliness();
        update();

        initialized = true;

        return this;
    }

    private boolean initialized = false;

    public void addMood(int mood) {
        Log.d(TAG, "addMood: " + mood);
        globalAddMood(mood);
        update();
        if (mood != 0) {
            Tools.startMessageAnimation(mood, msgMood, msgText, context);
        }
    }

    /**
     * Only the lower end is clamped: mood 3 plus -5 gives 0, and there is no upper limit.
     */
    public static void globalAddMood(int numMood) {
        int currentMood = LocalSaver.getInstance().getMood();

        if (currentMood + numMood < 0) {
            currentMood = 0;
        } else {
            currentMood += numMood;
        }

        LocalSaver.getInstance().setMood(currentMood);
    }

    /**
     * Zero-based, so mood 245 gives level 2.
     */
    public static int getLevel() {
        return getMood() / 100;
    }

    public static int getMood() {
        return LocalSaver.getInstance().getMood();
    }

    public void update() {
        Log.d(TAG, "update");

        // Mood 245 shows 45 points, level 3 (one-based) and progress 45.
        int currentMood = LocalSaver.getInstance().getMood();
        numMoodTV.setText(Integer.toString(currentMood % 100));
        lvlMoodTV.setText(Integer.toString(currentMood / 100 + 1));
        progressBar.setProgress(currentMood % 100);
    }

    /**
     * A saved time of 0 means a first start, so only the time is recorded. Otherwise mood drops by
     * 5 for each full 8 hours since the last change and stops at 0, so 17 hours away gives two
     * drops. Each drop saves a new change time, so the next start counts from this one.
     */
    private void checkLoneliness() {
        Log.d(TAG, "checkLoneliness");

        long lastTime = LocalSaver.getInstance().getLastTimeChangeMood();
        long curTime = System.currentTimeMillis();

        if (lastTime == 0) {
            LocalSaver.getInstance().setLastTimeChangeMood(System.currentTimeMillis());
        } else {
            while (lastTime + LONELINESS_PERIOD < curTime && LocalSaver.getInstance().getMood() != 0) {
                addMood(LONELINESS_DOWN_MOOD);
                lastTime += LONELINESS_PERIOD;
            }
        }
    }

    private void log(String message) {
        Log.d(TAG, message);
    }
}
