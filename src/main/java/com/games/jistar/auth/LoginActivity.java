/*
 * Logs a user in by mobile number. The number and this device's ANDROID_ID are posted to the login
 * API. On success the returned dp_id, name and mobile are stored, and the user moves to
 * PasscodeActivity to set a new passcode. The stored DP_ID is what WelcomeActivity later tests to
 * skip login, and what other screens send as the account id.
 */
package com.games.jistar.auth;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.games.jistar.PasscodeActivity;
import com.games.jistar.R;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.google.android.material.button.MaterialButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    SharedData sharedData;
    LoaderDialog loader;
    EditText txtMobile;
    MaterialButton btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        txtMobile = findViewById(R.id.txtMobile);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; length and format of the number are left to the
                // server, whose message is shown on rejection.
                if (txtMobile.getText().toString().isEmpty()) {
                    MyAlertDialog.showErrorDialog(LoginActivity.this, getString(R.string.dialog_alert), getString(R.string.enter_mobile_number));
                } else {
                    login();
                }
            }
        });
    }

    /**
     * The loader stays up until a reply or failure arrives, so the button cannot usefully be
     * pressed again in between.
     */
    private void login() {

        loader.showDialog();

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("mobile", txtMobile.getText().toString());
            // The device id goes with the login, which gives the server the id that getDeviceCheck
            // on the payment screens later compares against.
            paramObject.put("deviceId", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: " + paramObject);

        ApiClient.getApiInterface().Login(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);

                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (Code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // All three values are saved before the passcode screen opens, so it
                            // can read them at once.
                            SharedData.setStr("DP_ID", data.getString("dp_id"));
                            SharedData.setStr("NAME", data.getString("name"));
                            SharedData.setStr("MOBILE", data.getString("mobile"));

                            Intent intent = new Intent(LoginActivity.this, PasscodeActivity.class);
                            // "set_new" with "otp" makes the passcode screen create a passcode,
                            // unlike the "check" mode used after a later app start.
                            intent.putExtra("TYPE", "set_new");
                            intent.putExtra("ACTIVITY", "otp");
                            startActivity(intent);
                            // Finishing keeps Back on the passcode screen from returning to login.
                            finish();
                        } else {
                            MyAlertDialog.showErrorDialog(LoginActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loader.hideDialog();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }
}
