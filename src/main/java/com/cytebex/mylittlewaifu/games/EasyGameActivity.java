package com.cytebex.mylittlewaifu.games;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytebex.mylittlewaifu.DialogLoader;
import com.cytebex.mylittlewaifu.ExtensionController;
import com.cytebex.mylittlewaifu.GlobalSettings;
import com.cytebex.mylittlewaifu.MyButton;
import com.cytebex.mylittlewaifu.R;
import com.cytebex.mylittlewaifu.Tools;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A colors game: the name of a colour and four tiles in four colours, shuffled each round. Tapping
 * the tile of the named colour scores a point, a wrong tap ends the game, and WIN_POINTS win.
 */
public class EasyGameActivity implements ExtensionController.Extension {
    private static final int ADD_MOOD_WINNER = 5;
    private static final int WIN_POINTS = 5;

    private AppCompatActivity context;
    private GlobalSettings globalSettings;

    public EasyGameActivity init(AppCompatActivity activity, GlobalSettings _updater) {
        context = activity;
        globalSettings = _updater;
        return this;
    }

    @Override
    public void clickExtension() {
        // A new window is built on each open, so the score starts at 0.
        new NewWindow(context).show();
    }

    private class NewWindow {
        private final int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        private final int[] colorNames = {R.string.color_red, R.string.color_green,
                R.string.color_blue, R.string.color_yellow};

        private AlertDialog.Builder window;
        private ArrayList<View> tiles = new ArrayList<>();
        private LinearLayout gameLayout;
        private TextView colorName;
        private TextView finishResult;

        /**
         * Index into colors of the colour whose name is shown.
         */
        private int namedColor;
        private int points = 0;

        NewWindow(AppCompatActivity activity) {
            window = new AlertDialog.Builder(activity);
            window.setNegativeButton(Tools.getString(R.string.Close), null);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.game_colors_layout, null);
            window.setView(view);

            gameLayout = view.findViewById(R.id.game_layout);
            colorName = view.findViewById(R.id.color_name);
            finishResult = view.findViewById(R.id.finish_result);

            int[] tileIds = {R.id.tile1, R.id.tile2, R.id.tile3, R.id.tile4};
            for (int tileId : tileIds) {
                final View tile = view.findViewById(tileId);
                tiles.add(tile);
                new MyButton(tile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickTile((Integer) tile.getTag());
                    }
                });
            }

            nextRound();
        }

        /**
         * Deals the four colours to the tiles in a new order, each tile keeping its colour's
         * index as its tag, and names one of them.
         */
        private void nextRound() {
            ArrayList<Integer> order = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                order.add(i);
            }
            Collections.shuffle(order);

            for (int i = 0; i < tiles.size(); i++) {
                tiles.get(i).setBackgroundColor(colors[order.get(i)]);
                tiles.get(i).setTag(order.get(i));
            }

            namedColor = (int) (Math.random() * colors.length);
            colorName.setText(Tools.getString(colorNames[namedColor]));
        }

        private void clickTile(int color) {
            if (color != namedColor) {
                finishGame(false);
                return;
            }

            points++;
            if (points == WIN_POINTS) {
                finishGame(true);
            } else {
                nextRound();
            }
        }

        /**
         * As in the other games, the character loses when the player wins, and only a win adds
         * mood.
         */
        private void finishGame(boolean isWin) {
            if (isWin) {
                globalSettings.sayPhrase(DialogLoader.makePhrase(Tools.getString(R.string.colors_win_phrase), DialogLoader.USUAL_SPEAK_EMOTION));
                globalSettings.addMood(ADD_MOOD_WINNER);
            } else {
                globalSettings.sayPhrase(DialogLoader.makePhrase(Tools.getString(R.string.colors_lose_phrase), DialogLoader.PLEASURE_SPEAK_EMOTION));
            }

            finishResult.setText(Tools.getString(R.string.words_you_score) + " " + points + " "
                    + Tools.getString(R.string.points_text) + ".");
            finishResult.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.GONE);
        }

        public void show() {
            window.show();
        }
    }
}
