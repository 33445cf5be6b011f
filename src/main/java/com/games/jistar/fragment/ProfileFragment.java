/*
 * Profile tab whose three buttons all open PasscodeActivity, each with its own TYPE and ACTIVITY
 * pair. The passcode screen uses that pair to decide what to do next.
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
import com.google.android.material.button.MaterialButton;

public class ProfileFragment extends Fragment {

    MaterialButton btnMyProfile, btnBankDetails, btnChangePin;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        btnMyProfile = view.findViewById(R.id.btnMyProfile);
        btnBankDetails = view.findViewById(R.id.btnBankDetails);
        btnChangePin = view.findViewById(R.id.btnChangePin);

        btnMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing the profile requires a passcode check first.
                openPasscode("check", "my_profile");
            }
        });

        btnBankDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bank details are also gated by a passcode check.
                openPasscode("check", "bank");
            }
        });

        btnChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the PIN uses the separate "pin_change" mode rather than "check".
                openPasscode("pin_change", "account");
            }
        });

        return view;
    }

    /**
     * getActivity is used as the Context, so this must run while the fragment is attached, as it
     * is from a button click.
     */
    private void openPasscode(String type, String activity) {
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("ACTIVITY", activity);
        startActivity(intent);
    }
}
