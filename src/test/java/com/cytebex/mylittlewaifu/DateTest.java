/*
 * Drives the park date through its dialog window. Each test seeds money or mood with save, starts
 * the activity, opens the date from the extension menu, and taps variant rows by their 1-based
 * position, checking the shown text, money and mood after each step. The expected strings and
 * amounts match the date entries that DialogRulesTest parses, so changing those entries means
 * changing these paths.
 */
package com.cytebex.mylittlewaifu;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DateTest extends AppTestBase {
    /**
     * The date window of the current test. openDateFromMenu sets it, and shown and tap read it.
     */
    private AlertDialog date;

    /**
     * Money is saved before start because the saved value is read when the activity starts.
     */
    private void openDate(int money) {
        save("money", money);
        start();
        openDateFromMenu();
    }

    /**
     * Kept separate from openDate so a test can reopen the date on the activity that is already
     * running, as gotoJumpsToTheEntryWithThatId does after closing it.
     */
    private void openDateFromMenu() {
        date = (AlertDialog) openExtension(R.id.date_park_extension);
    }

    private String shown() {
        return text(date, R.id.question);
    }

    /**
     * variant is 1-based, so tap(1) clicks variant1; tap(0) or tap(4) would throw on the ids
     * array.
     */
    private void tap(int variant) {
        int[] ids = {R.id.variant1, R.id.variant2, R.id.variant3};
        TextView v = date.findViewById(ids[variant - 1]);
        // A hidden row fails the test here, rather than a click on it quietly doing nothing.
        assertEquals(View.VISIBLE, v.getVisibility());
        click(v);
    }

    /** The date walks the file in order, takes its price and ends in success. */
    @Test
    public void dateWalksToSuccess() {
        // 10 coins covers the 5-coin Ferris wheel and leaves the 5 checked after the third tap.
        openDate(10);
        assertEquals("We're in the park! Where shall we go first?", shown());
        tap(1);
        assertEquals("The ducks are so cute!", shown());
        tap(1);
        assertEquals("You buy two tickets for the Ferris wheel (5 coins). What a view!", shown());
        assertEquals("5", text(date, R.id.num_money));
        // Both the window's money label and the saved value are checked, so the price is paid and
        // not only shown.
        assertEquals(5, LocalSaver.getInstance().getMoney());
        tap(1);
        assertEquals("It's getting late. What now?", shown());
        tap(2);
        assertEquals("Yes, let's!", shown());
        tap(1);
        assertEquals("At the café. What will you order for me?", shown());
        tap(1);
        assertEquals("My favourite, you remembered!", shown());
        tap(1);
        assertEquals("What a lovely day. Walk me home?", shown());
        assertEquals(View.GONE, date.findViewById(R.id.success_table).getVisibility());
        tap(1);
        assertEquals(View.VISIBLE, date.findViewById(R.id.success_table).getVisibility());
        assertEquals(View.GONE, date.findViewById(R.id.fail_table).getVisibility());
        // The first run's default mood is 10 (see LaunchTest), and this path raises it to 20.
        assertEquals(20, MoodScale.getMood());
    }

    /** A bad date picks the low-mood reactions and ends in failure. */
    @Test
    public void badDateFails() {
        save("num_mood", 50);
        openDate(10);
        tap(3);
        assertEquals("Then why did you invite me?", shown());
        tap(1);
        tap(1);
        tap(2);
        tap(1);
        tap(2);
        assertEquals("How stingy.", shown());
        tap(1);
        assertEquals("I think I'll go home alone.", shown());
        tap(1);
        assertEquals(View.VISIBLE, date.findViewById(R.id.fail_table).getVisibility());
        // The low-mood path takes 20 in all from the saved 50.
        assertEquals(30, MoodScale.getMood());
    }

    /** An entry that costs money is refused while money is short, then the same tap pays. */
    @Test
    public void paidEntryWaitsForMoney() {
        // 3 coins is short of the ride's 5, so the second tap is refused with a toast.
        openDate(3);
        tap(1);
        tap(1);
        assertEquals(activity.getString(R.string.date_not_enough_money), ShadowToast.getTextOfLatestToast());
        assertEquals("The ducks are so cute!", shown());
        // A refused tap takes no money.
        assertEquals(3, LocalSaver.getInstance().getMoney());

        // Adding 2 makes exactly 5, so the same tap now pays and leaves 0.
        activity.sceneController.addMoney(2);
        tap(1);
        assertEquals("You buy two tickets for the Ferris wheel (5 coins). What a view!", shown());
        assertEquals(0, LocalSaver.getInstance().getMoney());

        // A refused reaction that costs money leaves the date where it was.
        tap(1);
        tap(2);
        tap(1);
        tap(1);
        assertEquals("At the café. What will you order for me?", shown());
        // With 0 coins left, the second café order leads to the stingy reaction, and the next tap
        // still reaches the walk home.
        tap(2);
        assertEquals("How stingy.", shown());
        tap(1);
        assertEquals("What a lovely day. Walk me home?", shown());
    }

    /** A goto jumps to the entry whose first item has that id, back as well as forward. */
    @Test
    public void gotoJumpsToTheEntryWithThatId() {
        openDate(10);
        // The second park choice jumps straight to the café entry through its goto, which is 4 in
        // DialogRulesTest.
        tap(2);
        assertEquals("Good idea, I'm hungry.", shown());
        tap(1);
        assertEquals("At the café. What will you order for me?", shown());

        // Closing mid-date and confirming with the positive button ends the date, so the menu then
        // opens a new date from its first question.
        click(date.findViewById(R.id.close_icon));
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        openDateFromMenu();
        tap(1);
        tap(1);
        tap(1);
        tap(1);
        // At the end of the walk, a goto leads back to the first entry, so the date returns to its
        // opening question.
        assertEquals("Let's walk some more.", shown());
        tap(1);
        assertEquals("We walk back to the park gate.", shown());
        tap(1);
        assertEquals("We're in the park! Where shall we go first?", shown());
    }

    /** Leaving an unfinished date asks first; Yes takes 15 mood, No keeps the date. */
    @Test
    public void leavingEarlyIsFined() {
        // 40 leaves room for the 15-point fine: 40 - 15 = 25.
        save("num_mood", 40);
        openDate(10);
        click(date.findViewById(R.id.close_icon));
        // The negative button keeps the date, so mood is unchanged and the window still shows.
        click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(40, MoodScale.getMood());
        assertTrue(date.isShowing());

        click(date.findViewById(R.id.close_icon));
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(25, MoodScale.getMood());
        assertFalse(date.isShowing());
        // The window is detached, not merely hidden, so it is truly dismissed.
        assertFalse(date.getWindow().getDecorView().isAttachedToWindow());
    }
}
