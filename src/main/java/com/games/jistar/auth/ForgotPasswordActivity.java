/*
 * Shows the forgot-password layout; it has no logic of its own.
 */
package com.games.jistar.auth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.games.jistar.R;

public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }
}
