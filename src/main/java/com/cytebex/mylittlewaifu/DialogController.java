/*
 * Binds a dialogue panel made of a question TextView and eight fixed variant TextViews, and fills
 * them from one DialogItem at a time. Each variant tap goes to a DialogListener with the tapped
 * position and the item then shown. init must run first, or hide, show and setDialog throw through
 * checkInit. For items with autohide set, a Timer hides the panel after TIME_WAIT_FOR_HIDE
 * milliseconds, with the hide posted to the UI thread.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialogController  {
    private static final String TAG = "DialogController";
    /**
     * 10000 ms, so an autohiding item disappears ten seconds after it is set.
     */
    private static final long TIME_WAIT_FOR_HIDE = 10000;

    private TextView question;

    /**
     * Position i holds the view for reaction i; having eight views caps how many reactions one
     * item can show.
     */
    private ArrayList<TextView> variants;

    private LinearLayout variantsList;
    private LinearLayout dialogsLayout;

    private DialogListener listener;

    private Dialog.DialogItem dialogItem;

    private boolean initialized = false;

    private Timer timer;

    private Context context;

    void log(String message) {
        Log.d(TAG, message);
    }


    public DialogController init(View _dialogsLayout, Context _context, DialogListener _listener) {
        log("start init");
        context = _context;
        listener = _listener;
        timer =  new Timer();

        dialogsLayout = _dialogsLayout.findViewById(R.id.dialogs);
        variantsList = _dialogsLayout.findViewById(R.id.varians_list);
        question = _dialogsLayout.findViewById(R.id.question);

        variants = new ArrayList<>();
        variants.add(_dialogsLayout.findViewById(R.id.variant1));
        variants.add(_dialogsLayout.findViewById(R.id.variant2));
        variants.add(_dialogsLayout.findViewById(R.id.variant3));
        variants.add(_dialogsLayout.findViewById(R.id.variant4));
        variants.add(_dialogsLayout.findViewById(R.id.variant5));
        variants.add(_dialogsLayout.findViewById(R.id.variant6));
        variants.add(_dialogsLayout.findViewById(R.id.variant7));
        variants.add(_dialogsLayout.findViewById(R.id.variant8));

        // Each listener keeps its loop index, which matches the reaction index that setQuestion
        // uses.
        for (int i = 0; i < variants.size(); ++i) {
            log("i: " + i);
            InteractionVariantListener variantListener = new InteractionVariantListener(i);
            variants.get(i).setOnClickListener(variantListener);
            variants.get(i).setOnTouchListener(variantListener);
        }

        log("end init");
        initialized = true;

        return this;
    }

    public void hide() {
        checkInit();
        dialogsLayout.setVisibility(View.GONE);
    }

    public void show() {
        checkInit();
        dialogsLayout.setVisibility(View.VISIBLE);
    }

    public void setDialog(Dialog.DialogItem _dialogItem) {
        checkInit();
        dialogItem = _dialogItem;

        // All eight views are hidden first, so variants left over from an item with more reactions
        // do not stay visible.
        for (int i = 0; i < variants.size(); ++i) {
            variants.get(i).setVisibility(View.GONE);
        }

        setQuestion();

        // Cancels any pending hide from the previous item. A cancelled Timer cannot schedule
        // again, so a new one is made before scheduling.
        timer.cancel();

        if(dialogItem.getAutoHide()) {
            timer = new Timer();
            timer.schedule(new AutoHider(), TIME_WAIT_FOR_HIDE);
        }

    }

    public boolean isActive() {
        // Only GONE counts as inactive; INVISIBLE still reports active.
        return !(dialogsLayout.getVisibility() == View.GONE);
    }

    private void setQuestion() {
        question.setText(dialogItem.getPhrase());
        ArrayList<Dialog.DialogItem> reactions = dialogItem.getReactions();

        // The list container is hidden when the item has no reactions, which leaves only the
        // phrase.
        if(reactions.isEmpty()) {
            variantsList.setVisibility(View.GONE);
        } else {
            variantsList.setVisibility(View.VISIBLE);
        }

        // A ninth reaction would make variants.get throw, because only eight views exist.
        for (int i = 0; i< reactions.size(); ++i) {
            variants.get(i).setVisibility(View.VISIBLE);
            variants.get(i).setText(reactions.get(i).getPhrase());
        }
    }

    private void checkInit() {
        if(!initialized) {
            throw new RuntimeException("DialogController was not initialized");
        }
    }

    protected class InteractionVariantListener implements View.OnClickListener, View.OnTouchListener {
        private int numVariant;

        public InteractionVariantListener(int _numVariant) {
            numVariant = _numVariant;
        }

        @Override
        public void onClick(View _v) {
            log("onClick var:" + numVariant);

            // Passes the item current at tap time, so the listener sees what the player was
            // looking at.
            listener.clickVariant(numVariant, dialogItem);
        }

        @Override
        public boolean onTouch(View _v, MotionEvent _event) {
            log("onTouch var:" + numVariant);

            if(_event.getAction() == MotionEvent.ACTION_DOWN)
                _v.setBackground(ContextCompat.getDrawable(context,R.drawable.rect_variant_touch_dialog));
            else if (_event.getAction() == MotionEvent.ACTION_UP
                    || _event.getAction() == MotionEvent.ACTION_CANCEL)
                _v.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_variant_dialog));

            // Returning false lets the tap still reach onClick after the background changes.
            return false;
        }
    }

    class AutoHider extends TimerTask {

        @Override
        public void run() {
            // The Timer runs on its own thread, so the hide is posted to the view's UI thread.
            dialogsLayout.post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });

        }
    }


    interface DialogListener {
        void clickVariant(int _numVariant, Dialog.DialogItem _dialogItem);
    }
}
