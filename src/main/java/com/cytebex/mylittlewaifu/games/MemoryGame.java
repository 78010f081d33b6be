/*
 * Runs a card-matching game inside a dialog, opened as an extension through clickExtension.
 * Building a NewWindow finds the card views, deals the images out in pairs, shows every face for
 * two seconds and starts a 30-second countdown. ItemMemory wraps each card and sends its clicks to
 * gameClick, which turns cards, compares the open pair and counts matches. When the last pair is
 * matched, finishGame closes the dialog, which cancels the countdown, and the player gets mood
 * only if getLastTime() is still positive.
 */
package com.cytebex.mylittlewaifu.games;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytebex.mylittlewaifu.ExtensionController;
import com.cytebex.mylittlewaifu.GlobalSettings;
import com.cytebex.mylittlewaifu.R;
import com.cytebex.mylittlewaifu.SceneController;
import com.cytebex.mylittlewaifu.Tools;

import java.util.ArrayList;

public class MemoryGame implements ExtensionController.Extension {

    /**
     * Mood points given by finishGame when all pairs are matched while getLastTime() is still
     * positive.
     */
    private static final int ADD_MOOD_WINNER = 5;

    private AppCompatActivity context;
    private GlobalSettings updater;

    private NewWindow gameWindow;

    /**
     * Stores the activity and settings and returns this so creation and setup can be chained;
     * clickExtension needs context set first.
     */
    public MemoryGame init(AppCompatActivity context, GlobalSettings updater) {
        this.context = context;
        this.updater = updater;
        return this;
    }

    @Override
    public void clickExtension() {
        // Every click builds a new window with a fresh deal and timer; the previous one is only
        // replaced in the field.
        gameWindow = new NewWindow(context);
        gameWindow.show();
    }

    public class NewWindow {

        private ArrayList<ItemMemory> memoryItems = new ArrayList<>();
        private Context context;

        private AlertDialog.Builder windowBuilder;
        private AlertDialog window;

        private TextView timeBarTV;

        // Variables for game
        private final int EMPTY_ID = -1;
        /**
         * Index of the single face-up card waiting for its partner, or EMPTY_ID when no pair is
         * open.
         */
        private int lastItemIndex = EMPTY_ID;
        /**
         * Time the last pair was resolved; gameClick ignores clicks until DELAY_CLICK ms after it,
         * so the match or mismatch delays can play out.
         */
        private long lastTimeClick = 0;
        private final long DELAY_CLICK = 400;
        /**
         * Delay used by postDelay without an explicit time, so a card hides or turns back only
         * after its animation.
         */
        private final long ANIMATION_DURATION = 400;
        /**
         * Grows by two per matched pair; the game ends when it equals the number of cards.
         */
        private int countAnswered = 0; // how many cards is answered?
        private long timeGame = 0;
        private Tools.TimerBackForTextView timerBack;

