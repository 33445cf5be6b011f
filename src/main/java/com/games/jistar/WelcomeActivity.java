/*
 * Entry screen that sends an already logged-in user straight to the passcode check, and otherwise
 * offers a login button.
 */
package com.games.jistar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.games.jistar.auth.LoginActivity;
import com.games.jistar.utils.SharedData;
import com.google.android.material.button.MaterialButton;

public class WelcomeActivity extends AppCompatActivity {

    SharedData sharedData;
    MaterialButton btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedData = new SharedData(this);

        // A non-empty stored DP_ID is the sign of a past login, written by LoginActivity. Such
        // users skip this layout entirely. The return keeps the rest of onCreate from inflating a
        // layout on a finishing activity.
        if (!SharedData.getStr("DP_ID").equals("")) {
            Intent intent = new Intent(WelcomeActivity.this, PasscodeActivity.class);
            intent.putExtra("TYPE", "check");
            intent.putExtra("ACTIVITY", "splash");
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Welcome stays on the back stack, so Back from login returns here.
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });
    }
}
