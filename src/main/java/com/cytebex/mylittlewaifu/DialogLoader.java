/*
 * Holds the character's dialog content as a single shared loader. Reaction pools for head and body
 * touches, low energy, greetings and thanks are built in the constructor from string resources.
 * Two dialog lists are filled by loadDialogs from XML resources. Callers get phrases at random, or
 * by index for the step-by-step dialogs. getEmotion turns an emotion name into a raw animation
 * resource for the skin stored by loadDialogs. Until loadDialogs has run, currentSkin is null, so
 * getEmotion uses the beach mapping and the two parsed lists are empty.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialogLoader {
    /**
     * Tag for every Log.d call in this class, including the very verbose per-event output of
     * parseDialogs.
     */
    static final String LOG_TAG = "DialogLoader";
    /**
     * Emotion names shared by the hard-coded reactions, the XML emotion attributes and the two
     * getEmotion mappings; a name used anywhere else must match one of these strings exactly.
     */
    public static String ANGRY_SPEAK_EMOTION = "angry_speak";
    public static String USUAL_SPEAK_EMOTION = "usual_speak";
    public static String PLEASURE_SPEAK_EMOTION = "pleasure_speak";
    public static String HELLO_EMOTION = "hello";
    public static String HELLO_2_EMOTION = "hello_2";
    public static String HELLO_3_EMOTION = "hello_3";
    public static String PLEASURE_EMOTION = "pleasure";
    public static String DELIGHT_EMOTION = "delight";
    public static String SARCASM_SPEAK_EMOTION = "sarcasm_speak";
    public static String SURPRISE_EMOTION = "surprise";
    public static String ANGRY_EMOTION = "angry";
    public static String TOUCH_ANGRY_EMOTION = "touch_angry";
    public static String TOUCH_ANGRY_SPEAK_EMOTION = "touch_angry_speak";
    public static String TOUCH_PLEASURE_EMOTION = "touch_pleasure";
    public static String TOUCH_PLEASURE_SPEAK_EMOTION = "touch_pleasure_speak";
    public static String NYA_EMOTION = "nya";
    public static String IDLE_EMOTION = "idle";
    public static String IDLE_2_EMOTION = "idle_2";
    public static String IDLE_3_EMOTION = "idle_3";
    public static String IDLE_4_EMOTION = "idle_4";
    /**
     * Created eagerly when the class is first used, so the constructor and its Tools.getString
     * calls run at that moment.
     */
    private static DialogLoader instance = new DialogLoader();
    /**
     * Root items parsed from R.xml.dialogs; empty until loadDialogs runs, and emptied and refilled
     * on each later call.
     */
    private ArrayList<Dialog.DialogItem> dialogs;
    /**
     * Root items parsed from R.xml.date_park_ru_unused, indexed by getNextDialogDateInPark and
     * searched by findId through getDateParkDialogs.
     */
    private ArrayList<Dialog.DialogItem> datePark;
    private ArrayList<Dialog.DialogItem> touchHeadReaction;
    private ArrayList<Dialog.DialogItem> touchBodyReaction;
    private ArrayList<Dialog.DialogItem> notEnoughEnergy;
    private ArrayList<Dialog.DialogItem> greetings;
    private ArrayList<Dialog.DialogItem> thanks;
    private Dialog.DialogItem learning;
    /**
     * Chosen skin; set only by loadDialogs and read by getEmotion, so it is null before the first
     * load.
     */
    private GlobalSettings.SKINS currentSkin;

    public static DialogLoader getInstance(){
        return instance;
    }

    /**
     * Fills the fixed pools once. Every element is a RootDialogItem, which the casts in
     * getRandomPhrase rely on.
     */
    public DialogLoader() {
        dialogs = new ArrayList<>();
        datePark= new ArrayList<>();
        touchHeadReaction= new ArrayList<>();
        touchBodyReaction= new ArrayList<>();
        notEnoughEnergy= new ArrayList<>();
        greetings= new ArrayList<>();
        thanks= new ArrayList<>();

        // Each head-touch root holds a negative reaction (mood -2, angry speech) for mood criteria
        // 0–30 and a positive one (mood +2) for 30–100000. Dialog decides which one is shown from
        // these ranges.
        touchHeadReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_negative),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 30))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_good),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(30, 100000)));

        touchHeadReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_negative_2),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 30))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_good_2),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(30, 100000)));
        touchHeadReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_negative),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 30))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_good_3),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(30, 100000)));
        touchHeadReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_negative_2),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 30))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_good_4),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(30, 100000)));
        touchHeadReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_negative),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 30))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.dialog_touch_head_good_5),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(30, 100000)));

        // Body-touch roots split at 60 instead of 30. The positive side adds +1 or +2 to mood, and
        // addEmotion attaches a second emotion to the reaction.
        touchBodyReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_negative),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 60).addEmotion(TOUCH_ANGRY_EMOTION))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_good),1, PLEASURE_SPEAK_EMOTION).setMoodCriteria(60, 100000).addEmotion(TOUCH_PLEASURE_SPEAK_EMOTION)));

        touchBodyReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_negative_2),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 60).addEmotion(TOUCH_ANGRY_EMOTION))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_good_2),1, PLEASURE_SPEAK_EMOTION).setMoodCriteria(60, 100000).addEmotion(TOUCH_PLEASURE_SPEAK_EMOTION)));
        touchBodyReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_negative_3),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 60).addEmotion(TOUCH_ANGRY_EMOTION))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_good_3),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(60, 100000).addEmotion(TOUCH_PLEASURE_SPEAK_EMOTION)));
        touchBodyReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_negative),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 60).addEmotion(TOUCH_ANGRY_EMOTION))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_good_4),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(60, 100000).addEmotion(TOUCH_PLEASURE_SPEAK_EMOTION)));
        touchBodyReaction.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_negative_2),-2, ANGRY_SPEAK_EMOTION).setMoodCriteria(0, 60))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.touch_boobs_good_5),2, PLEASURE_SPEAK_EMOTION).setMoodCriteria(60, 100000)));

        // A single scripted first message with the hello animation and no mood change.
        learning= new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.first_message),0,HELLO_EMOTION));

        // Low-energy lines are plain DialogItems with mood change 0 and usual speech; one is
        // picked at random per call.
        notEnoughEnergy.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.need_rest),0,USUAL_SPEAK_EMOTION)));

        notEnoughEnergy.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.need_rest_2),0,USUAL_SPEAK_EMOTION)));
        notEnoughEnergy.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.need_rest_3),0,USUAL_SPEAK_EMOTION)));
        notEnoughEnergy.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.need_rest_4),0,USUAL_SPEAK_EMOTION)));
        notEnoughEnergy.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.need_rest_5),0,USUAL_SPEAK_EMOTION)));

        // Greetings vary both text and animation; an entry's emotion does not depend on its
        // position in the list.
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase),0,HELLO_3_EMOTION)));
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase_2),0,HELLO_2_EMOTION)));
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase_3),0,HELLO_EMOTION)));
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase_4),0,TOUCH_PLEASURE_SPEAK_EMOTION)));
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase_5),0,PLEASURE_SPEAK_EMOTION)));
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase_6),0,HELLO_3_EMOTION)));
        greetings.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.DialogItem(Tools.getString(R.string.hello_phrase_6),0,PLEASURE_SPEAK_EMOTION)));

        // Thanks reactions have three mood tiers (0–200, 200–500, 500–100000) and change nothing
        // (0); only the text and animation differ by tier.
        thanks.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.thanks_low_1),0,USUAL_SPEAK_EMOTION).setMoodCriteria(0, 200))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.thanks_mid_1),0,PLEASURE_SPEAK_EMOTION).setMoodCriteria(200, 500))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.thanks_hight_1),0,PLEASURE_SPEAK_EMOTION).setMoodCriteria(500, 100000)));
        thanks.add(new Dialog.RootDialogItem()
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.thanks_low_2),0,USUAL_SPEAK_EMOTION).setMoodCriteria(0, 200))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.thanks_mid_2),0,PLEASURE_SPEAK_EMOTION).setMoodCriteria(200, 500))
                .addReaction( new Dialog.FinalReaction(Tools.getString(R.string.thanks_hight_2),0,PLEASURE_SPEAK_EMOTION).setMoodCriteria(500, 100000)));
    }


    /**
     * Any skin other than USUAL, and a null currentSkin, takes the beach branch.
     */
    public int getEmotion(String emotion) {
        return currentSkin == GlobalSettings.SKINS.USUAL ? getUsualSkinEmotion(emotion) : getOnBeachEmotion(emotion);
    }

    /**
     * Maps a name to a raw resource with a chain of equals checks. Example: "surprise" gives
     * R.raw.surpraise_edit.
     */
    private int getUsualSkinEmotion(String emotion) {
        // The default covers both null and any unknown name, so a misspelled emotion plays the
        // usual speaking animation instead of failing.
        int res = R.raw.usual_speak_edit;
        if (emotion != null) {
            if (emotion.equals(ANGRY_EMOTION)) {
                res = R.raw.angry_edit;
            } else if (emotion.equals(ANGRY_SPEAK_EMOTION)) {
                res = R.raw.angry_speak_edit;
            } else if (emotion.equals(DELIGHT_EMOTION)) {
                res = R.raw.delight_edit;
            } else if (emotion.equals(SARCASM_SPEAK_EMOTION)) {
                res = R.raw.sarcasm_speak_edit;
            } else if (emotion.equals(SURPRISE_EMOTION)) {
                res = R.raw.surpraise_edit;
            } else if (emotion.equals(USUAL_SPEAK_EMOTION)) {
                res = R.raw.usual_speak_edit;
            } else if (emotion.equals(PLEASURE_EMOTION)) {
                res = R.raw.pleasure_edit;
            } else if (emotion.equals(PLEASURE_SPEAK_EMOTION)) {
                res = R.raw.pleasure_speak_edit;
            } else if (emotion.equals(HELLO_EMOTION)) {
                res = R.raw.hello_edit;
            } else if (emotion.equals(HELLO_2_EMOTION)) {
                res = R.raw.hello2_edit;
            } else if (emotion.equals(HELLO_3_EMOTION)) {
                res = R.raw.hello3_edit;
            } else if (emotion.equals(IDLE_EMOTION)) {
                res = R.raw.idle_edit;
            } else if (emotion.equals(IDLE_2_EMOTION)) {
                res = R.raw.idle2_edit;
            } else if (emotion.equals(IDLE_3_EMOTION)) {
                res = R.raw.idle3_edit;
            } else if (emotion.equals(IDLE_4_EMOTION)) {
                res = R.raw.idle4_edit;
            } else if (emotion.equals(TOUCH_ANGRY_EMOTION)) {
                res = R.raw.touch_angry_edit;
            } else if (emotion.equals(TOUCH_ANGRY_SPEAK_EMOTION)) {
                res = R.raw.touch_angry_speak_edit;
            } else if (emotion.equals(TOUCH_PLEASURE_EMOTION)) {
                res = R.raw.touch_pleasure_edit;
            } else if (emotion.equals(TOUCH_PLEASURE_SPEAK_EMOTION)) {
                res = R.raw.touch_pleasure_speak_edit;
            } else if (emotion.equals(NYA_EMOTION)) {
                res = R.raw.idle_edit;
            }
        }
        return res;
    }

    /**
     * Same names as getUsualSkinEmotion, mapped to the on_beach resources. Here "pleasure" and
     * "pleasure_speak" share one resource, and "nya" plays on_beach_additional_hello_edit.
     */
    private int getOnBeachEmotion(String emotion) {
        // Null or unknown names fall back to R.raw.usual_speak_edit, the same resource as the
        // usual skin's default.
        int res = R.raw.usual_speak_edit;
        if (emotion != null) {
            if (emotion.equals(ANGRY_EMOTION)) {
                res = R.raw.on_beach_angry_edit;
            } else if (emotion.equals(ANGRY_SPEAK_EMOTION)) {
                res = R.raw.on_beach_angry_speak_edit;
            } else if (emotion.equals(DELIGHT_EMOTION)) {
                res = R.raw.on_beach_delight_edit;
            } else if (emotion.equals(SARCASM_SPEAK_EMOTION)) {
                res = R.raw.on_beach_sarcasm_speak_edit;
            } else if (emotion.equals(SURPRISE_EMOTION)) {
                res = R.raw.on_beach_surpraise_edit;
            } else if (emotion.equals(USUAL_SPEAK_EMOTION)) {
                res = R.raw.on_beach_usual_speak_edit;
            } else if (emotion.equals(PLEASURE_EMOTION)) {
                res = R.raw.on_beach_pleasure_speak_edit;
            } else if (emotion.equals(PLEASURE_SPEAK_EMOTION)) {
                res = R.raw.on_beach_pleasure_speak_edit;
            } else if (emotion.equals(HELLO_EMOTION)) {
                res = R.raw.on_beach_hello_edit;
            } else if (emotion.equals(HELLO_2_EMOTION)) {
                res = R.raw.on_beach_hello2_edit;
            } else if (emotion.equals(HELLO_3_EMOTION)) {
                res = R.raw.on_beach_hello3_edit;
            } else if (emotion.equals(IDLE_EMOTION)) {
                res = R.raw.on_beach_idle_edit;
            } else if (emotion.equals(IDLE_2_EMOTION)) {
                res = R.raw.on_beach_idle2_edit;
            } else if (emotion.equals(IDLE_3_EMOTION)) {
                res = R.raw.on_beach_idle3_edit;
            } else if (emotion.equals(IDLE_4_EMOTION)) {
                res = R.raw.on_beach_idle4_edit;
            } else if (emotion.equals(TOUCH_ANGRY_EMOTION)) {
                res = R.raw.on_beach_touch_angry_edit;
            } else if (emotion.equals(TOUCH_ANGRY_SPEAK_EMOTION)) {
                res = R.raw.on_beach_touch_angry_speak_edit;
            } else if (emotion.equals(TOUCH_PLEASURE_EMOTION)) {
                res = R.raw.on_beach_touch_pleasure_edit;
            } else if (emotion.equals(TOUCH_PLEASURE_SPEAK_EMOTION)) {
                res = R.raw.on_beach_touch_pleasure_speak_edit;
            } else if (emotion.equals(NYA_EMOTION)) {
                res = R.raw.on_beach_additional_hello_edit;

            }
        }
        return res;
    }
    /**
     * The skin is stored before parsing, and it decides which animation set getEmotion returns.
     * Both lists are cleared first, so a second call (a skin change, a new activity) does not add
     * every parsed dialog again and the date still ends after its last entry.
     */
    public void loadDialogs(Context appContext, GlobalSettings.SKINS skin){
        currentSkin = skin;
        dialogs.clear();
        datePark.clear();
        // getXml returns a parser positioned before the document. Each file gets a fresh parser,
        // closed right after parsing to release the resource.
        XmlResourceParser xpp = appContext.getResources().getXml(R.xml.dialogs);
        parseDialogs(xpp,dialogs);
        xpp.close();
        xpp = appContext.getResources().getXml(R.xml.date_park_ru_unused);
        parseDialogs(xpp,datePark);
        xpp.close();
    }

    /**
     * Wraps a ready-made line as a one-reaction root with mood change 0, so it can be passed where
     * parsed or pooled dialogs are expected.
     */
    public static Dialog.RootDialogItem makePhrase(String phrase, String emotion){
        Dialog.RootDialogItem rootDialogItem = new Dialog.RootDialogItem();
        rootDialogItem.addReaction(new Dialog.FinalReaction(phrase, 0, emotion));
        return rootDialogItem;
    }

    /**
     * Math.random() is in [0,1), so the truncated product is always 0..size-1. For example, size 5
     * and 0.97 give 4.85, which becomes index 4. An empty list gives index 0 and get throws. An
     * element that is not a RootDialogItem causes a ClassCastException.
     */
    public static Dialog.RootDialogItem getRandomPhrase(ArrayList<Dialog.DialogItem> phrasesArray){
        return (Dialog.RootDialogItem) phrasesArray.get((int)(Math.random() * phrasesArray.size()));
    }

    /**
     * Same index rule as getRandomPhrase. Before loadDialogs, or if R.xml.dialogs yielded no
     * dialogs, the list is empty and get(0) throws.
     */
    public Dialog.RootDialogItem getRandomDialog(){
        return  (Dialog.RootDialogItem) dialogs.get((int)(Math.random() * dialogs.size()));
    }
    public Dialog.RootDialogItem getThanksReaction(){
        return getRandomPhrase(thanks);
    }
    public Dialog.RootDialogItem getHelloPhrase(){
        return getRandomPhrase(greetings);
    }

    public Dialog.RootDialogItem getTouchHeadReaction(){
        return getRandomPhrase(touchHeadReaction);
    }

    public Dialog.RootDialogItem getTouchBodyReaction(){
        return getRandomPhrase(touchBodyReaction);
    }

    public Dialog.RootDialogItem getNotEnoughEnergyReaction(){
        return getRandomPhrase(notEnoughEnergy);
    }

    /**
     * Out-of-range indexes return null instead of throwing, so a caller stepping through dialogs
     * can detect the end. For example, with 3 dialogs, index 3 gives null.
     */
    public Dialog.RootDialogItem getNextDialog(int numDialog){
        return  (numDialog >= 0 && numDialog < dialogs.size()) ? (Dialog.RootDialogItem) dialogs.get(numDialog) : null;
    }

    /**
     * Same bounds rule as getNextDialog, applied to the date-park list.
     */
    public Dialog.RootDialogItem getNextDialogDateInPark(int numDialog){
        Dialog.RootDialogItem dialogItem= null;
        if (numDialog >= 0 && numDialog < datePark.size()) {
            Log.d(LOG_TAG, "datePark sz: " + datePark.size());
            Log.d(LOG_TAG, "numDialog: " + numDialog);
            dialogItem = (Dialog.RootDialogItem) datePark.get(numDialog);
        }
        return dialogItem;
    }

    /**
     * Returns the live list, not a copy: changes by a caller affect this loader, and the next
     * loadDialogs clears it.
     */
    public ArrayList<Dialog.DialogItem> getDateParkDialogs(){
        return datePark;
    }

    /**
     * Linear search returning the index of the first item whose reaction for selectReaction(0) has
     * id gotoId. For example, ids [5, 7, 9] and gotoId 7 give 1. When nothing matches, the result
     * is 0, the same as a match on the first item.
     */
    public static int findId(int gotoId, ArrayList<Dialog.DialogItem> arrayList){
        Log.d(LOG_TAG,"sz: " + arrayList.size());
        for (int i =0; i < arrayList.size(); i ++){
            if(arrayList.get(i).selectReaction(0).getId() == gotoId){
                return i;
            }
        }
        // Logs the literal 0 that is returned on a miss, not the id that was searched for.
        Log.d(LOG_TAG,"gotoId: " + 0);
        return 0;
    }

    /**
     * Walks the pull events of one XML file. A cursor, curDialog, descends into each new child on
     * a start tag and climbs back through goUp on an end tag. Each finished dialog root is
     * appended to container. Results go into container; the returned item carries none of them.
     */
    private Dialog.DialogItem parseDialogs(XmlPullParser xpp, ArrayList<Dialog.DialogItem> container) {
        Dialog.DialogItem ret = new Dialog.DialogItem("", 0, "");
        // Placeholder cursor so the first START_TAG can log a parent before any dialog tag has
        // been seen.
        Dialog.DialogItem curDialog = new Dialog.RootDialogItem();
        try {
            // The event type is read before next() is called, so START_DOCUMENT is handled too.
            // The loop stops once next() reaches END_DOCUMENT.
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                HashMap<String,String> map= new HashMap<>();
                // getAttributeCount is -1 for any event other than START_TAG, so the map stays
                // empty for end tags and text.
                for (int i=0; i< xpp.getAttributeCount(); i++){
                    map.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                }
                Log.d(LOG_TAG,"phrase: " + map.get("phrase"));
                switch (xpp.getEventType()) {
                    // начало документа
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    // начало тэга
                    case XmlPullParser.START_TAG:
                        Log.d(LOG_TAG,"name: " + xpp.getName());
                        Log.d(LOG_TAG,map.toString());

                        Dialog.DialogItem childItem = null;

                        if (curDialog != null) {
                            Log.d(LOG_TAG, "parent phrase: " + curDialog.getPhrase());
                        }
                        // A dialog tag starts a fresh root and leaves childItem null, so the root
                        // is not attached to anything. The following child tags hang under it.
                        if (xpp.getName().equals("dialog")) {
                            curDialog =  new Dialog.RootDialogItem();
                        } else if (xpp.getName().equals("question")) {
                            Log.d(LOG_TAG, "add question: " + map.get("phrase"));
                            childItem= new Dialog.Question(map.get("phrase"), map.get("emotion"));
                        } else if (xpp.getName().equals("answer")) {
                            Log.d(LOG_TAG, "add answer: " + map.get("phrase"));
                            childItem= new Dialog.Answer(map.get("phrase"));
                        } else if (xpp.getName().equals("final_reaction")) {
                            Log.d(LOG_TAG, "add final_reaction: " + map.get("phrase"));
                            childItem = new Dialog.FinalReaction(map.get("phrase"),0, map.get("emotion"));
                        } else if (xpp.getName().equals("simple_text")) {
                            Log.d(LOG_TAG, "add simple_text: " + map.get("phrase"));
                            childItem= new Dialog.FinalReaction(map.get("phrase"),0, "");
                        } else{
                            Log.d(LOG_TAG, "error type unrecognized");
                        }

                        // Numeric attributes go through Integer.parseInt. A non-numeric value
                        // throws NumberFormatException, which the catch blocks below do not
                        // handle, so it leaves loadDialogs.
                        if(map.get("mood") != null){
                            childItem.setAddNumMood(Integer.parseInt(map.get("mood")));
                            Log.d(LOG_TAG,"parse id:" + map.get("mood"));
                        }

                        if(map.get("id") != null){
                            childItem.setId(Integer.parseInt(map.get("id")));
                            Log.d(LOG_TAG,"parse id:" + map.get("id"));
                        }

                        // goto holds the id of another entry; findId turns such an id back into a
                        // list index.
                        if(map.get("goto") != null){
                            childItem.setGoto(Integer.parseInt(map.get("goto")));
                        }

                        // Mood criteria are applied only when both respect_min and respect_max are
                        // present; one of them alone is ignored.
                        if(map.get("respect_min") != null && map.get("respect_max") != null){
                            childItem.setMoodCriteria(Integer.parseInt(map.get("respect_min")),Integer.parseInt(map.get("respect_max")));
                        }

                        if(map.get("money") != null){
                            childItem.setAddMoney(Integer.parseInt(map.get("money")));
                        }

                        // The new child is attached to the current item and becomes the cursor.
                        // Nested XML elements therefore become nested reactions, and the matching
                        // END_TAG moves back up.
                        if (childItem != null) {
                            curDialog.addReaction(childItem);
                            curDialog = childItem;
                        }
                        break;

                    //конец тэга
                    case XmlPullParser.END_TAG:
                        Log.d(LOG_TAG,"END_TAG " + xpp.getName());
                        // When a dialog tag closes, the cursor is expected to be back at its root.
                        // This holds as long as every child element has closed and climbed once,
                        // so the root is what gets stored.
                        if (xpp.getName().equals("dialog")) {
                            container.add(curDialog);
                            Log.d(LOG_TAG,"add dialog");
                        } else if (curDialog.goUp() != null) {
                            Log.d(LOG_TAG,"go up");
                            curDialog = curDialog.goUp();
                        } else{
                            Log.d(LOG_TAG,"curDialog.goUp() is null");
                        }
                        break;

                    // содержимое тэга
                    case XmlPullParser.TEXT:
                        break;

                    default:
                        break;
                }

                // Advances to the next event, which the while condition then examines.
                xpp.next();
                Log.d(LOG_TAG,"END_DOCUMENT");
            }
        } catch (XmlPullParserException e) {
            // Parse errors are only printed. Dialogs completed before the error stay in the
            // container, and the rest of the file is skipped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
