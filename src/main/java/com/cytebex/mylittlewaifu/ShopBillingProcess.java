/*
 * Wraps the billing library's BillingProcessor as one shared instance used for the beach skin
 * purchase. init must run before getInstance is used, since getInstance returns null until then.
 * The handler reports purchase results as toasts and, after a purchase, calls changeSkin on the
 * given SceneController.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class ShopBillingProcess extends BillingProcessor {

    public static final String SKIN_ON_BEACH_ID = "muku_on_beack_test";
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    /**
     * Set only by init; each call to init replaces it with a new processor.
     */
    private static ShopBillingProcess instance;
    public static ShopBillingProcess getInstance() {
        return instance;
    }

    public static void init(AppCompatActivity context, SceneController sceneController) {
        instance = new ShopBillingProcess(context, LICENSE_KEY, null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                Log.d("ShopBillingProcess", "onProductPurchased: " + productId );
                Toast.makeText(context, context.getString(R.string.successful_purchase), Toast.LENGTH_SHORT).show();

                // Applies the skin change through the same path as the skin button.
                sceneController.changeSkin();

            }
            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                Log.d("ShopBillingProcess", "onBillingError: " + Integer.toString(errorCode) );

                // For error codes 102 and 103 the skin purchase is started again instead of
                // showing a failure toast; every other code is shown to the user with its number.
                if(errorCode == 102 || errorCode == 103) {
                    ShopBillingProcess.getInstance().purchase(context, SKIN_ON_BEACH_ID);
                } else {
                     Toast.makeText(context, context.getString(R.string.failed_purchase  ) + " error: " + Integer.toString(errorCode), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onBillingInitialized() {
                Log.d("ShopBillingProcess", "onBillingInitialized");

            }
            @Override
            public void onPurchaseHistoryRestored() {
                Log.d("ShopBillingProcess", "onPurchaseHistoryRestored");

            }
        });
    }

    private Context context;
    /**
     * Private so instances come only from init; the context is kept in a field.
     */
    private ShopBillingProcess(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        super(context, licenseKey, merchantId, handler);
        this.context = context;
    }


}
