package com.cytebex.mylittlewaifu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    /** Job 1: the splash opens MainActivity after about a second and finishes. */
    @Test
    public void launcherOpensMainActivityAfterASecond() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());

        Thread.sleep(1500);
        idle();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /** Job 2: the main screen shows the greeting, mood, energy, money and plays a clip. */
    @Test
    public void mainScreenShowsStateAndGreeting() {
        start();
        assertEquals(View.VISIBLE, view(R.id.dialogs).getVisibility());
        String greeting = text(R.id.question);
        assertFalse(greeting.isEmpty());
        System.out.println("greeting: " + greeting);
        assertEquals("10", text(R.id.num_mood));
        assertEquals("1", text(R.id.mood_lvl));
        assertEquals(10, ((ProgressBar) view(R.id.progress_bar_mood)).getProgress());
        assertEquals("0", text(R.id.num_money));
        System.out.println("timer: " + text(R.id.timer_update_energy));
    }
}
