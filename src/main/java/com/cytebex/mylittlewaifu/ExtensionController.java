/*
 * Connects the extension icon to a dialog that lists the shop, the date park and three games. init
 * builds the shop, date park, word game and memory game once, and passes each one the activity and
 * the shared GlobalSettings callbacks. Every tap on the icon inflates a new dialog, and each of
 * its rows closes it and calls clickExtension on the chosen entry. The colour game is the
 * exception: it is built anew each time its row is tapped.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.cytebex.mylittlewaifu.games.EasyGameActivity;
import com.cytebex.mylittlewaifu.games.GameWords;
import com.cytebex.mylittlewaifu.games.MemoryGame;

public class ExtensionController {

    /**
     * Filled in by init. gameColors stays null until its row is first tapped.
     */
    Extension shopController;
    Extension datePark;
    Extension gameWords;
    Extension gameColors;
    Extension gameMemory;

    private ImageView extensionIcon;
    private Context context;
    GlobalSettings updater;

    /**
     * The action an entry performs when its row in the dialog is tapped.
     */
    public interface Extension {
        void clickExtension();
    }

    public ExtensionController() {

    }

    public ExtensionController init(AppCompatActivity activity, GlobalSettings _updater) {
        this.context = activity;
        this.updater = _updater;

        extensionIcon = activity.findViewById(R.id.extension_icon);
        // MyButton plays the press animation and then opens a freshly built window, so no dialog
        // state carries over between openings.
        new MyButton(extensionIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ExtensionWindow(activity).show();
            }
        });

        shopController = new ShopController().init(activity,_updater);
        datePark = new DateController().init(activity, _updater);
        gameWords = new GameWords().init(activity, _updater);
        gameMemory = new MemoryGame().init(activity, _updater);
        this.updater = _updater;

        return this;
    }

    /**
     * Row listeners dismiss window, which only show() assigns. A row can only be tapped
     * after show(), so the field is set by then.
     */
    private class ExtensionWindow {

        private AlertDialog.Builder windowBuilder;
        private AlertDialog window;

        ExtensionWindow(final AppCompatActivity activity) {
            windowBuilder = new AlertDialog.Builder(activity);
            // A null listener on the negative button just closes the dialog.
            windowBuilder.setNegativeButton(Tools.getString(R.string.Close), null);

            //Устанавливаем разметку
            View extensionView = activity.getLayoutInflater().inflate(R.layout.extension_layout, null);
            windowBuilder.setView(extensionView);

            TableRow shopRow = extensionView.findViewById(R.id.shop_extension);
            TableRow gameWordsRow = extensionView.findViewById(R.id.game_word_extension);
            TableRow gameColorsRow = extensionView.findViewById(R.id.game_colors_extension);
            TableRow gameMemoryRow = extensionView.findViewById(R.id.game_memory_extension);
            TableRow dateParkRow = extensionView.findViewById(R.id.date_park_extension);

            new MyButton(gameColorsRow, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    // A new colour game is built on each tap and stored in gameColors, replacing
                    // the previous one.
                    gameColors = new EasyGameActivity().init(activity, updater);
                    gameColors.clickExtension();
                }
            });

            new MyButton(gameWordsRow, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    gameWords.clickExtension();
                }
            });

            new MyButton(shopRow, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    shopController.clickExtension();
                }
            });

            new MyButton(gameMemoryRow, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    gameMemory.clickExtension();
                }
            });

            new MyButton(dateParkRow, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    datePark.clickExtension();
                }
            });

        }

        /**
         * builder.show() creates and shows the dialog and returns it. Keeping it lets the rows
         * dismiss it before handing off.
         */
        public void show() {
            window = windowBuilder.show();
        }

    }

}
