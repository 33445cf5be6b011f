/*
 * Home tab with deposit and withdraw buttons. Deposit opens DepositActivity directly, while
 * withdraw first goes through the passcode check.
 */
package com.games.jistar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.games.jistar.PasscodeActivity;
import com.games.jistar.R;
import com.games.jistar.transaction.DepositActivity;
import com.google.android.material.button.MaterialButton;

public class HomeFragment extends Fragment {

    MaterialButton btnDeposit, btnWithdraw;

    public HomeFragment() {
    }

    /**
     * The argument is ignored; this builds the same fragment as the no-argument constructor.
     */
    public HomeFragment(String error) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        btnDeposit = view.findViewById(R.id.btnDeposit);
        btnWithdraw = view.findViewById(R.id.btnWithdraw);

        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DepositActivity.class);
                // DepositActivity is told to use the "sdk" payment method for this deposit.
                intent.putExtra("innopay_peyment_method", "sdk");
                startActivity(intent);
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "check" with "withdraw" asks PasscodeActivity to verify the passcode before the
                // withdrawal screen.
                Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                intent.putExtra("TYPE", "check");
                intent.putExtra("ACTIVITY", "withdraw");
                startActivity(intent);
            }
        });

        return view;
    }
}
