package com.software.ad.audioguidefortravelandtourism;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens MainActivity. Started again with the "exit" extra, it closes and the app with it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("exit", false)) {
            finishAffinity();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