        public NewWindow(AppCompatActivity context) {
            this.context = context;
            windowBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.memory_game_1, null);
            windowBuilder.setView(view);
            // However the game ends, its countdown stops with the window.
            windowBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    timerBack.cancel();
                }
            });

            timeBarTV = view.findViewById(R.id.time_bar_text);

            ArrayList<View> items = new ArrayList<>();
            // Cards are the views whose content description contains memory_item; their order here
            // gives each card its index, which is its id in gameClick.
            view.findViewsWithText(items, "memory_item", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

            for (int i = 0; i < items.size(); i++) {
                memoryItems.add(new ItemMemory(items.get(i), i));
            }

            // Images are set before the preview below so the fronts already show them.
            generateImages();

            for (int i = 0; i < memoryItems.size(); i++) {
                memoryItems.get(i).showFront();
                // Preview: all faces stay visible for 2000 ms, then each card turns face down.
                memoryItems.get(i).postDelay(ItemMemory.SHOW_BACK, 2000);
            }

            // The countdown starts here in the constructor, before show() puts the dialog on
            // screen.
            setupGameLoop();
        }

        public void show() {
            // window is only set here and finishGame dismisses it, so show() must come before any
            // pair is completed.
            window = windowBuilder.show();
        }

        /**
         * Handles a click on card indexId. The clicked card is flipped first; then, if another
         * card is waiting, the two are compared by image, otherwise this card becomes the waiting
         * one. Clicking the waiting card again only flips it and leaves it waiting. For example,
         * with card 3 waiting and card 7 clicked, both are shown; on equal images both animate and
         * hide after 400 ms, otherwise both shake and turn back.
         */
        private void gameClick(int indexId) {
            long curTime = System.currentTimeMillis();
            if (lastTimeClick + DELAY_CLICK <= curTime) {
                ItemMemory newItem = memoryItems.get(indexId);

                if (newItem.isFrontVisible()) {
                    newItem.showBack();
                } else {
                    newItem.showFront();
                }

                if (lastItemIndex != indexId) {
                    if (lastItemIndex != EMPTY_ID) {
                        ItemMemory lastItem = memoryItems.get(lastItemIndex);

                        // The second card is forced face up whatever the toggle above did, so the
                        // player sees what was compared.
                        newItem.showFront();

                        // ItemMemory.equals compares only the image resource, so two different
                        // cards with the same picture match.
                        if (lastItem.equals(newItem)) {
                            lastItem.startExtendAnim();
                            newItem.startExtendAnim();

                            lastItem.postDelay(ItemMemory.HIDE);
                            newItem.postDelay(ItemMemory.HIDE);

                            countAnswered += 2;

                            // Only a match can end the game, once every card has been counted.
                            if (countAnswered == memoryItems.size()) {
                                finishGame();
                            }
                        } else {
                            lastItem.startShakeAnim();
                            newItem.startShakeAnim();

                            lastItem.postDelay(ItemMemory.SHOW_BACK);
                            newItem.postDelay(ItemMemory.SHOW_BACK);
                        }

                        lastItemIndex = EMPTY_ID;
                        // The click pause is measured from the second card of a pair, not from the
                        // first.
                        lastTimeClick = curTime;
                    } else {
                        lastItemIndex = indexId;
                        // Shown face up even if the toggle above turned it down, since it is the
                        // card waiting for a partner.
                        newItem.showFront();
                    }
                }
            }
        }

        private void finishGame() {
            // Dismissing runs the dismiss listener, which cancels the countdown before its time is
            // read below.
            window.dismiss();

            // A positive getLastTime() counts as a win: a random win phrase plus ADD_MOOD_WINNER
            // mood; otherwise a random lose phrase and no mood.
            if (timerBack.getLastTime() > 0) {
                String[] phrases = {Tools.getString(R.string.win_phrase_1),
                                    Tools.getString(R.string.win_phrase_2),
                                    Tools.getString(R.string.win_phrase_3) };

                // Math.random() is below 1, so the index ranges over 0..length-1.
                Toast.makeText(context, phrases[(int) (Math.random() * phrases.length)], Toast.LENGTH_LONG).show();
                SceneController.Settings.addMood(ADD_MOOD_WINNER);
            } else {
                String[] phrases = {Tools.getString(R.string.lose_phrase_1),
                                    Tools.getString(R.string.lose_phrase_2) };
                Toast.makeText(context, phrases[(int) (Math.random() * phrases.length)], Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Deals images to cards in pairs: two card indices are drawn at random without repetition
         * and given the same image. The image index starts at a random one of the seven and steps
         * up, wrapping at the end; starting at 5, the pairs get images 5, 6, 0, 1 and so on, so a
         * picture repeats only after all seven are used.
         */
        private void generateImages() {
            ArrayList<Integer> images = new ArrayList<>();
            images.add(R.drawable.animals_1);
            images.add(R.drawable.animals_2);
            images.add(R.drawable.animals_3);
            images.add(R.drawable.animals_4);
            images.add(R.drawable.animals_5);
            images.add(R.drawable.animals_6);
            images.add(R.drawable.animals_7);

            ArrayList<Integer> items = new ArrayList<>();

            for (int i = 0; i < memoryItems.size(); i++) {
                items.add(i);
            }

            int animalIndex = (int) (Math.random() * images.size());

            while (!items.isEmpty()) {
                int firstIndex = (int) (Math.random() * items.size());
                int randFirstItemIndex = items.get(firstIndex);
                items.remove(firstIndex);

                int secondIndex = (int) (Math.random() * items.size());
                int randSecondItemIndex = items.get(secondIndex);
                items.remove(secondIndex);

                memoryItems.get(randFirstItemIndex).setImageRes(images.get(animalIndex));
                memoryItems.get(randSecondItemIndex).setImageRes(images.get(animalIndex));

                animalIndex++;

                if (animalIndex == images.size()) {
                    animalIndex = 0;
                }
            }
        }

        private void setupGameLoop() {
            // A 30 * 1000 ms countdown shown in timeBarTV; finishGame later reads its remaining
            // time.
            timerBack = new Tools.TimerBackForTextView(30 * 1000, timeBarTV, null);
            timerBack.start();
        }

        /**
         * One card: the front image shows its picture, the back image covers it, and hide()
         * removes a matched card. Its list index is its id, which onClick passes to gameClick.
         */
        private class ItemMemory implements View.OnClickListener {

            private View viewItem;
            private ImageView backImageView, frontImageView;
            private int imageRes;
            private int id;

            // Constants for show specific image
            public static final int SHOW_FRONT = 1;
            public static final int SHOW_BACK = 2;
            public static final int HIDE = 3;

            ItemMemory(View view, int id) {
                this.id = id;

                viewItem = view;
                viewItem.setVisibility(View.VISIBLE);

                backImageView = view.findViewById(R.id.back_img);
                frontImageView = view.findViewById(R.id.front_img);

                view.setOnClickListener(this);
            }

            void setImageRes(int res) {
                frontImageView.setImageResource(res);
                // imageRes is what equals compares, so it must agree with the picture shown.
                imageRes = res;
            }

            void showFront() {
                backImageView.setVisibility(View.GONE);
                frontImageView.setVisibility(View.VISIBLE);
            }

            void showBack() {
                frontImageView.setVisibility(View.GONE);
                backImageView.setVisibility(View.VISIBLE);
            }

            void hide() {
                // INVISIBLE rather than GONE keeps the card's space, so the other cards stay in
                // place.
                viewItem.setVisibility(View.INVISIBLE);
            }

            void startShakeAnim() {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                viewItem.startAnimation(animation);
            }

            void startExtendAnim() {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_button);
                viewItem.startAnimation(animation);
            }

            /**
             * Runs operation after ANIMATION_DURATION on the view's message queue.
             */
            void postDelay(int operation) {
                viewItem.postDelayed(new DelayOperation(operation, this), ANIMATION_DURATION);
            }

            void postDelay(int operation, long delay) {
                viewItem.postDelayed(new DelayOperation(operation, this), delay);
            }

            /**
             * Front visibility is the card's face-up state; gameClick uses it to flip the clicked
             * card.
             */
            boolean isFrontVisible() {
                return (frontImageView.getVisibility() == View.VISIBLE);
            }

            @Override
            public boolean equals(Object obj) {
                if (obj != null) {
                    return ((ItemMemory) obj).imageRes == imageRes;
                } else {
                    return false;
                }
            }

            @Override
            public void onClick(View view) {
                Log.d("MemoryGame", "clicked item: " + id);
                gameClick(id);
            }

            /**
             * Deferred step posted on the card's view; it applies SHOW_FRONT, SHOW_BACK or HIDE to
             * the card and does nothing for any other value.
             */
            class DelayOperation implements Runnable {
                private int typeOperation;
                private ItemMemory item;

                DelayOperation(int typeOperation, ItemMemory item) {
                    this.typeOperation = typeOperation;
                    this.item = item;
                }

                @Override
                public void run() {
                    if (typeOperation == SHOW_FRONT) {
                        item.showFront();
                    } else if (typeOperation == SHOW_BACK) {
                        item.showBack();
                    } else if (typeOperation == HIDE) {
                        item.hide();
                    }
                }
            }
        }
    }
}
