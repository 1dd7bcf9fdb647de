/*
 * Entry activity that records the launch intent and then hands over to GameActivity. On the CN
 * publish channel it shows the privacy dialog until PrivacyDialog reports it shown, and starts the
 * game only when the dialog is dismissed. Otherwise it starts the game as soon as its window is
 * attached.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obsatix.publish.PublishHelper;

public class LaunchActivity extends Activity {

    private static String TAG = "AMD-LaunchActivity";

    /**
     * Refers to the live instance between onCreate and onDestroy, and is null outside that span.
     */
    public static LaunchActivity sInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        sInstance = this;
        LaunchWayHelper.onCreate(this, getIntent());
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        sInstance = null;
    }


    /**
     * The decision is made here and not in onCreate, so the window exists by the time the dialog
     * is shown on it.
     */
    @Override
    public void onAttachedToWindow() {
        Log.e(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        if (!PublishHelper.isPublishCn()){
            startGame();
        }else{
            if (!PrivacyDialog.hasShowPrivacyDialog(this)){
                showPrivacyDialog();
            }else{
                startGame();
            }
        }
    }

    private void showPrivacyDialog() {
        Log.d(TAG, "showPrivacyDialog");
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "showPrivacyDialog.onDismiss");
                startGame();
            }
        });
        dialog.show();
    }

    /**
     * The new intent carries none of this activity's extras or data. GameActivity's own
     * LaunchWayHelper.onCreate therefore adds nothing, and the launch state recorded here carries
     * over until GameActivity pauses.
     */
    protected void startGame() {
        Log.d(TAG, "startGame");
        // Startup GameActivity and finish current
        Intent intent = new Intent();
        intent.setClass(this, GameActivity.class);
        startActivity(intent);
        finish();
        // Zero enter and exit animations make the switch to GameActivity happen without a visible
        // transition.
        overridePendingTransition(0, 0);
    }
}
