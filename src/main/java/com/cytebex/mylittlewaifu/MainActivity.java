/*
 * Main game screen. onCreate locks portrait mode, goes fullscreen and stores itself for
 * getContext. It then opens LocalSaver, builds the SceneController, loads the dialogs for the
 * usual skin and sets up billing with the scene controller. Pause, resume and destroy are
 * forwarded to the scene controller, activity results go to billing first, and an icon opens an
 * external web page.
 */
package com.cytebex.mylittlewaifu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

public class MainActivity extends AppCompatActivity {

    static final boolean DEBUG_MODE = false;
    static final String TAG = "MainActivity";

    SceneController sceneController;

    View mContentView;
    static MainActivity instance;

    void log(String message) {
        Log.d(TAG, message);
    }


    /**
     * Valid only after onCreate has run once. It returns the application context, which outlives
     * the activity.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        instance = this;

        setContentView(R.layout.activity_main);

        mContentView = findViewById(R.id.activity_layout);

        this.fullscreen();

        log("start components init");

        // LocalSaver is opened before anything else reads saved state, because its file-backed
        // getters fail until init has run.
        LocalSaver.getInstance().init(this);
        sceneController = new SceneController().init(this);
        DialogLoader.getInstance().loadDialogs(this, GlobalSettings.SKINS.USUAL);

        ShopBillingProcess.init(MainActivity.this, sceneController);


        findViewById(R.id.vk_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.vk_icon).startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.scale_button));

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/page"));
                startActivity(browserIntent);
            }
        });

        // Returning true accepts drag events on the icon, and each one replays the press
        // animation.
        findViewById(R.id.vk_icon).setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                findViewById(R.id.vk_icon).startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.scale_button));
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing consumes the results it recognises, and only the rest reach the default
        // handling.
        if (!ShopBillingProcess.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        sceneController.onPause();

    }

    @Override
    protected void onResume() {
        log("onResume");
        super.onResume();

        sceneController.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        sceneController.onDestroy();
    }

    protected void fullscreen() {
        // Immersive sticky mode hides the status and navigation bars. A swipe shows them briefly,
        // and they hide again without the app being told.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


}
