/*
 * Models a date dialogue as a tree of DialogItem nodes. Each node holds a phrase, a mood change,
 * emotion names, an optional inclusive mood range, child reactions, a parent link, a money amount,
 * an id and a goto id. The subclasses change only getType, and FinalReaction also turns on
 * autohide. selectReaction walks a node's children to choose the one that fits the current mood;
 * answers and script entries both pick their variants this way.
 */
package com.cytebex.mylittlewaifu;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;

public class Dialog {



    /**
     * Empty phrase, zero mood change and one empty emotion name; it reports ROOT_ITEM.
     */
    public static class RootDialogItem extends DialogItem {
        public RootDialogItem() {
            super("", Dialog.DialogItem.EMPTY_FIELD, Dialog.DialogItem.EMPTY_FIELD_STR);
        }

        @Override
        public TYPE_DIALOG getType() {
            return TYPE_DIALOG.ROOT_ITEM;
        }

    }

    public static class FinalReaction extends DialogItem {
        public FinalReaction(String _phrase, int _addNumMood, String _emotion) {
            super(_phrase, _addNumMood, _emotion);
            // Final reactions hide themselves after DialogController's timeout unless a caller
            // clears autohide.
            setAutoHide(true);
        }

        @Override
        public TYPE_DIALOG getType() {
            return TYPE_DIALOG.FINAL_REACTION;
        }
    }

    public static class Question extends DialogItem {
        public Question(String _phrase, String _emotion) {
            super(_phrase, Dialog.DialogItem.EMPTY_FIELD, _emotion);
        }

        @Override
        public TYPE_DIALOG getType() {
            return TYPE_DIALOG.QUESTION;
        }
    }

    public static class Answer extends DialogItem {
        public Answer(String _phrase) {
            super(_phrase, Dialog.DialogItem.EMPTY_FIELD, Dialog.DialogItem.EMPTY_FIELD_STR);
        }

        @Override
        public TYPE_DIALOG getType() {
            return TYPE_DIALOG.ANSWER;
        }
    }

    public static class DialogItem {
        public enum TYPE_DIALOG {
            ANSWER, QUESTION, FINAL_REACTION, ROOT_ITEM, SIMPLE_TEXT
        }
        public static final String EMPTY_FIELD_STR = "";
        public static final int EMPTY_FIELD = 0;

        private boolean autohide = false;
        private String phrase;
        private int addNumMood;
        @Nullable
        private MoodCriteria moodCriteria;
        private ArrayList<DialogItem> reactions;
        private ArrayList<String> emotions;

        private DialogItem parent = null;

        private int addMoney = 0;

        private int id = 0;

        private int gotoId = 0;

        /**
         * Plain DialogItem instances report QUESTION, the same as Question.
         */
        public TYPE_DIALOG getType() {
            return TYPE_DIALOG.QUESTION;
        }

        /**
         * Returns the first reaction whose checkMood accepts _mood, falling back to the first
         * reaction, or null when there are none. Example: mood 3 with reactions ranged 5..10, then
         * 0..4, then unranged returns the second. Mood 20 returns the third, because no range
         * matches any mood. If every reaction had a range and none fit, the first would be
         * returned.
         */
        @Nullable
        public DialogItem selectReaction(int _mood) {
            if (!reactions.isEmpty()) {
                Log.d("DialogItem", "selectReaction: " + _mood);
                Log.d("DialogItem", "reactions sz: " + reactions.size());
                for (int i = 0; i < reactions.size(); i++) {
                    if (reactions.get(i).checkMood(_mood)) {
                        return reactions.get(i);
                    }
                }
                return reactions.get(0);
            }
            return null;
        }

        /**
         * With no range set, every mood matches.
         */
        public boolean checkMood(int _numMood) {
            if (moodCriteria == null) {
                return true;
            }
            return moodCriteria.checkMood(_numMood);
        }

        /**
         * Stores the list as given; unlike addReaction, it sets no parent links.
         */
        public void setReactions(ArrayList<DialogItem> _reactions) {
            reactions = _reactions;
        }

        public ArrayList<DialogItem> getReactions() {
            return reactions;
        }

        public DialogItem addReaction(DialogItem _reaction) {
            // This parent link is what goUp returns.
            _reaction.parent = this;
            reactions.add(_reaction);
            return this;
        }

        /**
         * Both bounds are inclusive, so bounds 0 and 4 match moods 0 through 4.
         */
        public DialogItem setMoodCriteria(int _lowerBound, int _upperBound) {
            moodCriteria = new MoodCriteria(_lowerBound, _upperBound);
            return this;
        }

        public int getAddMoney() {
            return addMoney;
        }

        public void setAddMoney(int _money) {
            addMoney = _money;
        }

        public DialogItem addEmotion(String _emotion) {
            emotions.add(_emotion);
            return this;
        }

        public DialogItem setEmotions(ArrayList<String> _emotions) {
            emotions = _emotions;
            return this;
        }


        /**
         * The single emotion name starts the emotions list, and reactions starts empty so that
         * addReaction can append to it.
         */
        public DialogItem(String _phrase, int _addNumMood, String _emotion) {
            phrase = _phrase;
            addNumMood = _addNumMood;
            emotions = new ArrayList<>();
            emotions.add(_emotion);
            reactions = new ArrayList<>();
        }
        /**
         * The emotions list is stored as passed, so later changes to it show through.
         */
        public DialogItem(String _phrase, int _addNumMood, ArrayList _emotion) {
            phrase = _phrase;
            addNumMood = _addNumMood;
            emotions = _emotion;
            reactions = new ArrayList<>();
        }

        /**
         * Shallow copy: the reactions list is cloned, so reactions added to the copy do not reach
         * the original. The reaction items, the emotions list and the mood range are shared.
         */
        public DialogItem(DialogItem _item) {
            phrase =  _item.phrase;
            addNumMood =  _item.addNumMood;
            moodCriteria =  _item.moodCriteria;
            reactions =  (ArrayList<DialogItem>) _item.reactions.clone();
            emotions =  _item.emotions;
            autohide = _item.autohide;
            parent = _item.parent;
            addMoney = _item.addMoney;
            id = _item.id;
            gotoId = _item.gotoId;
        }

        public void setAddNumMood(int _addNumMood) {
            addNumMood = _addNumMood;
        }

        public String getPhrase() {
            return phrase;
        }

        /**
         * Passes the emotions list to Tools.getRandomString and resolves the returned name to an
         * int through DialogLoader.
         */
        public int getEmotion() {
            return DialogLoader.getInstance().getEmotion(Tools.getRandomString(emotions));
        }

        public int getAddNumMood() {
            return addNumMood;
        }

        public boolean getAutoHide() {
            return autohide;
        }

        public DialogItem setAutoHide(boolean _autohide) {
            autohide = _autohide;
            return this;
        }


        public DialogItem goUp() {
            return parent;
        }

        public DialogItem setId(int _id) {
            id = _id;
            return this;
        }

        public int getId() {
            return id;
        }

        /**
         * Zero means no jump; a non-zero value is an id that DateController looks up in the park
         * date script.
         */
        public int getGoto() {
            return gotoId;
        }

        public DialogItem setGoto(int _id) {
            gotoId = _id;
            return this;
        }

        protected static class MoodCriteria {
            private int upperBound;
            private int lowerBound;

            public MoodCriteria(int _lowerBound, int _upperBound) {
                lowerBound = _lowerBound;
                upperBound = _upperBound;
            }

            public boolean checkMood(int _mood) {
                Log.d("MoodCriteria","checkMood: " + _mood);
                return (_mood >= lowerBound && _mood <= upperBound);
            }
        }
    }


}
