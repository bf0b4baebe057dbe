/*
 * Shows a full-screen splash layout for three seconds. If the device is online it then opens
 * MainActivity and finishes itself; otherwise it shows a connection alert and stays on the splash.
 */
package com.torrenia.tsbieexamcenterlocator2018;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.torrenia.tsbieexamcenterlocator2018.Utils.Utils;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Kept in a field so onDestroy can cancel the pending move on the same handler.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        try {
            // The try covers only the scheduling; exceptions inside run() happen later on the
            // handler and are not caught here.
            handler.postDelayed(new Runnable() {
               @Override
                public void run() {
                   if (Utils.checkInternetConnection(SplashScreenActivity.this)) {
                       startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                       // Finishing removes the splash from the back stack, so back from
                       // MainActivity does not return here.
                       finish();
                   } else {
                       Utils.showAlert(SplashScreenActivity.this, "", "Please Check Your  Internet/WiFi Connection");
                   }

                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The delayed move does not outlive the screen, so leaving it early opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
