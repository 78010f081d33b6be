/*
 * Runs a timed true-or-false arithmetic quiz in a dialog. startGame builds the views, shows the
 * first expression from GameLogic and starts a 30-second progress timer with this object as its
 * listener. Each button press goes through processAnswer, which scores the answer and shows a new
 * expression. When the timer calls timerIsFinished, the dialog switches to the result layout and
 * points are converted to coins for the optional callback.
 */
package com.cytebex.mylittlewaifu.games;

import android.app.AlertDialog;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytebex.mylittlewaifu.R;
import com.cytebex.mylittlewaifu.Tools;

public class WorkMiniGame {

    public interface MiniGameListener {
        /**
         * Receives the coins earned, the score divided by 1000.
         */
        void finishGame(int coins);
    }

    public static class FastCalculate implements Tools.TimerListener {
        private AlertDialog dialog;
        private AlertDialog.Builder dialogBuilder;

        TextView expressionTextView;
        TextView pointsTextView;
        TextView pointsAddTextView;

        LinearLayout gameLayout;
        LinearLayout finishLayout;
        TextView finalPointsTextView;
        TextView finalCoinsTextView;

        @Nullable
        MiniGameListener callback;

        private Button truthBtn, falseBtn;

        Tools.TimerBackProgressView timerBack;

        private GameLogic gameLogic = new GameLogic();

        public FastCalculate() {}

        /**
         * Must run before any answer or timer event, since it creates every view the other methods
         * use; callback may be null.
         */
        public void startGame(AppCompatActivity context, @Nullable MiniGameListener callback) {
            this.callback = callback;
            dialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.fast_calculate, null);

            expressionTextView = view.findViewById(R.id.expression);
            pointsTextView = view.findViewById(R.id.points);
            pointsAddTextView = view.findViewById(R.id.add_points);

            gameLayout = view.findViewById(R.id.game_layout);

            finishLayout = view.findViewById(R.id.finish_layout);
            finalPointsTextView = view.findViewById(R.id.final_points);
            finalCoinsTextView = view.findViewById(R.id.final_coins);

            truthBtn = view.findViewById(R.id.truth_button);
            truthBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAnswer(true);
                }
            });

            falseBtn = view.findViewById(R.id.false_button);
            falseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAnswer(false);
                }
            });

            dialogBuilder.setView(view);
            dialogBuilder.setNegativeButton("Закрыть", null);
            this.dialog = dialogBuilder.show();

            // makeExpression sets the expected answer, so it must run before the first button
            // press.
            expressionTextView.setText(gameLogic.makeExpression());
            pointsAddTextView.setText("+" + gameLogic.POINTS_ADD);

            timerBack = new Tools.TimerBackProgressView(30000, view.findViewById(R.id.progress_bar), this);
            timerBack.start();

            gameLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.GONE);
        }

        void processAnswer(boolean answer) {
            gameLogic.processAnswer(answer);

            // A new expression replaces the answered one, so each press scores exactly one
            // expression.
            expressionTextView.setText(gameLogic.makeExpression());
            pointsTextView.setText(Integer.toString(gameLogic.getCurPoints()));
            pointsAddTextView.setText("+" + Integer.toString(gameLogic.getAddPoints()));
        }

        @Override
        public void timerIsFinished() {
            gameLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);

            finalPointsTextView.setText(gameLogic.getCurPoints() + " очков");

            // Integer division truncates toward zero: 2000 points give 2 coins, 999 give 0, and
            // -1500 gives -1.
            int coinsForAdd = gameLogic.getCurPoints() / 1000;
            finalCoinsTextView.setText(coinsForAdd + " монет");

            if (callback != null) {
                callback.finishGame(coinsForAdd);
            }
        }

        /**
         * Scoring state for one game: the points per right answer grow with a streak and reset on
         * a mistake.
         */
        static class GameLogic {

            final int POINTS_ADD = 100;

            int curAddPoints = POINTS_ADD;
            int curPoints = 0;

            int numRightAnswers = 0;
            boolean isRightAnswer;

            public void processAnswer(boolean answer) {
                // isRightAnswer says whether the shown equation is correct; the answer scores when
                // the player's verdict agrees with it.
                if (isRightAnswer == answer) {
                    curPoints += curAddPoints;

                    numRightAnswers++;

                    // Streak bonus: 100 per answer for answers 1-3, 200 for 4-7, 300 for 8-10 and
                    // 400 after that, so ten right in a row give 300 + 800 + 900 = 2000 points.
                    if (numRightAnswers == 3) { curAddPoints += POINTS_ADD; }
                    if (numRightAnswers == 7) { curAddPoints += POINTS_ADD; }
                    if (numRightAnswers == 10) { curAddPoints += POINTS_ADD; }

                } else {
                    // A wrong answer resets the streak and the bonus and costs 100 points, so the
                    // score can go below zero.
                    numRightAnswers = 0;
                    curAddPoints = POINTS_ADD;
                    curPoints -= POINTS_ADD;
                }
            }

            public String makeExpression() {
                // Operands are 0..19, so a true result lies in -19..38.
                int num1 = (int) (Math.random() * 20);
                int num2 = (int) (Math.random() * 20);

                boolean isAdd = (Math.random() > 0.5); // true if add '+' false if '-'
                int rightAnswer;

                if (isAdd) {
                    rightAnswer = (num1 + num2);
                } else {
                    rightAnswer = (num1 - num2);
                }

                // If true then true answer else incorrect
                isRightAnswer = (Math.random() > 0.5);

                int res;
                if (isRightAnswer) {
                    res = rightAnswer;
                } else {
                    // A false result falls in -20..39 and is never the real one.
                    do {
                        res = (int)(Math.random() * 60 - 20);
                    } while (res == rightAnswer);
                }

                String signOperation;
                if (isAdd) {
                    signOperation = " + ";
                } else {
                    signOperation = " - ";
                }

                // Produces text such as "7 + 5 = 12", whose result is true or false according to
                // isRightAnswer.
                return (num1 + signOperation + num2 + " = " + res);
            }

            public int getCurPoints() {
                return curPoints;
            }

            public int getAddPoints() {
                return curAddPoints;
            }
        }
    }
}
