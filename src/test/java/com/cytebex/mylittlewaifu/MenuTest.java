package com.cytebex.mylittlewaifu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MenuTest extends AppTestBase {

    /** The menu's rows each open their extension. */
    @Test
    public void menuRowsOpenTheirExtensions() {
        start();
        assertNotNull(openExtension(R.id.shop_extension).findViewById(R.id.icecream));
        assertNotNull(openExtension(R.id.game_word_extension).findViewById(R.id.type_game));
        assertNotNull(openExtension(R.id.game_colors_extension).findViewById(R.id.color_name));
        assertNotNull(openExtension(R.id.game_memory_extension).findViewById(R.id.time_bar_text));
        assertNotNull(openExtension(R.id.date_park_extension).findViewById(R.id.close_icon));
    }

    /** Each item takes its price and gives its mood with thanks; short money changes nothing. */
    @Test
    public void shopSellsForMoney() {
        save("money", 34);
        start();
        Dialog shop = openExtension(R.id.shop_extension);
        List<String> thanks = Arrays.asList(activity.getString(R.string.thanks_low_1),
                activity.getString(R.string.thanks_low_2));

        click(shop.findViewById(R.id.icecream));
        assertEquals("14", text(R.id.num_money));
        assertEquals(24, MoodScale.getMood());
        assertTrue(thanks.contains(text(R.id.question)));
        click(shop.findViewById(R.id.coffe));
        assertEquals("6", text(R.id.num_money));
        assertEquals(29, MoodScale.getMood());
        click(shop.findViewById(R.id.сola));
        assertEquals("2", text(R.id.num_money));
        assertEquals(32, MoodScale.getMood());

        click(shop.findViewById(R.id.сola));
        assertEquals(activity.getString(R.string.date_not_enough_money), ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(R.id.num_money));
        assertEquals(32, MoodScale.getMood());

        // The beach skin row asks billing, which buys nothing here.
        click(shop.findViewById(R.id.on_beach));
        assertFalse(ShopBillingProcess.getInstance().isPurchased(ShopBillingProcess.SKIN_ON_BEACH_ID));
    }

    /** The colour of each name in the colors game. */
    private int colorNamed(String name) {
        if (name.equals(activity.getString(R.string.color_red))) return Color.RED;
        if (name.equals(activity.getString(R.string.color_green))) return Color.GREEN;
        if (name.equals(activity.getString(R.string.color_blue))) return Color.BLUE;
        return Color.YELLOW;
    }

    private View tile(Dialog game, boolean right) {
        int named = colorNamed(text(game, R.id.color_name));
        for (int id : new int[]{R.id.tile1, R.id.tile2, R.id.tile3, R.id.tile4}) {
            View tile = game.findViewById(id);
            if ((((ColorDrawable) tile.getBackground()).getColor() == named) == right) return tile;
        }
        throw new AssertionError("no tile");
    }

    /** Five right taps win 5 mood and a phrase; a wrong tap loses with no mood. */
    @Test
    public void colorsGameWinsAndLoses() {
        save("num_mood", 20);
        start();
        Dialog game = openExtension(R.id.game_colors_extension);
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, game.findViewById(R.id.game_layout).getVisibility());
            click(tile(game, true));
        }
        assertEquals(View.GONE, game.findViewById(R.id.game_layout).getVisibility());
        assertEquals(activity.getString(R.string.colors_win_phrase), text(R.id.question));
        assertEquals(25, MoodScale.getMood());
        assertTrue(text(game, R.id.finish_result).contains(" 5 "));

        game = openExtension(R.id.game_colors_extension);
        click(tile(game, true));
        click(tile(game, false));
        assertEquals(activity.getString(R.string.colors_lose_phrase), text(R.id.question));
        assertEquals(25, MoodScale.getMood());
        assertTrue(text(game, R.id.finish_result).contains(" 1 "));
        assertEquals(View.VISIBLE, game.findViewById(R.id.finish_result).getVisibility());
    }

    private List<String> words(int raw) throws Exception {
        List<String> out = new ArrayList<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(raw)));
        for (String line; (line = r.readLine()) != null; ) out.add(line.toUpperCase());
        return out;
    }

    /** The letter the game asks for: the last word of its line. */
    private String asked(Dialog game) {
        String t = text(game, R.id.answer_word);
        return t.substring(t.length() - 1);
    }

    private void answer(Dialog game, String word) {
        ((EditText) game.findViewById(R.id.input_word)).setText(word);
        click(game.findViewById(R.id.confirm));
    }

    /** Picks a list word that starts with the asked letter and whose own last letter has words left. */
    private String rightWord(Dialog game, List<String> list) {
        String letter = asked(game);
        for (String w : list) {
            String last = w.substring(w.length() - 1);
            if (w.startsWith(letter) && !w.startsWith(last)) {
                for (String next : list) {
                    if (next.startsWith(last) && next.length() >= 3) return w;
                }
            }
        }
        throw new AssertionError("no word for " + letter);
    }

    /** Starts capitals games until one asks for one of the letters. */
    private void restartUntilAsked(Dialog game, String letters) {
        Spinner type = game.findViewById(R.id.type_game);
        int tries = 0;
        do {
            type.setSelection(0);
            idle();
            type.setSelection(1);
            idle();
        } while (!letters.contains(asked(game)) && ++tries < 400);
        assertTrue(letters.contains(asked(game)));
    }

    private void assertLoss(Dialog game, String word, int phrase) {
        answer(game, word);
        assertEquals(activity.getString(phrase), text(R.id.question));
        assertEquals(View.GONE, game.findViewById(R.id.game_layout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.finish_result).getVisibility());
    }

    /** Starts a new countries game: the list is loaded again and the game names a first word. */
    private void newCountriesGame(Dialog game) {
        Spinner type = game.findViewById(R.id.type_game);
        type.setSelection(1);
        idle();
        type.setSelection(0);
        idle();
    }

    /** Starts a new countries game and answers it with a right word, which is returned. */
    private String chainAgain(Dialog game, List<String> countries) {
        newCountriesGame(game);
        String word = rightWord(game, countries);
        answer(game, word);
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_layout).getVisibility());
        return word;
    }

    /** A chain by last letter; each kind of wrong word loses; no word left is a win. */
    @Test
    public void wordsGameChainsLosesAndWins() throws Exception {
        start();
        List<String> countries = words(R.raw.countries);
        Dialog game = openExtension(R.id.game_word_extension);
        String first = text(game, R.id.answer_word);
        assertTrue(countries.contains(first.substring(0, first.indexOf(','))));

        String word = rightWord(game, countries);
        answer(game, word);
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_layout).getVisibility());
        assertEquals(activity.getString(R.string.words_guessed) + 1, text(game, R.id.progress_text));
        String reply = text(game, R.id.answer_word);
        assertTrue(reply.startsWith(word.substring(word.length() - 1)));
        assertEquals("", ((EditText) game.findViewById(R.id.input_word)).getText().toString());

        // Each loss comes in a game that has just taken a right word.
        assertLoss(game, "", R.string.win_phrase);
        word = chainAgain(game, countries);
        assertLoss(game, word, R.string.win_phrase_repeat);
        chainAgain(game, countries);
        assertLoss(game, asked(game) + "XYZLAND", R.string.win_phrase);
        String chained = chainAgain(game, countries);
        String reply2 = text(game, R.id.answer_word);
        for (String w : countries) {
            if (!w.startsWith(asked(game)) && !w.equals(chained) && !reply2.startsWith(w + ",")) {
                assertLoss(game, w, R.string.win_phrase);
                break;
            }
        }

        // Capitals: none starts with E or G, so each of these leaves the game no word.
        String[] lastWords = {"BEIJING", "DUSHANBE", "HARARE", "PRAGUE", "ROME", "SKOPJE"};
        int mood = MoodScale.getMood();
        restartUntilAsked(game, "BDHPRS");
        for (String w : lastWords) if (w.startsWith(asked(game))) answer(game, w);
        assertEquals(activity.getString(R.string.loose_phrase), text(R.id.question));
        assertEquals(mood + 5, MoodScale.getMood());
    }

    /**
     * The game answers from a letter's pool while it has words. No country that starts with N ends
     * with N, so answering with words that end in N has the game draw from that pool again and
     * again, and never a word that was played.
     */
    @Test
    public void wordsGameDrawsFromAPoolUntilItIsEmpty() throws Exception {
        start();
        List<String> countries = words(R.raw.countries);
        int poolN = 0;
        for (String w : countries) if (w.startsWith("N")) poolN++;
        Dialog game = openExtension(R.id.game_word_extension);
        int repeatedDraws = 0;
        for (int tries = 0; repeatedDraws < 60 && tries < 400; tries++) {
            newCountriesGame(game);
            List<String> played = new ArrayList<>();
            for (int drawn = 0; drawn < poolN; drawn++) {
                String word = null;
                for (String w : countries) {
                    if (w.startsWith(asked(game)) && w.endsWith("N") && !played.contains(w)) word = w;
                }
                if (word == null) break;
                played.add(word);
                answer(game, word);
                assertEquals(View.VISIBLE, game.findViewById(R.id.game_layout).getVisibility());
                assertTrue(text(game, R.id.answer_word).startsWith("N"));
                if (drawn > 0) repeatedDraws++;
            }
        }
        assertTrue(repeatedDraws >= 60);
    }

    /** Trailing Й, Ъ, Ы, Ь are skipped when the next letter is taken. */
    @Test
    public void wordsGameSkipsSoftLettersAtTheEnd() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ru"));
        try {
            start();
            Dialog game = openExtension(R.id.game_word_extension);
            Spinner type = game.findViewById(R.id.type_game);
            String shown = text(game, R.id.answer_word);
            for (int i = 0; i < 1000 && !shown.matches("(БЕЛАРУСЬ|ИЗРАИЛЬ|АФИНЫ),.*"); i++) {
                type.setSelection(i % 2);
                idle();
                shown = text(game, R.id.answer_word);
            }
            String word = shown.substring(0, shown.indexOf(','));
            assertEquals(word.substring(word.length() - 2, word.length() - 1), asked(game));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The cards of the memory game, face by face. */
    private List<View> cards(Dialog game) {
        ArrayList<View> cards = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(cards, "memory_item",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return cards;
    }

    private int face(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.front_img)).getDrawable()).getCreatedFromResId();
    }

    private boolean frontShown(View card) {
        return card.findViewById(R.id.front_img).getVisibility() == View.VISIBLE;
    }

    /** Taps two cards, lets them turn or hide, and waits out the game's pause between pairs. */
    private void pick(View a, View b) throws InterruptedException {
        click(a);
        click(b);
        advance(400);
        Thread.sleep(450);
    }

    private void matchAll(List<View> cards) throws InterruptedException {
        for (View a : cards) {
            for (View b : cards) {
                if (a != b && a.getVisibility() == View.VISIBLE && b.getVisibility() == View.VISIBLE
                        && face(a) == face(b)) {
                    pick(a, b);
                    assertEquals(View.INVISIBLE, a.getVisibility());
                    assertEquals(View.INVISIBLE, b.getVisibility());
                }
            }
        }
    }

    /** Cards turn after 2 s, a mismatch turns back, pairs hide, all in 30 s win 5 mood. */
    @Test
    public void memoryGameWinsInTime() throws Exception {
        save("num_mood", 20);
        start();
        Dialog game = openExtension(R.id.game_memory_extension);
        List<View> cards = cards(game);
        assertEquals(12, cards.size());
        assertTrue(frontShown(cards.get(0)));
        advance(2000);
        for (View card : cards) assertFalse(frontShown(card));

        View other = null;
        for (View card : cards) if (face(card) != face(cards.get(0))) other = card;
        pick(cards.get(0), other);
        assertFalse(frontShown(cards.get(0)));
        assertFalse(frontShown(other));
        assertEquals(View.VISIBLE, other.getVisibility());

        matchAll(cards);
        assertFalse(game.isShowing());
        assertTrue(Arrays.asList(activity.getString(R.string.win_phrase_1), activity.getString(R.string.win_phrase_2),
                activity.getString(R.string.win_phrase_3)).contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, MoodScale.getMood());
    }

    /** Pairs matched after the 30 s timer get a lose toast and no mood. */
    @Test
    public void memoryGameLosesAfterTheTimer() throws Exception {
        save("num_mood", 20);
        start();
        Dialog game = openExtension(R.id.game_memory_extension);
        advance(31_000);
        assertEquals("00:00", text(game, R.id.time_bar_text));
        matchAll(cards(game));
        assertTrue(Arrays.asList(activity.getString(R.string.lose_phrase_1),
                activity.getString(R.string.lose_phrase_2)).contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, MoodScale.getMood());
    }

    /** Get pay runs the 30 s quiz, adds points / 1000 coins, then waits 5 minutes. */
    @Test
    public void workQuizPaysAndThenWaits() {
        save("money", 3);
        start();
        click(view(R.id.work_icon));
        Dialog work = latestDialog();
        assertEquals("3", text(work, R.id.num_money));
        assertEquals("00:00", text(work, R.id.time_work));

        click(work.findViewById(R.id.get_money_icon));
        Dialog quiz = ShadowDialog.getLatestDialog();
        assertNotSame(work, quiz);
        for (int i = 0; i < 20; i++) {
            // "a + b = c": true when c is the result.
            String[] e = text(quiz, R.id.expression).split(" ");
            int a = Integer.parseInt(e[0]), b = Integer.parseInt(e[2]), c = Integer.parseInt(e[4]);
            boolean right = (e[1].equals("+") ? a + b : a - b) == c;
            click(quiz.findViewById(right ? R.id.truth_button : R.id.false_button));
        }
        int points = Integer.parseInt(text(quiz, R.id.points));
        assertTrue(points >= 1000);
        advance(30_000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.finish_layout).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.game_layout).getVisibility());
        assertEquals(points + " очков", text(quiz, R.id.final_points));
        assertEquals(points / 1000 + " монет", text(quiz, R.id.final_coins));
        assertEquals(Integer.toString(3 + points / 1000), text(R.id.num_money));
        assertEquals(Integer.toString(3 + points / 1000), text(work, R.id.num_money));

        advance(1000);
        assertTrue(text(work, R.id.time_work).matches("4:\\d\\d"));
        advance(60_000);
        assertTrue(text(work, R.id.time_work).matches("3:\\d\\d"));

        click(work.findViewById(R.id.get_money_icon));
        assertEquals(activity.getString(R.string.work_too_early), ShadowToast.getTextOfLatestToast());
        assertSame(quiz, ShadowDialog.getLatestDialog());
    }
}
