/*
 * Singleton store for game state in one private SharedPreferences file, where every value is
 * written as a string and parsed back on read. init must run before use, since it opens the file
 * and loads energy, money and mood into fields; the other values are read from the file on each
 * call. Energy, money and mood writes, together with the mood and energy change times, are queued
 * on a single writer thread. The music, work type, pay time and skin setters commit on the calling
 * thread.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalSaver {

    /**
     * Preference keys. Renaming one leaves any value saved under the old key unread.
     */
    private final String NUM_MOOD = "num_mood";
    private final String IS_MUSIC_ON = "is_music_on";
    private final String LAST_CHANGE_MOOD = "last_change_mood";
    private final String NUM_ENERGY = "num_energy";
    private final String LAST_CHANGE_ENERGY = "last_change_energy";
    private final String MONEY = "money";
    private final String LAST_TIME_GET_PAY = "last_time_get_pay";
    private final String TYPE_WORK = "type_work";
    private final String NAME_FILE = "file_log";
    private final String IS_SKIN_ON_BEACH_BOUGHT = "is_skin_on_beach_bought";

    private static LocalSaver instance = new LocalSaver();
    /**
     * Cached copies. Their getters never touch the file, and their setters update the cache at
     * once and write to the file on the writer thread.
     */
    private int energy, money, mood;
    /**
     * One background thread for the file writes, so they land in the order they were made and the
     * newest value is the one stored.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * Null until init. The file-backed getters and the synchronous setters need them.
     */
    protected SharedPreferences sharedPref = null;
    protected SharedPreferences.Editor editor = null;

    private LocalSaver() {
    }

    protected void init(Context context) {
        // Only the first call loads, so a later init, such as from a recreated activity, keeps the
        // cached values. When a key is missing, the defaults are money 0, energy MAX_ENERGY and
        // mood BASE_MOOD.
        if (sharedPref == null || editor == null) {
            sharedPref = context.getSharedPreferences(NAME_FILE, Context.MODE_PRIVATE);
            editor = sharedPref.edit();

            money = Integer.parseInt(sharedPref.getString(MONEY, Integer.toString(0)));
            energy = Integer.parseInt(sharedPref.getString(NUM_ENERGY, Integer.toString(EnergyController.MAX_ENERGY)));
            mood = Integer.parseInt(sharedPref.getString(NUM_MOOD, Integer.toString(MoodScale.BASE_MOOD)));
        }
    }

    public static final LocalSaver getInstance() {
        return instance;
    }


    /**
     * Empties the file with a synchronous commit. The cached energy, money and mood fields keep
     * their values.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public int getMood() {
        return mood;
    }

    /**
     * Задает значение настроения
     *
     * @param currentMood текущее настроение
     */
    public void setMood(final int currentMood) {
        mood = currentMood;
        // Any exception from queuing the write is printed, not passed to the caller; the cache is
        // already updated by then.
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    // Writes the mood, then queues the change time on the same writer, where it
                    // runs after this task. LAST_CHANGE_MOOD therefore holds the moment this write
                    // ran.
                    editor.putString(NUM_MOOD, Integer.toString(currentMood));
                    LocalSaver.getInstance().setLastTimeChangeMood(System.currentTimeMillis());
                    editor.commit();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMusicOn(boolean isMusicOn) {
        try {
            editor.putString(IS_MUSIC_ON, Boolean.toString(isMusicOn));
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getMusicOn() {
        // Music defaults to on when it was never saved.
        return Boolean.parseBoolean(sharedPref.getString(IS_MUSIC_ON, Boolean.toString(true)));
    }

    public void setLastTimeChangeMood(final long lastTimeChangeMood) {
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putString(LAST_CHANGE_MOOD, Long.toString(lastTimeChangeMood));
                    editor.commit();

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getLastTimeChangeMood() {
        // Returns 0 when no mood change was ever saved, which MoodScale treats as a first start.
        return Long.parseLong(sharedPref.getString(LAST_CHANGE_MOOD, Long.toString(0)));
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(final int energy) {
        this.energy = energy;
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putString(NUM_ENERGY, Integer.toString(energy));
                    // Each energy write also stamps LAST_CHANGE_ENERGY, the time EnergyController
                    // counts restore periods from.
                    editor.putString(LAST_CHANGE_ENERGY, Long.toString(System.currentTimeMillis()));
                    editor.commit();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getLastTimeUpdateEnergy() {
        return Long.parseLong(sharedPref.getString(LAST_CHANGE_ENERGY, Long.toString(0)));
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(final int money) {
        this.money = money;
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putString(MONEY, Integer.toString(money));
                    editor.commit();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getTypeWork() {
        // The work type defaults to 0.
        return Integer.parseInt(sharedPref.getString(TYPE_WORK, Integer.toString(0)));
    }

    public void setTypeWork(int typeWork) {
        try {
            editor.putString(TYPE_WORK, Integer.toString(typeWork));
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the same key as getLastTimeChangeMood.
     */
    public long lastTimeOpenApp() {
        return getLastTimeChangeMood();
    }


    public long getLastTimeGetPay() {
        return Long.parseLong(sharedPref.getString(LAST_TIME_GET_PAY, Long.toString(0)));
    }

    public void setLastTimeGetPay(long lastTimeGetPay) {
        editor.putString(LAST_TIME_GET_PAY, Long.toString(lastTimeGetPay));
        editor.commit();
    }

    public boolean isSkinOnBeachBought() {
        return Boolean.parseBoolean(sharedPref.getString(IS_SKIN_ON_BEACH_BOUGHT, Boolean.toString(false)));
    }

    public void skinOnBeackBought(){
        editor.putString(IS_SKIN_ON_BEACH_BOUGHT, Boolean.toString(true));
        editor.commit();
    }
}
