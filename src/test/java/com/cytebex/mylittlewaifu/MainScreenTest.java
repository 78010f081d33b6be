/*
 * Exercises the main screen. It covers talking through the phrase cloud, head and body touches,
 * the music and skin toggles, the community icon, and how energy, mood and other saved state
 * change with time and across starts. Each test seeds LocalSaver's file with save or saveEnergy
 * before start, acts through clicks, touch events or looper time, and checks both the views and
 * the static controllers. Where a test starts more than once, restartProcess comes first so the
 * next start reads the saved file and not in-memory state.
 */
package com.cytebex.mylittlewaifu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    /**
     * Turns string ids into text so that a randomly chosen phrase can be matched against the whole
     * set.
     */
    private List<String> strings(int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = RuntimeEnvironment.getApplication().getString(ids[i]);
        }
        return Arrays.asList(out);
    }

    private List<String> needRest() {
        return strings(R.string.need_rest, R.string.need_rest_2, R.string.need_rest_3,
                R.string.need_rest_4, R.string.need_rest_5);
    }

    /** A dialog costs 1 energy, its variant gives the reaction the mood selects. */
    @Test
    public void talkOpensDialogAndVariantReacts() {
        // 7 energy saved 0 ms ago leaves no time to credit, so the 1-unit cost shows exactly.
        saveEnergy(7, 0);
        save("num_mood", 60);
        save("money", 20);
        start();
        View cloud = view(R.id.cloud_phrase);

        // The greeting is open: the first tap only closes it.
        click(cloud);
        assertEquals(View.GONE, view(R.id.dialogs).getVisibility());
        assertEquals(7, EnergyController.getEnergy());

        click(cloud);
        assertEquals(View.VISIBLE, view(R.id.dialogs).getVisibility());
        // The second tap opens a dialog and takes its unit: 7 → 6.
        assertEquals(6, EnergyController.getEnergy());
        String question = text(R.id.question);
        assertEquals(View.VISIBLE, view(R.id.variant1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.variant2).getVisibility());
        // Every question in the table offers two answers, so the third row stays hidden whichever
        // one is drawn.
        assertEquals(View.GONE, view(R.id.variant3).getVisibility());

        // What the first answer of each shipped dialog gives at mood 60: reaction, mood, money, clip.
        Object[][] expected = {
                {"How was your day?", "I'm glad to hear that!", 63, 20, R.raw.pleasure_speak_edit},
                {"Can you lend me 5 coins for a snack?", "Thank you! You're so kind.", 64, 15, R.raw.pleasure_speak_edit},
                {"Do you like my dress?", "Oh, stop it… but thank you!", 62, 20, R.raw.delight_edit},
                {"I found a coin on the street. Do you want it?", "Here, take it.", 60, 21, R.raw.usual_speak_edit},
        };
        // The question is drawn at random, so its row is looked up. For the lend question, mood 60
        // becomes 64 and money becomes 20 - 5 = 15.
        Object[] row = null;
        for (Object[] r : expected) {
            if (r[0].equals(question)) row = r;
        }
        assertNotNull("unknown question " + question, row);

        click(view(R.id.variant1));
        assertEquals(row[1], text(R.id.question));
        // The answer list is hidden once a reaction is shown.
        assertEquals(View.GONE, view(R.id.varians_list).getVisibility());
        assertEquals(row[2], MoodScale.getMood());
        assertEquals(Integer.toString((Integer) row[3]), text(R.id.num_money));
        assertEquals(clip((Integer) row[4]), videoPath());
    }

    /** At 0 energy the cloud gives a "need rest" phrase and energy stays 0. */
    @Test
    public void talkWithoutEnergyAsksForRest() {
        start();
        assertEquals(0, EnergyController.getEnergy());
        click(view(R.id.cloud_phrase));
        click(view(R.id.cloud_phrase));
        assertTrue(needRest().contains(text(R.id.question)));
        assertEquals(0, EnergyController.getEnergy());
    }

    /** A horizontal drag across the view, in four moves. */
    private void drag(View v, float from, float to) {
        // All events share one timestamp; only x moves, in quarter steps from from to to, while y
        // stays at 10.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
        idle();
    }

    /** Head and body reactions by mood, 1 energy each; none without energy. */
    @Test
    public void touchReactionsFollowMood() throws Exception {
        List<String> headBad = strings(R.string.dialog_touch_head_negative, R.string.dialog_touch_head_negative_2);
        List<String> headGood = strings(R.string.dialog_touch_head_good, R.string.dialog_touch_head_good_2,
                R.string.dialog_touch_head_good_3, R.string.dialog_touch_head_good_4, R.string.dialog_touch_head_good_5);
        List<String> bodyBad = strings(R.string.touch_boobs_negative, R.string.touch_boobs_negative_2,
                R.string.touch_boobs_negative_3);
        List<String> bodyGood = strings(R.string.touch_boobs_good, R.string.touch_boobs_good_2,
                R.string.touch_boobs_good_3, R.string.touch_boobs_good_4, R.string.touch_boobs_good_5);

        saveEnergy(7, 0);
        save("num_mood", 30);
        start();
        // Short drags far right: each is under the stroke's distance, and so are three together.
        float width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Each drag spans 0.4 × 200/1080 of the width, about 0.074, starting at 0.8. With three of
        // them, the energy left at 7 shows that none counted as a touch.
        for (int i = 0; i < 3; i++) drag(view(R.id.row_head), width * 0.8f, width * (0.8f + 0.4f * 200 / 1080));
        assertEquals(7, EnergyController.getEnergy());
        // A drag from x=10 to 400 counts as a head touch: at mood 30 it gives a negative reaction,
        // -2 mood and -1 energy.
        drag(view(R.id.row_head), 10, 400);
        assertTrue(headBad.contains(text(R.id.question)));
        assertEquals(28, MoodScale.getMood());
        assertEquals(6, EnergyController.getEnergy());

        // Mood is set straight on LocalSaver mid-run; a body tap at 60 still draws a negative
        // reaction and -2 mood.
        LocalSaver.getInstance().setMood(60);
        click(view(R.id.row_body));
        assertTrue(bodyBad.contains(text(R.id.question)));
        assertEquals(58, MoodScale.getMood());
        assertEquals(5, EnergyController.getEnergy());

        restartProcess();
        // With one unit, the head touch at 31 uses it, so the body tap that follows finds 0 energy
        // and leaves mood at 61.
        saveEnergy(1, 0);
        save("num_mood", 31);
        start();
        drag(view(R.id.row_head), 10, 400);
        assertTrue(headGood.contains(text(R.id.question)));
        // At 31 the head reaction is a good one that adds 2: 31 → 33. Against the 30 above, this
        // puts the bound between 30 and 31.
        assertEquals(33, MoodScale.getMood());
        assertEquals(0, EnergyController.getEnergy());

        LocalSaver.getInstance().setMood(61);
        click(view(R.id.row_body));
        assertTrue(needRest().contains(text(R.id.question)));
        assertEquals(0, EnergyController.getEnergy());
        assertEquals(61, MoodScale.getMood());

        restartProcess();
        saveEnergy(1, 0);
        save("num_mood", 61);
        start();
        // Body touches split the same way, with 60 negative and 61 good; only a rise is checked
        // here.
        click(view(R.id.row_body));
        assertTrue(bodyGood.contains(text(R.id.question)));
        assertTrue(MoodScale.getMood() > 61);
    }

    /** The music icon pauses and plays, switches its icon and saves the flag. */
    @Test
    public void musicIconTogglesAndIsSaved() throws Exception {
        start();
        assertTrue(music().isPlaying());
        assertEquals(R.drawable.ic_volume_up_black_24dp, drawableOf(R.id.music_icon));

        click(view(R.id.music_icon));
        assertFalse(music().isPlaying());
        assertEquals(R.drawable.ic_volume_off_black_24dp, drawableOf(R.id.music_icon));
        assertFalse(LocalSaver.getInstance().getMusicOn());

        // A restart follows the saved flag.
        controller.pause().resume();
        assertFalse(music().isPlaying());
        restartProcess();
        // A new start reads the saved flag and comes up silent, with the off icon.
        start();
        assertFalse(music().isPlaying());
        assertEquals(R.drawable.ic_volume_off_black_24dp, drawableOf(R.id.music_icon));

        click(view(R.id.music_icon));
        assertTrue(music().isPlaying());
        assertEquals(R.drawable.ic_volume_up_black_24dp, drawableOf(R.id.music_icon));
        assertTrue(LocalSaver.getInstance().getMusicOn());
    }

    /** The test's own call makes the skin owned, as a completed purchase would. */
    private void ownBeachSkin() {
        // The private cachedProducts is reached by reflection and given an entry for the beach
        // skin id, which isPurchased then reports as owned, even after a restart.
        Object cache = ReflectionHelpers.getField(ShopBillingProcess.getInstance(), "cachedProducts");
        ReflectionHelpers.callInstanceMethod(cache, "put",
                ClassParameter.from(String.class, ShopBillingProcess.SKIN_ON_BEACH_ID),
                ClassParameter.from(String.class, "{}"), ClassParameter.from(String.class, ""));
    }

    /** Not owned, billing is asked and nothing changes; owned, the skin toggles. */
    @Test
    public void skinIconBuysOrTogglesSkin() {
        start();
        String before = videoPath();
        click(view(R.id.change_skin_icon));
        // While the skin is not owned, the click changes nothing: no purchase, the same icon and
        // the same clip.
        assertFalse(ShopBillingProcess.getInstance().isPurchased(ShopBillingProcess.SKIN_ON_BEACH_ID));
        assertEquals(R.drawable.bikini_icon, drawableOf(R.id.change_skin_icon));
        assertEquals(before, videoPath());

        ownBeachSkin();

        click(view(R.id.change_skin_icon));
        assertEquals(R.drawable.usual_icon, drawableOf(R.id.change_skin_icon));
        // Once the skin is owned, each click switches between the beach and usual idle clips, and
        // the icon shows the other skin.
        assertEquals(clip(R.raw.on_beach_idle_edit), videoPath());

        click(view(R.id.change_skin_icon));
        assertEquals(R.drawable.bikini_icon, drawableOf(R.id.change_skin_icon));
        assertEquals(clip(R.raw.idle_edit), videoPath());
    }

    /** The community icon opens the page in a browser. */
    @Test
    public void communityIconOpensBrowser() {
        start();
        click(view(R.id.vk_icon));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A view intent, which the system hands to a browser.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://community.example/page", intent.getDataString());
    }

    /** +1 energy every 30 s up to 7, and the time away is credited at start. */
    @Test
    public void energyRestoresOverTime() throws Exception {
        // 2 energy saved 95 s ago: three whole 30 s steps credit 3, giving 5, and the 5 s
        // remainder is not yet a unit.
        saveEnergy(2, 95_000);
        start();
        assertEquals(5, EnergyController.getEnergy());
        assertEquals(R.drawable.ic_battery_charging_80_black_24dp, drawableOf(R.id.energy_icon));

        // A new screen, as after a rotation, restores at the same pace once the writes land.
        Thread.sleep(300);
        // recreate destroys the old activity, so the field is fetched again.
        controller.recreate();
        activity = controller.get();

        // Two more 30 s steps reach the cap of 7; after that the timer is hidden, and a third step
        // adds nothing.
        advance(30_000);
        assertEquals(6, EnergyController.getEnergy());
        advance(30_000);
        assertEquals(7, EnergyController.getEnergy());
        assertEquals(R.drawable.ic_battery_charging_full_black_24dp, drawableOf(R.id.energy_icon));
        assertEquals(View.INVISIBLE, view(R.id.timer_update_energy).getVisibility());
        advance(30_000);
        assertEquals(7, EnergyController.getEnergy());
    }

    /** -5 mood for each full 8 hours away, never below 0. */
    @Test
    public void lonelinessTakesMoodForTimeAway() throws Exception {
        // 20 hours holds two full 8-hour spans: 30 - 2 × 5 = 20.
        long twentyHours = 20 * MoodScale.HOUR_MS;
        save("num_mood", 30);
        save("last_change_mood", System.currentTimeMillis() - twentyHours);
        start();
        assertEquals(20, MoodScale.getMood());
        assertEquals("20", text(R.id.num_mood));

        restartProcess();
        // From 7, the same 10-point loss stops at 0 instead of reaching -3.
        save("num_mood", 7);
        save("last_change_mood", System.currentTimeMillis() - twentyHours);
        start();
        assertEquals(0, MoodScale.getMood());
    }

    /** Money, energy, mood, the music flag, the pay time and the skin survive a new start. */
    @Test
    public void stateSurvivesRestart() throws Exception {
        // Full energy, so the talk below costs exactly one unit.
        saveEnergy(7, 0);
        start();
        activity.sceneController.addMoney(42);
        activity.sceneController.addMood(15);
        // Two taps: the first closes the greeting and the second opens a dialog. Energy and mood
        // are read only after both.
        click(view(R.id.cloud_phrase));
        click(view(R.id.cloud_phrase));
        int energy = EnergyController.getEnergy();
        int mood = MoodScale.getMood();
        click(view(R.id.music_icon));
        // The work window's pay button records the pay time, which is compared after the restart.
        click(view(R.id.work_icon));
        click(latestDialog().findViewById(R.id.get_money_icon));
        long payTime = LocalSaver.getInstance().getLastTimeGetPay();
        assertTrue(payTime > 0);
        ownBeachSkin();

        restartProcess();
        start();
        assertEquals("42", text(R.id.num_money));
        // energy was read before the restart; 6 confirms the talk cost one unit, and the next
        // check shows the value was saved.
        assertEquals(6, energy);
        assertEquals(energy, EnergyController.getEnergy());
        assertEquals(mood, MoodScale.getMood());
        assertFalse(LocalSaver.getInstance().getMusicOn());
        assertEquals(payTime, LocalSaver.getInstance().getLastTimeGetPay());
        assertTrue(ShopBillingProcess.getInstance().isPurchased(ShopBillingProcess.SKIN_ON_BEACH_ID));
    }
}
