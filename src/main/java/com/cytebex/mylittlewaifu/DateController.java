/*
 * Runs a dating mini-game in a dialog that cannot be cancelled. DateController opens a fresh
 * DateWindow on each extension click. DateWindow steps through the park date script from
 * DialogLoader, shows each entry through a DialogController and gets taps back through
 * clickVariant. A tap either shows the mood-selected reaction to the chosen answer with an added
 * "Next" answer, or advances the script index; an entry with a money amount must be paid for
 * before it is shown. The mood gathered during the date sets the GlobalSettings reward or penalty
 * when the script runs out, and leaving early costs FAIL_DATE_PENALTY mood.
 */
package com.cytebex.mylittlewaifu;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * init must be called before clickExtension, because the window is built from the stored activity.
 */
public class DateController implements ExtensionController.Extension {
    private AppCompatActivity context;
    private DateWindow dateWindow;

    private GlobalSettings globalSettings;

    /**
     * Returns this so creation and setup can be chained; _updater receives every mood and money
     * change the date makes.
     */
    public DateController init(AppCompatActivity _context, GlobalSettings _updater) {
        context = _context;
        globalSettings = _updater;
        return this;
    }

    @Override
    public void clickExtension() {
        // A new DateWindow on each click means every date starts at script index 0 and mood 0.
        dateWindow = new DateWindow(context);
        dateWindow.show();
    }

    private class DateWindow implements DialogController.DialogListener {
        /**
         * Mood taken through GlobalSettings when the player confirms leaving before the date has
         * ended.
         */
        public static final int FAIL_DATE_PENALTY = 15;

        private AlertDialog window;
        private AlertDialog.Builder windowBuilder;
        private DialogController dialogController;

        private TextView moneyTV;
        private TextView successTableTV;
        private TextView failTableTV;
        private ImageView backgroundImage;

        /**
         * Index into the park date script; getNextDialog() increments it before loading, so the
         * first entry shown is index 1.
         */
        private int currentDialog = 0;
        /**
         * Mood earned within this date only; it picks reaction variants and decides the outcome in
         * finalDate().
         */
        private int currentMood = 0;

        /**
         * Set by finalDate(); after that the close icon dismisses without a penalty and the result
         * is not applied again.
         */
        boolean isEnded = false;

