/*
 * Runs the main character screen. init builds the scene, dialog, mood, energy, work and extension
 * controllers and wires the buttons and touch areas to them. Interactions end in startDialog,
 * which picks a reaction for the current mood, shows it, plays its emotion and applies its mood
 * change, while clickVariant continues a dialog when an answer is chosen. Phrase-cloud taps, head
 * strokes and body taps cost one energy each. The activity must call init before onResume, which
 * greets and starts music. The shop reaches money, mood and skin through the GlobalSettings
 * methods.
 */
package com.cytebex.mylittlewaifu;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class SceneController implements DialogController.DialogListener, GlobalSettings {
    private Scene scene;
    private DialogController dialogController;
    private MoodScale moodScale;
    private EnergyController energyController;
    private AppCompatActivity context;
    private MediaPlayer playerMusic;
    private ImageView cloudPhrase;
    private ImageView changeSkinIcon;
    private ImageView musicIcon;
    private TouchController touchController;
    private WorkController workController;
    private boolean initialized = false;
    private ExtensionController extensionController;
    private ShopController shopController;
    /**
     * Skin shown now; changeSkin flips it and reloads the dialogs for the new one.
     */
    private SKINS currentSkin = SKINS.USUAL;

    @Override
    public void addMoney(int money) {
        workController.addMoney(money);
    }

    /**
     * Changes the stored mood in LocalSaver directly instead of through the moodScale field, so it
     * needs no initialized SceneController.
     */
    public static class Settings {
        public static void addMood(int addNumMood) {
            LocalSaver.getInstance().setMood(LocalSaver.getInstance().getMood()+addNumMood);
        }
    }

    @Override
    public void addMood(int addNumMood) {
        moodScale.addMood(addNumMood);
    }



    @Override
    public void sayPhrase(Dialog.RootDialogItem sentence) {
        startDialog(sentence);
    }

    /**
     * Without the beach skin purchase, this starts the purchase flow and changes nothing. Once
     * purchased, each call toggles between the usual and beach skins. The icon is set to the skin
     * a next tap would switch to, and the dialogs of the new skin are loaded.
     */
    @Override
    public void changeSkin() {
        if(!ShopBillingProcess.getInstance().isPurchased(ShopBillingProcess.SKIN_ON_BEACH_ID)) {
            ShopBillingProcess.getInstance().purchase(context, ShopBillingProcess.SKIN_ON_BEACH_ID);
        } else {
            if(currentSkin == SKINS.USUAL) {
                changeSkinIcon.setImageResource(R.drawable.usual_icon);
                DialogLoader.getInstance().loadDialogs(context, SKINS.ON_BEACH);
                currentSkin = SKINS.ON_BEACH;
            } else {
                changeSkinIcon.setImageResource(R.drawable.bikini_icon);
                DialogLoader.getInstance().loadDialogs(context, SKINS.USUAL);
                currentSkin = SKINS.USUAL;
            }
            // Runs after loadDialogs so the idle emotion is looked up in the newly loaded skin's
            // dialogs.
            scene.play(DialogLoader.getInstance().getEmotion(DialogLoader.IDLE_EMOTION));
        }
    }

    /**
     * Music is prepared here but not started; onResume starts it through start() and startMusic().
     * The music button listener needs both playerMusic and musicIcon, so both are set before the
     * MyButton wrappers. Returns this for chaining.
     */
    public SceneController init(AppCompatActivity activity) {
        scene = new Scene().init(activity);
        dialogController = new DialogController().init(activity.findViewById(R.id.interaction_layout), activity, this);
        moodScale = new MoodScale().init(activity);
        energyController = new EnergyController().init(activity);
        cloudPhrase = activity.findViewById(R.id.cloud_phrase);
        musicIcon = activity.findViewById(R.id.music_icon);
        changeSkinIcon = activity.findViewById(R.id.change_skin_icon);

        context = activity;
        playerMusic = MediaPlayer.create(activity, R.raw.back_music);
        workController = new WorkController().init(activity);
        extensionController = new ExtensionController().init(activity, this);


        playerMusic.setLooping(true);
        playerMusic.setVolume(100,100);


        new MyButton(changeSkinIcon, new View.OnClickListener() {
           @Override
           public void onClick(View view) {
            changeSkin();
           }
        });


        new MyButton(cloudPhrase, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickButton(DialogLoader.getInstance().getRandomDialog(), true);
            }
        });

        // Flips the saved music flag. When it was on, playback pauses and the muted icon shows;
        // when off, playback starts and the sound icon shows. The inverse is then stored.
        new MyButton(musicIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean onMusic = LocalSaver.getInstance().getMusicOn();
                if(onMusic){
                    if(playerMusic.isPlaying()) {
                        playerMusic.pause();
                    }
                    musicIcon.setImageResource(R.drawable.ic_volume_off_black_24dp);
                }
                else {
                    playerMusic.start();
                    musicIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);
                }
                LocalSaver.getInstance().setMusicOn(!onMusic);
            }
        });


        // Each TouchController registers itself as click and touch listener of its view, so the
        // head handler stays active after this field is replaced by the body one on the next line.
        touchController = new TouchController(activity.getWindowManager(), activity.findViewById(R.id.row_head), new StrokeHeadListener());
        touchController = new TouchController(activity.getWindowManager(), activity.findViewById(R.id.row_body), new StrokeOtherBodyListener());
        initialized = true;
        return this;
    }





    /**
     * A tap while a dialog is open only hides it and spends no energy. Otherwise, with useEnergy,
     * one energy unit is spent and the given dialog starts while energy is above zero; at zero the
     * not-enough-energy reaction plays at no cost. Without useEnergy the dialog starts directly.
     */
    void clickButton(Dialog.RootDialogItem rootdialog, boolean useEnergy) {
        Log.d("SceneController", "clickButton");
        if(dialogController.isActive()) {
            dialogController.hide();
        } else {
            if (useEnergy) {
                if (EnergyController.getEnergy() > 0) {
                    energyController.decrementEnergy();
                    startDialog(rootdialog);
                } else {
                    startDialog(DialogLoader.getInstance().getNotEnoughEnergyReaction());
                }
            }
            else
                startDialog(rootdialog);
        }
    }


    /**
     * Unlike the music button, this does not flip the saved flag; it makes playback and icon match
     * it, which restores the user's choice on resume.
     */
    void startMusic(){
        boolean onMusic = LocalSaver.getInstance().getMusicOn();
        if(!onMusic){
            if(playerMusic.isPlaying()) {
                playerMusic.pause();
            }
            musicIcon.setImageResource(R.drawable.ic_volume_off_black_24dp);
        }
        else {
            playerMusic.start();
            musicIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);

        }
    }


    /**
     * Pauses unconditionally; onResume later calls startMusic, which restarts playback only when
     * the saved flag is on.
     */
    public void onPause() {
        playerMusic.pause();
    }

    /**
     * Stops the energy timer and frees the music player of a screen that is gone.
     */
    public void onDestroy() {
        energyController.onDestroy();
        playerMusic.release();
    }

    public void onResume(AppCompatActivity activity) {
        Log.d("SceneController", "onResume start");
        start();
        Log.d("SceneController", "onResume end");
    }

    /**
     * number indexes the current item's reactions list, so it must lie within that list; an item
     * with no reactions is ignored. When selectReaction returns null for the mood, nothing
     * changes. An emotion or mood change of zero is skipped, while money is added even when it is
     * zero.
     */
    @Override
    public void clickVariant(int number, Dialog.DialogItem dialogItemCurrent) {
        Log.d("SceneController", "clickVariant");
        if(!dialogItemCurrent.getReactions().isEmpty()) {
            Dialog.DialogItem answer = dialogItemCurrent.getReactions().get(number);
            Dialog.DialogItem reaction = answer.selectReaction(MoodScale.getMood());
            if(reaction != null) {
                dialogController.setDialog(reaction);
                if(reaction.getEmotion() != 0)
                    scene.play(reaction.getEmotion());
                if(reaction.getAddNumMood() != 0)
                    moodScale.addMood(reaction.getAddNumMood());
                workController.addMoney(reaction.getAddMoney());
            }
        }
    }

    private void start() {
        Log.d("SceneController", "start");
        startDialog(DialogLoader.getInstance().getHelloPhrase());
        startMusic();
    }

    /**
     * Picks the root item's reaction for the current mood and applies it. Unlike clickVariant, it
     * also shows the dialog area, and it plays the emotion and adds mood without checking for
     * zero.
     */
    private void startDialog(Dialog.RootDialogItem rootDialogItem) {

        Log.d("SceneController", "startDialog");


        Dialog.DialogItem reaction = rootDialogItem.selectReaction(MoodScale.getMood());

        dialogController.setDialog(reaction);
        dialogController.show();

        scene.play(reaction.getEmotion());
        moodScale.addMood(reaction.getAddNumMood());
    }


    /**
     * Head area reacts only to strokes; each stroke with energy left spends one unit and shows the
     * head-touch reaction.
     */
    class StrokeHeadListener implements TouchController.TouchControllerCallback {

        @Override
        public void stroke() {
            if (EnergyController.getEnergy() <= 0) {
                startDialog(DialogLoader.getInstance().getNotEnoughEnergyReaction());
            } else {
                energyController.decrementEnergy();
                Log.d("SceneController", "stroke");

                startDialog(DialogLoader.getInstance().getTouchHeadReaction());
            }

        }

        @Override
        public void touch() {

        }
    }

    /**
     * Body area reacts only to taps, with the same energy rule as the head.
     */
    class StrokeOtherBodyListener implements TouchController.TouchControllerCallback {

        @Override
        public void stroke() {

        }

        @Override
        public void touch() {
            if (EnergyController.getEnergy() <= 0) {
                startDialog(DialogLoader.getInstance().getNotEnoughEnergyReaction());
            } else {
                Log.d("SceneController", "touch");
                energyController.decrementEnergy();
                startDialog(DialogLoader.getInstance().getTouchBodyReaction());
            }
        }

    }


}
