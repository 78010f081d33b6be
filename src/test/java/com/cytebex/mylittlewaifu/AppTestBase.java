package com.cytebex.mylittlewaifu;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the app does, with the device's media decoder stood in for and
 * LocalSaver's process-wide state reset, so no test depends on another's order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetDevice() {
        // An hour-long track: Robolectric's player spins when a looping track reaches its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        LocalSaver.getInstance().sharedPref = null;
        LocalSaver.getInstance().editor = null;
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Writes a value as LocalSaver stores it, before the activity starts. */
    protected void save(String key, Object value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("file_log", Context.MODE_PRIVATE)
                .edit().putString(key, String.valueOf(value)).commit();
    }

    /** Energy and its change time saved as a previous run would leave them. */
    protected void saveEnergy(int energy, long msAgo) {
        save("num_energy", energy);
        save("last_change_energy", System.currentTimeMillis() - msAgo);
    }

    /** Lets LocalSaver's background writes land, then forgets its state as a new process would. */
    protected void restartProcess() throws InterruptedException {
        Thread.sleep(300);
        resetDevice();
    }

    protected int drawableOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    protected String videoPath() {
        return shadowOf((VideoView) view(R.id.videoView)).getVideoPath();
    }

    protected String clip(int rawRes) {
        return "android.resource://" + activity.getPackageName() + "/" + rawRes;
    }

    /** The scene's music player, which the app keeps to itself. */
    protected MediaPlayer music() {
        return ReflectionHelpers.getField(activity.sceneController, "playerMusic");
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(View v) {
        v.performClick();
        idle();
    }

    protected void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the menu and taps one row: the menu closes and the row's window is the newest. */
    protected Dialog openExtension(int rowId) {
        click(view(R.id.extension_icon));
        Dialog menu = latestDialog();
        click(menu.findViewById(rowId));
        assertFalse(menu.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
