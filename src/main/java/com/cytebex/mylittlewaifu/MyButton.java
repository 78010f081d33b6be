/*
 * Takes over a view's click listener: each click plays the scale animation on that view and then
 * passes the click to the given listener.
 */
package com.cytebex.mylittlewaifu;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

public class MyButton implements View.OnClickListener {

    private View.OnClickListener clickListener;
    private View buttonView;

    public MyButton(View view, View.OnClickListener _clickListener) {
        clickListener = _clickListener;
        buttonView = view;
        // Replaces any listener already set on the view.
        buttonView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.d("MyButton", "onClick");
        buttonView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_button));
        clickListener.onClick(view);
    }
}
