/*
 * Shows the shop as an alert dialog when its extension is clicked. It sells snacks for in-game
 * money and the beach skin through ShopBillingProcess. Snack purchases go through the
 * GlobalSettings passed to init, which receives the money change, the mood gain and the thanks
 * phrase. init must be called before clickExtension.
 */
package com.cytebex.mylittlewaifu;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ShopController implements ExtensionController.Extension{
    private AppCompatActivity context;
    private ShopWindow shopWindow;
    private GlobalSettings globalSettings;

    public ShopController init(AppCompatActivity activity, GlobalSettings _updater) {
        context = activity;
        globalSettings = _updater;
        return this;
    }

    /**
     * Builds a new ShopWindow on each click, so the layout is inflated again and the listeners are
     * bound anew every time.
     */
    @Override
    public void clickExtension() {
        shopWindow = new ShopWindow(context);
        shopWindow.show();
    }


    private class ShopWindow {
        private AlertDialog.Builder windowBuilder;

        public void show() {
            windowBuilder.show();
        }

        /**
         * Items call buy with price and mood gain: ice cream costs 20 and gives 14 mood, coffee
         * costs 8 for 5, and cola costs 4 for 3.
         */
        ShopWindow(AppCompatActivity activity) {
            windowBuilder = new AlertDialog.Builder(activity);
            windowBuilder.setNegativeButton(Tools.getString(R.string.Close), null);

            LayoutInflater viewInflated = activity.getLayoutInflater();
            View shopView = viewInflated.inflate(R.layout.shop_layout, null);

            windowBuilder.setView(shopView);

            View icecream = shopView.findViewById(R.id.icecream);
            icecream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(20, 14);
                }
            });

            View coffe = shopView.findViewById(R.id.coffe);
            coffe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(8, 5);
                }
            });

            View other = shopView.findViewById(R.id.сola);
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(4, 3);
                }
            });

            // Starts the skin purchase if it is not owned, otherwise switches skin right away.
            View on_beach = shopView.findViewById(R.id.on_beach);
            on_beach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("shop", "buy skin on beach");
                    if(!ShopBillingProcess.getInstance().isPurchased(ShopBillingProcess.SKIN_ON_BEACH_ID)) {
                        ShopBillingProcess.getInstance().purchase(context, ShopBillingProcess.SKIN_ON_BEACH_ID);
                    } else {
                        globalSettings.changeSkin();
                    }
                }
            });

            // Consumes the beach skin purchase through the billing library, so it can be bought
            // again.
            View consume = shopView.findViewById(R.id.consume);
            consume.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                ShopBillingProcess.getInstance().consumePurchase(ShopBillingProcess.SKIN_ON_BEACH_ID);
               }
            });

        }

        /**
         * Money is removed by adding its negative: coffee calls addMoney(-8), then addMood(5),
         * after which the thanks reaction is spoken. When WorkController reports too little money,
         * only a toast appears and nothing changes.
         */
        private void buy(int money, int mood) {
            if (WorkController.checkEnoughMoney(money)) {
                globalSettings.addMoney(-money);
                globalSettings.addMood(mood);

                globalSettings.sayPhrase(DialogLoader.getInstance().getThanksReaction());
            } else {
                Toast toast = Toast.makeText(context,
                        Tools.getString(R.string.date_not_enough_money), Toast.LENGTH_SHORT);
                toast.show();
            }
        }




    }



}
