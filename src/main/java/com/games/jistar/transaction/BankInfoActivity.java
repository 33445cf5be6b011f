/*
 * Shows the mobile number passed in the "MOBILE" intent extra on the bank-info layout; without
 * that extra the label gets null, which a TextView displays as empty text.
 */
package com.games.jistar.transaction;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.games.jistar.R;

public class BankInfoActivity extends AppCompatActivity {

    TextView lblMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);

        lblMobile = findViewById(R.id.lblMobile);
        lblMobile.setText(getIntent().getStringExtra("MOBILE"));
    }
}