        DateWindow(final AppCompatActivity _context) {
            windowBuilder = new AlertDialog.Builder(_context);
            View dateView = _context.getLayoutInflater().inflate(R.layout.date_layout, null);
            windowBuilder.setView(dateView);

            dialogController = new DialogController().init(dateView.
                    findViewById(R.id.interaction_layout), _context, this);

            dateView.findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once the date has ended the window just closes; before that the player must
                    // confirm and then pays the penalty.
                    if (isEnded) {
                        window.dismiss();
                    } else {
                        new AlertDialog.Builder(_context)
                                .setTitle(Tools.getString(R.string.date_fine))
                                .setPositiveButton(Tools.getString(R.string.Yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i) {
                                                // Checked again because the date may have ended
                                                // while the confirmation was open.
                                                if (!isEnded) {
                                                    globalSettings.addMood(-FAIL_DATE_PENALTY);
                                                }
                                                window.dismiss();
                                            }
                                        })
                                .setNegativeButton(Tools.getString(R.string.No), null)
                                .show();


                    }

                }
            });
            // Back presses and outside taps cannot close the window, so leaving goes through the
            // close icon and its penalty.
            windowBuilder.setCancelable(false);
            moneyTV = dateView.findViewById(R.id.num_money);
            successTableTV = dateView.findViewById(R.id.success_table);
            failTableTV = dateView.findViewById(R.id.fail_table);

            backgroundImage = dateView.findViewById(R.id.background_img);
            backgroundImage.setImageResource(R.drawable.park_result);
            Bitmap bitmapSrc = BitmapFactory.decodeResource(_context.getResources(), R.drawable.park_result);

            // создаем копированое изображение для изменения размеров
            Bitmap bitmapDst = Bitmap.createScaledBitmap(bitmapSrc, 1080, 1920, true);
            // заплняем ImageView
            backgroundImage.setImageBitmap(bitmapDst);


            update();
        }

        /**
         * Reads money from LocalSaver; it is called after each handled tap so a paid entry's cost
         * shows.
         */
        public void update() {
            moneyTV.setText(Integer.toString(LocalSaver.getInstance().getMoney()));
        }


        public void show() {
            // The window must exist before the first entry is loaded, and it is what the close
            // handler dismisses.
            window = windowBuilder.show();

            // Loads script index 1, because currentDialog starts at 0.
            dialogController.setDialog(getNextDialog());
            dialogController.show();
        }

        @Override
        public synchronized void clickVariant(int numVariant, Dialog.DialogItem dialog) {
            Log.d("DateController", "clickVariant");
            Log.d("DateController", "phrases_unused:" + dialog.getPhrase() + " var: " + numVariant);
            Log.d("DateController","currentDialog: " + currentDialog);

            Dialog.DialogItem nextDialog;
            // Set only when getNextDialog() has moved the index forward.
            boolean isAdvanced = false;

            // Example: a goto id found at index 4 leaves currentDialog at 3, so the next advance
            // loads index 4.
            if(dialog.getGoto() != 0) {
                Log.d("DateController","goto: " + dialog.getGoto());

                // getNextDialog() increments the index before loading
                currentDialog = DialogLoader.findId(dialog.getGoto(),DialogLoader.getInstance()
                        .getDateParkDialogs());
                currentDialog--;
            }


            Dialog.DialogItem answer;
            // A position with no reaction, such as one past the end of the list, throws here; the
            // tap is logged and ignored.
            try {

                answer = dialog.getReactions().get(numVariant);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("DateController", "exception");
                return;
            }


            // Picks the first reaction whose mood range contains currentMood, otherwise the first
            // one, or null when the answer has no reactions.
            Dialog.DialogItem reaction = answer.selectReaction(currentMood);

            // A final reaction, or one with no reactions of its own, is shown as a copy with a
            // Next answer and the index is kept. Tapping that Next answer then finds no reactions
            // and takes the advancing branch.
            if(reaction!= null && (reaction.getType() == Dialog.DialogItem.TYPE_DIALOG.FINAL_REACTION ||
                    reaction.selectReaction(currentMood) == null)) {
                Log.d("DateController", "reaction process");
                nextDialog = getNextDialog(reaction);
            } else {
                // No reaction to show, so the script moves to its next entry; null means the
                // script is over.
                nextDialog = getNextDialog();
                isAdvanced = true;
                if(nextDialog == null) {
                    Log.d("DateController", "finalDate");

                    finalDate();
                    return;
                }
            }

            // Example: an entry with money 50 needs checkEnoughMoney(50) to pass, and then
            // GlobalSettings money drops by 50.
            if(nextDialog.getAddMoney() != 0) {
                Log.d("DateController", "money need: " + nextDialog.getAddMoney());
                Log.d("DateController", "money all: " + LocalSaver.getInstance().getMoney());
                if(!WorkController.checkEnoughMoney(nextDialog.getAddMoney())) {
                    // Moves back the advance made by getNextDialog(), if any, so a later tap
                    // loads this entry again. The item on screen stays unchanged.
                    if (isAdvanced) {
                        currentDialog--;
                    }
                    Toast.makeText(context, Tools.getString(R.string.date_not_enough_money),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    // The entry's money is its price, so it is taken.
                    globalSettings.addMoney(-nextDialog.getAddMoney());
                }

            }

            if(nextDialog.getAddNumMood() != 0) {
                Log.d("DateController", "add mood: " + nextDialog.getAddNumMood());
            }
            if(answer.getAddNumMood() != 0) {
                Log.d("DateController", "answer add mood: " + answer.getAddNumMood());
            }
            // Only the shown entry's mood change is added to currentMood; the answer's value is
            // only logged.
            currentMood += nextDialog.getAddNumMood();

            // Stays visible until the next tap, so DialogController's timed hide never starts for
            // date entries.
            nextDialog.setAutoHide(false);
            dialogController.setDialog(nextDialog);


            Log.d("DateController", "nextDialog phrases_unused:" + nextDialog.getPhrase());
            Log.d("DateController","currentDialog: " + currentDialog);

            update();
        }

        /**
         * Works on a copy, so the added Next answer goes into the copy's cloned reactions list and
         * the item held by DialogLoader keeps its own list.
         */
        private Dialog.DialogItem getNextDialog(Dialog.DialogItem _nextDialog) {
            Log.d("DateController", "getNextDialog(DialogItem _nextDialog)");

            Dialog.DialogItem nextDialog = new Dialog.DialogItem(_nextDialog);
            nextDialog.addReaction(new Dialog.Answer(Tools.getString(R.string.Next)));

            return nextDialog;
        }

        /**
         * Advances currentDialog and loads that script entry. The loaded entry's reactions are
         * mood variants, and the one chosen for currentMood is what gets shown; a chosen variant
         * with no reactions gets a Next answer. Returns null once DialogLoader has no entry at the
         * new index.
         */
        @Nullable
        private Dialog.DialogItem getNextDialog() {
            Log.d("DateController", "getNextDialog()");

            currentDialog++;
            Dialog.DialogItem nextDialog = DialogLoader.getInstance().getNextDialogDateInPark(currentDialog);
            if(nextDialog == null) {
                return null;
            }
            nextDialog = nextDialog.selectReaction(currentMood);
            if(nextDialog.getReactions().isEmpty()) {
                nextDialog = getNextDialog(nextDialog);
            }

            nextDialog.setAutoHide(false);
            return nextDialog;
        }

        private void finalDate() {
            Log.d("DateController", "finalDate()");

            // The guard makes the reward or penalty apply at most once per window.
            if(!isEnded){
                // A mood of 0 counts as failure: mood 3 gives +10 and shows the success table,
                // while mood 0 or -2 gives -20 and shows the fail table.
                if(currentMood > 0) {
                    successTableTV.setVisibility(View.VISIBLE);
                    globalSettings.addMood(10);
                } else  {
                    failTableTV.setVisibility(View.VISIBLE);
                    globalSettings.addMood(-20);
                }

                isEnded = true;
            }
        }
    }
}
