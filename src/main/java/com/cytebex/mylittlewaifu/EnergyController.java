/*
 * Tracks an energy count between 0 and MAX_ENERGY, saved through LocalSaver and shown as a battery
 * icon with a restore countdown. init credits points for time passed since the last saved change,
 * draws the icon, and starts a timer that adds one point every TIME_RESTORE and then restarts
 * itself. Every change passes through globalAddEnergy, which clamps and saves, and then update
 * redraws. onDestroy stops the timer.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EnergyController {

    /**
     * Milliseconds per restored point, used both by the live countdown and by the catch-up after
     * time away.
     */
    public static final int TIME_RESTORE = 30000;
    public static final int MAX_ENERGY = 7;

    private Context context;

    private TextView timerTV;
    private ImageView energyImg;
    private CountDownTimer timerRestoreEnergy;

    public EnergyController() {

    }

    /**
     * The views are found first because each catch-up point calls update, which draws into them.
     */
    public EnergyController init(AppCompatActivity activity) {
        this.context = activity;
        energyImg = activity.findViewById(R.id.energy_icon);
        timerTV = activity.findViewById(R.id.timer_update_energy);
        checkEnergyUpdate();
        update(LocalSaver.getInstance().getEnergy());
        timerRestoreEnergy = new TimerAddEnergy(TIME_RESTORE, 1000);
        timerRestoreEnergy.start();
        return this;
    }

    public static int getEnergy() {
        return LocalSaver.getInstance().getEnergy();
    }

    public static void globalAddEnergy(int energy) {
        // Clamps into 0..MAX_ENERGY: with 6 stored, adding 3 gives min(7, 9) = 7, and with 0
        // stored, adding -1 gives 0.
        LocalSaver.getInstance().setEnergy(Math.max(0, Math.min(MAX_ENERGY, getEnergy() + energy)));
    }


    /**
     * Stops the restore timer, so a screen that is gone no longer adds energy.
     */
    public void onDestroy() {
        timerRestoreEnergy.cancel();
    }

    public void decrementEnergy() {
        addEnergy(-1);
    }

    private void addEnergy(int energy) {
        Log.d("EnergyController", "addEnergy");
        globalAddEnergy(energy);
        update(getEnergy());
    }

    /**
     * A saved change time of 0 means energy was never saved, so it starts at 0. Otherwise one
     * point is added per full period: a change 95 s ago passes the 30, 60 and 90 s checks and
     * fails at 120 s, which gives 3 points. The counter ends the loop after 8 passes.
     */
    private void checkEnergyUpdate() {
        long lastTime = LocalSaver.getInstance().getLastTimeUpdateEnergy();
        long curTime = System.currentTimeMillis();
        if (lastTime == 0) {
            LocalSaver.getInstance().setEnergy(0);
        } else {
            Log.d("EnergyController", "checkEnergyUpdate");
            int numIterations = 0;
            while (lastTime + TIME_RESTORE < curTime && numIterations <= MAX_ENERGY) {
                addEnergy(1);
                lastTime += TIME_RESTORE;
                numIterations++;
            }
        }
    }

    /**
     * Values 0 to 6 each have their own icon, and any other value shows the full one. The
     * countdown hides only at exactly MAX_ENERGY.
     */
    private void update(int curEnergy) {
        if (curEnergy == MAX_ENERGY) {
            timerTV.setVisibility(View.INVISIBLE);
        } else {
            timerTV.setVisibility(View.VISIBLE);
        }

        if (curEnergy == 0) {
            energyImg.setImageResource(R.drawable.ic_battery_alert_black_24dp);
        } else if (curEnergy == 1) {
            energyImg.setImageResource(R.drawable.ic_battery_charging_20_black_24dp);
        } else if (curEnergy == 2) {
            energyImg.setImageResource(R.drawable.ic_battery_charging_30_black_24dp);
        } else if (curEnergy == 3) {
            energyImg.setImageResource(R.drawable.ic_battery_charging_50_black_24dp);
        } else if (curEnergy == 4) {
            energyImg.setImageResource(R.drawable.ic_battery_charging_60_black_24dp);
        } else if (curEnergy == 5) {
            energyImg.setImageResource(R.drawable.ic_battery_charging_80_black_24dp);
        } else if (curEnergy == 6) {
            energyImg.setImageResource(R.drawable.ic_battery_charging_90_black_24dp);
        } else {
            energyImg.setImageResource(R.drawable.ic_battery_charging_full_black_24dp);
        }
    }

    class TimerAddEnergy extends CountDownTimer {
        public TimerAddEnergy(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 25400 ms left this gives 25 s and 0 min, shown as 0:25. One-digit seconds are
            // padded, so 5000 gives 0:05.
            int second = (int) (millisUntilFinished / 1000) % 60;
            int minutes = (int) millisUntilFinished / 60 / 1000;
            String min_str = Integer.toString(minutes);
            String sec_str = Integer.toString(second);

            if (sec_str.length() < 2) {
                sec_str = "0" + sec_str;
            }
            timerTV.setText(min_str + ":" + sec_str);
        }

        @Override
        public void onFinish() {
            timerTV.setText("0:00");
            addEnergy(1);
            // Restarting the same timer repeats the cycle until onDestroy cancels it.
            timerRestoreEnergy.start();
        }
    }

}
