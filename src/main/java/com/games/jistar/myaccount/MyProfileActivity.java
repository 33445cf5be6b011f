/*
 * Loads the stored user's profile from the server and shows name, mobile, email, city and state.
 * The request sends the DP_ID and MOBILE saved at login.
 */
package com.games.jistar.myaccount;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.games.jistar.R;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileActivity extends AppCompatActivity {

    private static final String TAG = "MyProfileActivity";

    SharedData sharedData;
    TextView lblName, lblMobile, lblEmail, lblCity, lblState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        sharedData = new SharedData(this);

        lblName = findViewById(R.id.lblName);
        lblMobile = findViewById(R.id.lblMobile);
        lblEmail = findViewById(R.id.lblEmail);
        lblCity = findViewById(R.id.lblCity);
        lblState = findViewById(R.id.lblState);

        // The request is made once per creation, so the labels are not refreshed on resume.
        getProfile();
    }

    /**
     * Posts {"dp_id", "mobile"} to ProfileView. On Code 200 it fills the five labels from data.
     * Any other Code shows the server message in an error dialog.
     */
    private void getProfile() {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
            paramObject.put("mobile", SharedData.getStr("MOBILE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: " + paramObject);
        Call<String> call = ApiClient.getApiInterface().ProfileView(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        int code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            lblName.setText(data.getString("name"));
                            lblMobile.setText(data.getString("mobile"));
                            // getString throws if the key is absent, so a reply missing email
                            // leaves it and the later labels unset and only prints the error.
                            lblEmail.setText(data.getString("email"));
                            lblCity.setText(data.getString("city"));
                            lblState.setText(data.getString("state"));
                        } else {
                            MyAlertDialog.showErrorDialog(MyProfileActivity.this, getString(R.string.dialog_alert), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures are only logged, so the labels keep their layout defaults.
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }
}
