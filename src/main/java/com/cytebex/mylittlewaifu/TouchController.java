/*
 * Turns taps and horizontal swipes on one view into touch and stroke callbacks, each limited to
 * once per 1500 ms. Swipe distance is scaled to screen width against a 1080-pixel reference.
 */
package com.cytebex.mylittlewaifu;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class TouchController implements View.OnClickListener, View.OnTouchListener {
    TouchControllerCallback listener;
    private Point screenSize = new Point();
    private float x_scale = 1.0f;
    private float y_scale = 1.0f;
    private int distance_x = 0;
    private int last_x_pos = 0;
    private static final long TIME_WAIT = 1500;
    private long lastTimeStroke = 0;
    private long lastTimeTouch = 0;

    public TouchController(WindowManager windowManager, View view, TouchControllerCallback _listener) {
        listener = _listener;
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        windowManager.getDefaultDisplay().getSize(screenSize);
        // On a 720-pixel-wide screen x_scale is about 0.67, so a stroke needs roughly 133 pixels
        // instead of 200.
        x_scale = screenSize.x/1080f;
        y_scale = screenSize.y/1920f;
        Log.d("TouchController","x_scale: " + x_scale);
    }

    @Override
    public void onClick(View v) {
        long curTime = System.currentTimeMillis();
        // lastTimeTouch starts at 0, so the first tap always fires.
        if(curTime - lastTimeTouch > TIME_WAIT) {
            listener.touch();
            lastTimeTouch = curTime;
        }
        Log.d("TouchController","onClick");

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("TouchController","onTouch " + event.getAction());

        // distance_x sums signed moves, so moving left cancels rightward movement; only net
        // rightward travel past the threshold counts. It is not reset after a stroke, so continued
        // movement can fire again once the wait has passed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            distance_x = 0;
            last_x_pos = (int) event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            distance_x += event.getX() - last_x_pos;
            last_x_pos = (int) event.getX();
            long curTime = System.currentTimeMillis();
            if (distance_x > 200 * x_scale && curTime - lastTimeStroke > TIME_WAIT) {
                Log.d("TouchController","stroke");
                listener.stroke();
                lastTimeStroke = curTime;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            distance_x = 0;
        }
        // Returning false leaves the event unconsumed, so the view still detects clicks and
        // onClick fires.
        return false;
    }

    interface TouchControllerCallback{
         void stroke();
         void touch();
    }
}
