/*
 * Checks the dialog model and its loader. It covers how a parent item picks a reaction by mood,
 * how the shipped dialogs parse into item types, ids, gotos and money or mood changes, and how
 * emotion clips follow the loaded skin. selectReactionUsesInclusiveBounds builds its items by
 * hand, while the other tests start MainActivity before reading DialogLoader's data.
 */
package com.cytebex.mylittlewaifu;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;

public class DialogRulesTest extends AppTestBase {

    /** The first reaction whose inclusive bounds hold the mood; else the first; none gives null. */
    @Test
    public void selectReactionUsesInclusiveBounds() {
        // The two ranges share 30, and the first match wins, so 30 goes to low.
        Dialog.DialogItem low = new Dialog.FinalReaction("low", 0, "").setMoodCriteria(0, 30);
        Dialog.DialogItem high = new Dialog.FinalReaction("high", 0, "").setMoodCriteria(30, 100);
        Dialog.DialogItem root = new Dialog.RootDialogItem().addReaction(low).addReaction(high);

        assertSame(low, root.selectReaction(0));
        assertSame(low, root.selectReaction(30));
        assertSame(high, root.selectReaction(31));
        assertSame(high, root.selectReaction(100));
        // Moods outside every range, 101 and -1, fall back to the first reaction instead of giving
        // null.
        assertSame(low, root.selectReaction(101));
        assertSame(low, root.selectReaction(-1));
        // A final reaction has no reactions added, so selecting from it gives null.
        assertNull(low.selectReaction(10));
    }

    /** dialogs.xml parses into root, question, answers and mood-chosen reactions. */
    @Test
    public void loaderParsesNestedDialogs() {
        start();
        Dialog.RootDialogItem root = DialogLoader.getInstance().getNextDialog(0);
        assertEquals(Dialog.DialogItem.TYPE_DIALOG.ROOT_ITEM, root.getType());
        // Index 4 is past the last dialog; index 3 exists, as the skin test checks after a reload.
        assertNull(DialogLoader.getInstance().getNextDialog(4));

        Dialog.DialogItem question = root.selectReaction(0);
        assertEquals(Dialog.DialogItem.TYPE_DIALOG.QUESTION, question.getType());
        assertEquals("How was your day?", question.getPhrase());
        assertEquals(1, question.getId());
        assertSame(root, question.goUp());

        Dialog.DialogItem boring = question.getReactions().get(1);
        assertEquals(Dialog.DialogItem.TYPE_DIALOG.ANSWER, boring.getType());
        assertEquals("Boring.", boring.getPhrase());
        // Mood 50 picks the fun reaction (+1) and 49 picks the other one (-1), so the bound
        // between them lies at 50.
        Dialog.DialogItem fun = boring.selectReaction(50);
        assertEquals(Dialog.DialogItem.TYPE_DIALOG.FINAL_REACTION, fun.getType());
        assertEquals("Then let's have some fun together!", fun.getPhrase());
        assertEquals(1, fun.getAddNumMood());
        assertEquals(-1, boring.selectReaction(49).getAddNumMood());
        assertTrue(fun.getAutoHide());

        // The first answer of dialog 1 leads to a reaction that takes 5 coins, stored as -5;
        // MainScreenTest sees money go from 20 to 15.
        Dialog.DialogItem lend = DialogLoader.getInstance().getNextDialog(1).selectReaction(0)
                .getReactions().get(0).selectReaction(0);
        assertEquals(-5, lend.getAddMoney());
    }

    /** The date's ids and gotos parse, and findId finds the entry by its first item's id, else 0. */
    @Test
    public void dateIdsAndGotos() {
        start();
        ArrayList<Dialog.DialogItem> date = DialogLoader.getInstance().getDateParkDialogs();
        assertEquals(6, date.size());
        assertEquals(4, DialogLoader.findId(4, date));
        // An id that no entry starts with, such as 10 or 99, gives 0, the same as the first
        // entry's index.
        assertEquals(0, DialogLoader.findId(10, date));
        assertEquals(0, DialogLoader.findId(99, date));

        Dialog.DialogItem cafe = date.get(1).selectReaction(0).getReactions().get(1).selectReaction(0);
        // The café reaction's goto is 4, the id that findId resolved above.
        assertEquals(4, cafe.getGoto());
        Dialog.DialogItem ride = date.get(2).selectReaction(0);
        // This is the Ferris wheel entry, which DateTest sees take 5 coins.
        assertEquals(5, ride.getAddMoney());
        assertEquals(2, ride.getAddNumMood());
        // Index 6 is past the six entries.
        assertNull(DialogLoader.getInstance().getNextDialogDateInPark(6));
    }

    /** Each skin has its own clips; an unknown emotion speaks in the usual clip. */
    @Test
    public void emotionsFollowTheSkin() {
        start();
        DialogLoader loader = DialogLoader.getInstance();
        assertEquals(R.raw.angry_edit, loader.getEmotion(DialogLoader.ANGRY_EMOTION));
        assertEquals(R.raw.idle_edit, loader.getEmotion(DialogLoader.NYA_EMOTION));
        assertEquals(R.raw.usual_speak_edit, loader.getEmotion("unknown"));

        // Reloading with the beach skin switches the angry and nya clips to that skin's files,
        // while the fallback for unknown emotions stays the same.
        loader.loadDialogs(activity, GlobalSettings.SKINS.ON_BEACH);
        assertEquals(R.raw.on_beach_angry_edit, loader.getEmotion(DialogLoader.ANGRY_EMOTION));
        assertEquals(R.raw.on_beach_additional_hello_edit, loader.getEmotion(DialogLoader.NYA_EMOTION));
        assertEquals(R.raw.usual_speak_edit, loader.getEmotion("unknown"));
        // A second load replaces the dialogs rather than adding them again.
        assertNotNull(loader.getNextDialog(3));
        assertNull(loader.getNextDialog(4));
    }
}
