/*
 * Keeps the player's coin balance, shown in the main screen's counter and in a work dialog, and
 * gates a paid mini-game behind a five-minute wait. The static methods read and write the balance
 * through LocalSaver, so other code can change money without an instance. addMoney adds a counter
 * refresh and a floating message on top of that. The dialog stamps the pay time when a mini-game
 * starts, and its countdown is rebuilt from that stored stamp on every update, so the wait carries
 * over when the dialog is closed and reopened. update() reaches the dialog only while it is shown,
 * because closing it marks it inactive and cancels its timer.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytebex.mylittlewaifu.games.WorkMiniGame;

public class WorkController {

    /**
     * Five minutes in milliseconds (300000). Pay is refused until strictly more than this has
     * passed since the stored stamp.
     */
    public static final long PAY_PERIOD = 60000 * 5;

    private TextView moneysTV;
    /**
     * Replaced by a fresh dialog on every tap of the work icon, so update() always targets the
     * most recently built one.
     */
    private WorkWindow workWindow;
    private ImageView workIconIV;
    private ImageView msgMoney;
    private TextView msgText;

    private Context context;

    /**
     * Must be called before any instance method: it binds the views, and the update() at its end
     * needs workWindow already built. The window built here is never shown, so that first update
     * only sets the counter text.
     */
    public WorkController init(final AppCompatActivity activity) {
        context = activity;
        moneysTV = activity.findViewById(R.id.num_money);
        workIconIV = activity.findViewById(R.id.work_icon);
        workWindow = new WorkWindow(activity);
        msgMoney = activity.findViewById(R.id.msg_add_coin);
        msgText = activity.findViewById(R.id.msg_add_text);

        new MyButton(workIconIV, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workWindow = new WorkWindow(activity);
                workWindow.show();
            }
        });
        update();
        return this;
    }

    /**
     * Goes through the static helper so the stored balance is clamped the same way as everywhere
     * else, then redraws. The animation is skipped for zero, for example a mini-game that earned
     * nothing.
     */
    public void addMoney(int money) {
        globalAddMoney(money);
        update();
        if (money != 0) {

            Tools.startMessageAnimation(money, msgMoney, msgText, context);
        }
    }

    /**
     * Equal amounts count as enough. With 40 stored, a need of 40 leaves 0 and returns true, while
     * a need of 41 leaves -1 and returns false.
     */
    public static boolean checkEnoughMoney(int need_coins) {
        if (LocalSaver.getInstance().getMoney() - need_coins < 0) {
            return false;
        }
        return true;
    }

    /**
     * Negative amounts spend money, and the stored balance floors at zero. For example, 30 plus
     * -50 would be -20, so 0 is saved instead of the charge being refused.
     */
    public static void globalAddMoney(int _addMoney) {
        int numMoney = LocalSaver.getInstance().getMoney();
        if (numMoney + _addMoney < 0) {
            numMoney = 0;
        } else {
            numMoney += _addMoney;
        }
        LocalSaver.getInstance().setMoney(numMoney);
    }

    /**
     * Reads the balance fresh from storage rather than caching it, so changes made through the
     * static helpers show up on the next call.
     */
    public void update() {
        int numMoney = LocalSaver.getInstance().getMoney();
        moneysTV.setText(Integer.toString(numMoney));
        workWindow.update(numMoney);
    }

    /**
     * Builds the work dialog and listens for the mini-game result, which it turns into coins
     * through addMoney.
     */
    private class WorkWindow implements WorkMiniGame.MiniGameListener {
        private AlertDialog.Builder windowBuilder;
        /**
         * Set only by show() and cleared only by destroy(). update() does nothing while it is
         * false, so a closed dialog starts no new timer.
         */
        private boolean isActive = false;

        private TextView numMoneyTV;
        private ImageView getMoneyIV;
        private TextView timeWorkTV;
        private TextView changeWorkBtn;
        private TimerWork timerWork;

        @Override
        public void finishGame(int coinsAdd) {
            addMoney(coinsAdd);
        }

        /**
         * Runs on both cancel and dismiss, so it may run twice for one closing; both steps are
         * harmless to repeat.
         */
        private void destroy() {
            isActive = false;
            if (timerWork != null) {
                timerWork.cancel();
            }
        }

        /**
         * Compares against the persisted stamp, so the wait holds across separately built dialogs.
         */
        private boolean checkPay() {
            long lastTimeGetPay = LocalSaver.getInstance().getLastTimeGetPay();
            long curTime = System.currentTimeMillis();
            if (curTime - lastTimeGetPay > PAY_PERIOD) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Shows the time left until pay may be collected again. With a stamp 120000 ms old, the
         * timer runs for 180000 ms and starts near 3:00. Once the period has passed, it shows
         * 00:00 and starts no timer.
         */
        private void startReverseTimeCounter() {
            long lastTimeGetPay = LocalSaver.getInstance().getLastTimeGetPay();
            long curTime = System.currentTimeMillis();
            long diff = curTime - lastTimeGetPay;
            Log.d("WorkWindow", "startReverseTimeCounter diff: " + (curTime - lastTimeGetPay));
            // Only one countdown writes to the window at a time.
            if (timerWork != null) {
                timerWork.cancel();
            }
            if (checkPay()) {
                timeWorkTV.setText("00:00");
            } else {
                timerWork = new TimerWork(PAY_PERIOD - diff, 1000);
                timerWork.start();
            }
        }

        public WorkWindow(final AppCompatActivity activity) {
            windowBuilder = new AlertDialog.Builder(activity);
            windowBuilder.setNegativeButton(Tools.getString(R.string.Close), null);
            View workView = activity.getLayoutInflater().inflate(R.layout.work_layout, null);
            windowBuilder.setView(workView);
            numMoneyTV = workView.findViewById(R.id.num_money);
            getMoneyIV = workView.findViewById(R.id.get_money_icon);
            timeWorkTV = workView.findViewById(R.id.time_work);
            windowBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    destroy();
                }
            });
            windowBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    destroy();
                }
            });
            new MyButton(getMoneyIV, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stamp is written when the game starts, not when it reports coins. The
                    // wait therefore begins at once, and another tap within five minutes gets the
                    // too-early toast.
                    if (checkPay()) {
                        new WorkMiniGame.FastCalculate().startGame(activity, WorkWindow.this);

                        LocalSaver.getInstance().setLastTimeGetPay(System.currentTimeMillis());
                        startReverseTimeCounter();
                    } else {
                        Toast.makeText(context, Tools.getString(R.string.work_too_early), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        /**
         * Marks the dialog active before calling update, so the balance and countdown are filled
         * in before the dialog appears.
         */
        public void show() {
            isActive = true;
            update(LocalSaver.getInstance().getMoney());
            windowBuilder.show();
        }

        public void update(int numMoney) {
            Log.d("WorkWindow", "update isActive: " + isActive);
            if (getIsActive()) {
                numMoneyTV.setText(Integer.toString(numMoney));
                startReverseTimeCounter();
            }
        }

        public boolean getIsActive() {
            return isActive;
        }

        /**
         * Redraws the countdown each second. Seconds are padded to two digits; minutes are not.
         */
        class TimerWork extends CountDownTimer {

            public TimerWork(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("WorkWindow", "onTick");
                // For 125400 ms there are 125 whole seconds, so the seconds show as "05". The
                // minutes come from 125400/60/1000, which is 2, giving "2:05".
                int second = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) (millisUntilFinished) / 60 / 1000;
                String min_str = Integer.toString(minutes);
                String sec_str = Integer.toString(second);
                if (sec_str.length() < 2) {
                    sec_str = "0" + sec_str;
                }
                timeWorkTV.setText(min_str + ":" + sec_str);
            }

            @Override
            public void onFinish() {
                timeWorkTV.setText("00:00");
            }
        }
    }
}
