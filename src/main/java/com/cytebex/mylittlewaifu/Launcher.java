/*
 * Splash screen that shows the launcher layout, then after one second opens MainActivity and
 * finishes itself, so Back does not return here.
 */
package com.cytebex.mylittlewaifu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Launcher extends AppCompatActivity {

    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        timer = new Timer();
        // The delay is in milliseconds. The Timer runs LateStart once on its own thread.
        timer.schedule(new LateStart(), 1000);
        getSupportActionBar().hide();
    }

    /**
     * Runs on the Timer's background thread.
     */
    class LateStart extends TimerTask {
        @Override
        public void run() {
            Intent myIntent = new Intent(Launcher.this, MainActivity.class);
            startActivity(myIntent);
            finish();
            // The one task has run, so the timer's thread can end.
            timer.cancel();
        }
    }
}
