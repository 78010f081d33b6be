/*
 * Covers start-up. The Launcher splash hands over to MainActivity after its delay, and a first run
 * of MainActivity shows the greeting, the default state, a clip and music. The splash test
 * records, through an instrumentation monitor, the moment the start intent is sent, and it waits
 * with real sleeps rather than by advancing the looper.
 */
package com.cytebex.mylittlewaifu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class LaunchTest extends AppTestBase {

    /** The splash opens MainActivity a second after it is built, and finishes. */
    @Test
    public void launcherOpensMainActivityAfterASecond() throws Exception {
        AtomicLong startedAt = new AtomicLong();
        // Returning null lets the start go ahead as normal, while the monitor only notes its time.
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                startedAt.set(System.nanoTime());
                return null;
            }
        });
        // Taken before the build, so a gap of at least one second shows the delay really waited.
        long built = System.nanoTime();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        // Building the splash may itself take longer than its delay: wait for the timer, however late.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // 30 s is only a cap; the loop ends as soon as the launcher is finishing.
        while (!launcher.isFinishing() && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // For example, a gap of 1.2 s passes and one of 0.9 s fails.
        assertTrue(startedAt.get() - built >= TimeUnit.SECONDS.toNanos(1));
    }

    /** The main screen shows the greeting, mood, energy and money, plays a clip and music. */
    @Test
    public void mainScreenShowsStateAndGreeting() {
        save("money", 12);
        start();
        assertEquals(View.VISIBLE, view(R.id.dialogs).getVisibility());
        List<String> greetings = Arrays.asList(activity.getString(R.string.hello_phrase),
                activity.getString(R.string.hello_phrase_2), activity.getString(R.string.hello_phrase_3),
                activity.getString(R.string.hello_phrase_4), activity.getString(R.string.hello_phrase_5),
                activity.getString(R.string.hello_phrase_6));
        // The greeting is random, so any of the six phrases and any of the five clips is accepted.
        assertTrue(greetings.contains(text(R.id.question)));
        List<String> greetingClips = Arrays.asList(clip(R.raw.hello_edit), clip(R.raw.hello2_edit),
                clip(R.raw.hello3_edit), clip(R.raw.touch_pleasure_speak_edit), clip(R.raw.pleasure_speak_edit));
        assertTrue(greetingClips.contains(videoPath()));

        assertEquals("10", text(R.id.num_mood));
        // Mood 10 reads as level 1 and fills the bar to 10.
        assertEquals("1", text(R.id.mood_lvl));
        assertEquals(10, ((ProgressBar) view(R.id.progress_bar_mood)).getProgress());
        // A first run starts with no energy and counts down to the next unit.
        assertEquals(R.drawable.ic_battery_alert_black_24dp, drawableOf(R.id.energy_icon));
        assertEquals("0:29", text(R.id.timer_update_energy));
        assertEquals("12", text(R.id.num_money));
        assertTrue(music().isPlaying());
    }
}
