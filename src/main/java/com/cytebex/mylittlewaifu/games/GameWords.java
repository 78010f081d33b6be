/*
 * Runs a word-chain game in a dialog: the player and the computer take turns naming countries or
 * capitals, each word starting with the letter the previous one ended on. Picking a category in
 * the spinner reloads the word list from a raw resource chosen by locale, indexes it by first
 * letter and shows a random opening word. Each confirm checks the player's word against the list,
 * the required letter and the words already used. The computer's reply is then drawn from the
 * bucket for the player's last letter. A round ends when the player fails or the computer has no
 * unused reply, and the result is reported through GlobalSettings as a spoken phrase, plus a mood
 * bonus when the player wins.
 */
package com.cytebex.mylittlewaifu.games;

import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytebex.mylittlewaifu.DialogLoader;
import com.cytebex.mylittlewaifu.ExtensionController;
import com.cytebex.mylittlewaifu.GlobalSettings;
import com.cytebex.mylittlewaifu.MyButton;
import com.cytebex.mylittlewaifu.R;
import com.cytebex.mylittlewaifu.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class GameWords implements ExtensionController.Extension {
    /**
     * Outcomes of a round from the player's side. WIN means the computer could not answer; the
     * others mean the player's word was rejected for the named reason.
     */
    enum RESULT_WORD_GAME {
        WIN,
        LOOSE_REPEAT,
        LOOSE_WRONG_START_LETTER,
        LOOSE_EMPTY_STRING,
        LOOSE
    }


    private AppCompatActivity context;
    private GlobalSettings globalSettings;
    private static final String TAG = "GameWords";
    private NewWindow gameWindow;
    /**
     * Mood added through globalSettings only when the player wins.
     */
    private static final int ADD_MOOD_WINNER = 5;

    public GameWords init(AppCompatActivity activity, GlobalSettings _updater) {
        context = activity;
        globalSettings = _updater;
        return this;
    }

    @Override
    public void clickExtension() {
        // Builds a new window each time, so every opening starts with empty word collections and a
        // zero score.
        gameWindow = new NewWindow(context);
        gameWindow.show();
    }


    private class NewWindow {
        private AlertDialog.Builder window;
        private AlertDialog buildedWindow;

        /**
         * Maps a first letter to the words that start with it. The computer's replies are removed
         * from these buckets, so they shrink during a round.
         */
        private HashMap<String, WordSet> wordsMap = new HashMap<>();
        /**
         * Words named by either side in the current round, uppercased.
         */
        private HashSet usedWords = new HashSet<>();
        /**
         * Every uppercased line of the current category file; the player's words must be in it.
         */
        private HashSet wordsSet = new HashSet<>();

        private Spinner typeGame;
        private int currentTypeGame;
        private LinearLayout gameLayout;
        private EditText inputWord;
        private TextView textField;
        private ImageView btnConfirm;
        private TextView numWordsTV;
        private TextView finishResult;

        /**
         * The letter the player's next word must start with, set each time a word is shown.
         */
        private String lastLetter = "";
        /**
         * Number of turns the computer has answered in this round, shown as the score.
         */
        private int numWords = 0;

        String[] nameGameTypes = {Tools.getString(R.string.countries), Tools.getString(R.string.capitals)};


        /**
         * The four Cyrillic letters that are never treated as a word's last letter; getLastLetter
         * skips past them.
         */
        boolean isBadLetter(String letter)
        {
            return letter.equals("Й") || letter.equals("Ъ") ||  letter.equals("Ы") || letter.equals("Ь");
        }

        void put(String word) {

            // Words shorter than three characters, and duplicates, are left out of the buckets.
            // fillArray calls this before adding the line to wordsSet, so a repeated line is
            // caught here on its second occurrence.
            if(word.length()<3 || wordsSet.contains(word))    return ;

            String firstLetter = getFirstLetter(word);
            String curLastLetter = getLastLetter(word);

            if(isBadLetter(curLastLetter))  return;


            if(wordsMap.containsKey(firstLetter))
            {
                WordSet vec = wordsMap.get(firstLetter);
                vec.add(word);
            }
            else{
                wordsMap.put(firstLetter , new WordSet(word));
            }
        }

        /**
         * Strips trailing letters matched by isBadLetter one at a time through recursion. For
         * example, "ТАЙВАНЬ" ends in Ь, so the check moves to "ТАЙВАН" and returns "Н".
         */
        String getLastLetter(String word)
        {
            String curLastLetter = word.substring(word.length()-1, word.length());
            String curNextWord = word;

            if(isBadLetter(curLastLetter)) {
                curNextWord = curNextWord.substring(0, curNextWord.length() - 1);
                curLastLetter = getLastLetter(curNextWord);
            }
            return curLastLetter ;
        }

        String getFirstLetter(String word)
        {
            return word.substring(0, 1);
        }

        /**
         * Returns a random not-yet-drawn word starting with the given word's last letter. It
         * returns null when no listed word starts with that letter or the bucket has run out.
         * Words the player named stay in the buckets, so the result can be a used word, which the
         * caller checks for.
         */
        String getNextWord(String word)
        {
            String lastLetter = getLastLetter(word);
            if(wordsMap.containsKey(lastLetter))
            {
                WordSet vec = wordsMap.get(lastLetter);
                return vec.getNextWord();
            }
            return null;
        }

        /**
         * Records the word as used whenever it is new, even if later checks in the confirm handler
         * reject it.
         */
        boolean checkUserWord(String word)
        {
            Log.d(TAG, "word: " + word);
            Log.d(TAG, usedWords.toString());
            if(usedWords.contains(word))
            {
                Log.d(TAG, "word used ");
                return false;
            }
            usedWords.add(word);
            return true;
        }

        NewWindow(final AppCompatActivity activity) {
            window = new AlertDialog.Builder(activity);
            window.setNegativeButton(Tools.getString(R.string.Close), null);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.game_worlds_layout, null);
            window.setView(view);

            btnConfirm = view.findViewById(R.id.confirm);
            textField = view.findViewById(R.id.answer_word);
            inputWord = view.findViewById(R.id.input_word);
            typeGame = view.findViewById(R.id.type_game);
            gameLayout = view.findViewById(R.id.game_layout);
            numWordsTV = view.findViewById(R.id.progress_text);
            finishResult = view.findViewById(R.id.finish_result);

            final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_list_item_1, nameGameTypes);
            typeGame.setAdapter(adapter);

            // Each selection clears and reloads the list and shows a new opening word.
            // currentTypeGame also picks the category name in the result text, so it must stay a
            // valid index into nameGameTypes.
            typeGame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    int file=0;

                    if(position==0)
                    {
                        if(Locale.getDefault().getLanguage().equals("ru")){
                            file = R.raw.countries_ru;
                        }
                        else{
                            file = R.raw.countries;
                        }
                    }
                    else if(position==1)
                    {
                        if(Locale.getDefault().getLanguage().equals("ru")){
                            file = R.raw.city_contries_ru;
                        }
                        else {
                            file = R.raw.city_contries;
                        }
                    }

                    currentTypeGame = position;
                    fillArray(file, activity);
                    startGame();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            new MyButton(btnConfirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick");
                    // Uppercased to match the file entries, which fillArray also uppercases.
                    String inputWordStr = inputWord.getText().toString().toUpperCase();
                    if(inputWordStr.isEmpty())
                    {
                        Log.d(TAG, "inputWordStr.isEmpty()");
                        finishGame(RESULT_WORD_GAME.LOOSE_EMPTY_STRING);
                        return;
                    }

                    // Called before the other checks so that a repeat is reported as LOOSE_REPEAT.
                    // An unknown word or a wrong first letter gives the plain LOOSE result.
                    boolean isCorrectUserWord = checkUserWord(inputWordStr);
                    boolean isCorrectFirstLetter = getFirstLetter(inputWordStr).equals(lastLetter);
                    if (!isCorrectUserWord
                            || !wordsSet.contains(inputWordStr)
                            || !isCorrectFirstLetter) {

                        Log.d(TAG ,  " !checkUserWord: " + !isCorrectUserWord + " !wordsSet.contains(inputWordStr): " + !wordsSet.contains(inputWordStr) + " !getFirstLetter(inputWordStr).equals(lastLetter): " + !isCorrectFirstLetter);
                        Log.d(TAG, "currentTypeGame: " + currentTypeGame);
                        Log.d(TAG, " wordsSet sz: " +  wordsSet.size());
                        Log.d(TAG, " wordsSet sz: " +  wordsSet.toString());


                        if(!isCorrectUserWord)
                        {
                            finishGame(RESULT_WORD_GAME.LOOSE_REPEAT);
                        }
                        else {
                            finishGame(RESULT_WORD_GAME.LOOSE);
                        }
                        return;
                    }


                    // The computer answers from the bucket for the player's last letter. If there
                    // is no reply, or the reply was already used this round, the round ends as a
                    // player win.
                    String nextWord = getNextWord(inputWordStr);

                    if(nextWord==null || usedWords.contains(nextWord)) {
                        finishGame(RESULT_WORD_GAME.WIN);
                        return;
                    }

                    // Counted only when the computer has a reply, so the score is the number of
                    // complete exchanges.
                    numWords++;

                    // Marked as used so the player cannot repeat the computer's word.
                    usedWords.add(nextWord);
                    inputWord.setText("");
                    Log.d(TAG ,  "inputWordStr: " + inputWordStr );

                    updateText(nextWord);


                }
            });
        }

        private void startGame(){
            gameLayout.setVisibility(View.VISIBLE);

            // Math.random() is below 1, so for a non-empty set the index falls within 0 to size-1.
            int firstIndex = (int)(Math.random()*wordsSet.size());
            String firstWord = (String)wordsSet.toArray()[firstIndex];
            updateText(firstWord);
        }

        /**
         * Announces the outcome and shows the score with the category name. It then resets the
         * score and hides the input area; the word list stays loaded until a category is picked
         * again.
         */
        private void finishGame(RESULT_WORD_GAME result)
        {
            if(result==RESULT_WORD_GAME.WIN)
            {
                globalSettings.sayPhrase(DialogLoader.makePhrase(Tools.getString(R.string.loose_phrase), DialogLoader.USUAL_SPEAK_EMOTION));
                globalSettings.addMood(ADD_MOOD_WINNER);
            }
            else if (result==RESULT_WORD_GAME.LOOSE_REPEAT)
            {
                globalSettings.sayPhrase(DialogLoader.makePhrase(Tools.getString(R.string.win_phrase_repeat), DialogLoader.PLEASURE_SPEAK_EMOTION));
            }
            else {
                globalSettings.sayPhrase(DialogLoader.makePhrase(Tools.getString(R.string.win_phrase), DialogLoader.PLEASURE_SPEAK_EMOTION));
            }

            finishResult.setText(Tools.getString(R.string.words_you_score)+" "+ Integer.toString(numWords) + " "+ Tools.getString(R.string.points_text) + " (" + nameGameTypes[currentTypeGame] + ").");
            numWords = 0 ;
            finishResult.setVisibility(View.VISIBLE);

            gameLayout.setVisibility(View.GONE);
        }

        /**
         * Shows the running score and the word, and stores the word's last letter, which the
         * confirm handler requires as the first letter of the player's next word.
         */
        private void updateText(String nextWord)
        {
            numWordsTV.setText(Tools.getString(R.string.words_guessed) + (numWords));

            String curLastLetter = getLastLetter(nextWord);

            textField.setText(nextWord.toUpperCase() +
                    ", " + Tools.getString(R.string.words_next_word_shoud_start) + " " +
                    curLastLetter.toUpperCase());

            lastLetter = curLastLetter;

        }

        /**
         * Clears all three collections first, so words from a previous category or round cannot
         * carry over. Any error while reading is logged and swallowed, leaving whatever lines were
         * read before it.
         */
        private void fillArray(int file, AppCompatActivity activity) {
            //Считываем файл
            wordsSet.clear();
            wordsMap.clear();
            usedWords.clear();
            try {
                InputStream is = activity.getResources().openRawResource(file);
                if (is != null) {
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);

                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line+"\n");
                        // Uppercased before indexing, so lookups by letter and the player's
                        // uppercased input compare equal.
                        line=line.toUpperCase();
                        put(line);
                        wordsSet.add(line);
                    }

                    is.close();
                }
                Log.d(TAG, "success load text sz: "+wordsSet.size());
            } catch (Throwable t) {
                Log.d(TAG, "error load text");
                t.printStackTrace();
            }

        }

        public void show() {
            buildedWindow = window.show();
        }

        /**
         * Pool of words sharing one first letter; each draw removes the word it returns.
         */
        class WordSet{
            private ArrayList<String > words = new ArrayList<>();

            WordSet(String word){
                add(word);
            }

            void add(String word){
                words.add(word);
            }

            @Nullable
            String getNextWord()
            {
                // Draws among the words that remain, so null comes only once the pool is empty.
                int randPos = (int)(Math.random()*words.size());

                Log.d(TAG ,  "words sz: " + words.size() );
                if(randPos >= words.size() )
                    return  null;

                String result = words.get(randPos);
                words.remove(randPos);

                return result;
            }
        }
    }
}
