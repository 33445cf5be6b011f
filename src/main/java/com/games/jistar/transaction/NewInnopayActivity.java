/*
 * Runs a UPI deposit: it asks the server for an order id and payee address, opens a UPI app
 * chooser with them, polls the server until the payment has a final status, and reports that
 * status back as a deposit request. Control runs getDetails, then UPI, then onActivityResult and
 * funDashboard, which starts a 30-second countdown and the status poll in getInnopayUPI. A final
 * status leads to innopaydepositRequest and then statusView, while the countdown running out shows
 * failure instead. The order_id, amount, gateway and REQ_BY fields, the shared handler and
 * pollCount carry state between these asynchronous callbacks, and PAYMENT_SUCCESS_VIEW in
 * SharedData carries the outcome into statusView. onCreate and onResume also check the device
 * binding and log out on a mismatch.
 */
package com.games.jistar.transaction;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.games.jistar.R;
import com.games.jistar.auth.LoginActivity;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewInnopayActivity extends AppCompatActivity {

    private static final String TAG = "NewInnopay";

    SharedData sharedData;
    LoaderDialog loader;

    TextView  lblTransId, lblDesc, lblAmt, lblTimer;

    /**
     * amount, gateway and REQ_BY come from the launching intent and order_id from the server's
     * reply in getDetails; the UPI link and the status requests read them from these fields.
     */
    String amount ="", order_id ="", gateway ="", REQ_BY ="";

    LottieAnimationView animationView;
    LinearLayout layout_success, layoutLoader;

    /**
     * Null until funDashboard starts the countdown; cancelTimer checks for that.
     */
    CountDownTimer cTimer = null;

    /**
     * Holds the latest polling task built in getInnopayUPI; only the first one built is posted,
     * and it then reposts itself.
     */
    Runnable runnable;

    /**
     * Number of times the polling runnable has run. While it is 0, getInnopayUPI schedules the
     * first poll or a retry itself; once it is above 0, the self-reposting runnable does all the
     * polling.
     */
    int pollCount = 0;

    /**
     * Created on the main thread during construction, so posted polls and retries run there, and
     * removeCallbacksAndMessages(null) on it stops all of them at once.
     */
    public Handler handler = new Handler();

    /**
     * False from funDashboard until statusView, which blocks back navigation while the payment
     * status is pending.
     */
    boolean pressBack =true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_innopay);

        amount = getIntent().getStringExtra("AMOUNT");
        Log.d(TAG, "amount: "+amount);
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");

        layout_success = findViewById(R.id.layout_success);
        lblTimer = findViewById(R.id.lblTimer);

        // ANDROID_ID identifies this device to the server's binding check; onResume repeats the
        // check.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The reply is handled on the main thread after onCreate returns, so sharedData, assigned
        // below, is set by the time the callback uses it.
        getDeviceCheck(android_id);

        layoutLoader = findViewById(R.id.layoutLoader);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        lblTransId = findViewById(R.id.lblTransId);
        animationView = findViewById(R.id.animationView);

        lblAmt.setText("₹ "+amount);
        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        // Without a connection only the no-internet dialog appears and no payment starts.
        if (ApiClient.isConnected(this)) {
            getDetails();
        } else {
            MyAlertDialog.noInternetDialog(this);
        }
    }

    /**
     * Requests an order for the amount. On Code 200 it stores order_id and hands the payee address
     * to UPI; on another Code it shows the server's message. A non-2xx HTTP reply only hides the
     * loader, and parse errors are printed and dropped.
     */
    private void getDetails() {

        loader.showDialog();

        JSONObject object = new JSONObject();
        try {
            object.put("dp_id", SharedData.getStr("DP_ID"));
            object.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiInterface().InnopayUPI(object.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden before any branch, so the loader does not stay up after a reply.
                loader.hideDialog();

                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: "+jsonObject);

                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");

                        if (Code == 200) {

                            JSONObject jsonObjData = jsonObject.getJSONObject("data");
                            // Kept in the field because the UPI link, funDashboard and the status
                            // poll all need it later.
                            order_id = jsonObjData.getString("order_id");
                            String vpa = jsonObjData.getString("vpa");

                            Log.d(TAG, "order_id: "+order_id);
                            Log.d(TAG, "vpa: "+vpa);
                            UPI(vpa);

                        } else {
                            MyAlertDialog.showErrorDialog(NewInnopayActivity.this, "Alert", message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(NewInnopayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }


    public void UPI(String vpa) {

        Uri uri =
                Uri.parse("upi://pay?pa=" + vpa + "&pn=Star&tid=" + order_id + "&tr=" + order_id +  "&tn=Star&am=" + amount + "&mam=null&cu=INR");

        Intent upiPayIntent = new Intent();
        upiPayIntent.setAction(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        // will always show a dialog to user to choose an app
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with...");

        // The three-argument startActivityForResult exists from API 16; below that nothing is
        // launched and onActivityResult does not fire.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Request code 1 is not checked in onActivityResult.
            startActivityForResult(chooser, 1, null);
        }
    }

    /**
     * Whatever the UPI app returns, including a cancel, is only logged. The outcome is taken from
     * the server, so each return from the chooser leads to funDashboard and the status poll.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Log.d(TAG, "UPI  REQUEST CODE: "+requestCode);
            Log.d(TAG, "UPI  RESULT CODE: "+resultCode);
            Log.d(TAG, "UPI RESULT DATA: "+data);

            if(resultCode == RESULT_OK){
                Log.d(TAG, "Success");
            } else{
                Log.d(TAG, "Failed");
            }

            funDashboard();

        }catch (Exception e){
            Log.d(TAG, "Error in UPI: "+e.getMessage());
        }
    }

    /**
     * Locks back navigation, shows the waiting panel and starts the 30-second countdown before the
     * first status request, so the countdown bounds the whole wait.
     */
    private void funDashboard() {
        pressBack =false;
        layoutLoader.setVisibility(View.VISIBLE);
        startTimer();
        getInnopayUPI(SharedData.getStr("DP_ID"), amount, order_id, gateway, REQ_BY);
    }


    /**
     * Asks the server for the status of order_id. Code 200 means a final status: pending polls are
     * removed and the status is reported through innopaydepositRequest. Any other Code builds a
     * runnable that re-requests and reposts itself every 3000 ms, and it is posted after 2000 ms
     * only while pollCount is 0, so one loop runs. For example, a first reply at 0 s gives polls
     * at 2 s, 5 s, 8 s and so on, until a 200 or the end of the countdown clears the handler.
     */
    public void getInnopayUPI(final String dp_id, final String amount, final String order_id,
                              final String gateway, final String REQ_BY) {
        JSONObject object = new JSONObject();
        try {
            object.put("dp_id", dp_id);
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "param: "+object);

        ApiClient.getApiInterface().InnopayUPILoop(object.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: "+jsonObject);

                    int Code = jsonObject.getInt("Code");

                    if (Code == 200) {

                        // Stops the polling loop so no further status requests are scheduled from
                        // this handler.
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");
                        JSONObject jsonObjData = jsonObject.getJSONObject("data");
                        String status = jsonObjData.getString("status");
                        String transaction_id = jsonObjData.getString("transaction_id");
                        String response_code = jsonObjData.getString("response_code");
                        String response_message = jsonObjData.getString("response_message");

                        innopaydepositRequest(dp_id, amount, order_id, gateway, REQ_BY, status, response_code,
                                response_message, transaction_id);

                    } else {

                        // poll the status again until it is final
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                getInnopayUPI(dp_id, amount, order_id, gateway, REQ_BY);

                                Log.d(TAG, "**********************************************************************" +
                                        " count: "+pollCount++);
                                handler.postDelayed(this, 3000);
                            }
                        };
                    }

                    if(pollCount == 0){
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are handled like a network failure, so they also lead to a
                    // retry while polling has not started.
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // until a reply starts the polling runnable, nothing else asks again
                if (pollCount == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getInnopayUPI(dp_id, amount, order_id, gateway, REQ_BY);
                        }
                    }, 3000);
                }
            }
        });
    }


    /**
     * Reports the final status to the server as a deposit, with note Deposit, the gateway as
     * get_way and REQ_BY as request_by. The server's Code decides PAYMENT_SUCCESS_VIEW, which
     * statusView reads to choose the success or failure panel, while the text shown is the
     * gateway's response_message.
     */
    private void innopaydepositRequest(String dp_id, String amount, String order_id, String gateway, String REQ_BY,
                                       String status, String response_code, String response_message, String transaction_id) {

        JSONObject object = new JSONObject();
        try {
            object.put("dp_id", dp_id);
            object.put("amount", amount);
            object.put("order_id", order_id);
            object.put("transaction_id", transaction_id);
            object.put("response_code", response_code);
            object.put("status", status);
            object.put("response_message", response_message);
            object.put("note", "Deposit");
            object.put("get_way", gateway);
            object.put("request_by", REQ_BY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: "+object);

        ApiClient.getApiInterface().InnopayRequest(object.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: "+jsonObject);

                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");

                        // optString gives the text form of a numeric Code, so the number 200
                        // matches "200".
                        if (jsonObject.optString("Code").equals("200")) {
                            Log.d(TAG, "Deposit Request Success");
                            // statusView reads this value back from SharedData rather than taking
                            // it as an argument.
                            sharedData.setStr("PAYMENT_SUCCESS_VIEW","true");
                        } else {
                            Log.d(TAG, "Deposit Request Failed");
                            sharedData.setStr("PAYMENT_SUCCESS_VIEW", "false");
                        }

                        statusView(response_message, transaction_id);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: "+t.getMessage());
                // the payment is confirmed: report it again until the timer runs out
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        innopaydepositRequest(dp_id, amount, order_id, gateway, REQ_BY, status, response_code,
                                response_message, transaction_id);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Counts 30 s in 1 s ticks. On expiry it cancels pending polls and retries and shows failure
     * with no transaction id.
     */
    void startTimer() {

        cTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value: 29500 ms remaining shows Wait: 29 sec.
                lblTimer.setText("Wait: "+(millisUntilFinished / 1000)+" sec");
            }

            @Override
            public void onFinish() {
                handler.removeCallbacksAndMessages(null);
                sharedData.setStr("PAYMENT_SUCCESS_VIEW", "false");
                statusView("Transaction Failed", "");
            }
        };
        cTimer.start();
    }

    /**
     * Ends the wait: re-enables back, cancels the countdown so onFinish cannot override the
     * result, and swaps the loader for the result panel. A stored value other than "true" or
     * "false" leaves colours and animation unchanged and shows only the message.
     */
    public void statusView(String message, String transaction_id){
        pressBack =true;
        cancelTimer();
        layoutLoader.setVisibility(View.GONE);
        layout_success.setVisibility(View.VISIBLE);
        String paymentVal = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        lblDesc.setText(message);
        if(paymentVal.equals("true")){
            lblTransId.setText("Transaction Id : "+transaction_id);
            lblTransId.setTextColor(getResources().getColor(R.color.green));
            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            animationView.setAnimation(R.raw.success);
        }else if(paymentVal.equals("false")){
            lblTransId.setVisibility(View.GONE);
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    /**
     * Does nothing if startTimer has not yet created a timer.
     */
    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }

    public void pressDone(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and every pending poll or retry posted to the handler, so none runs
        // after destruction.
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // False only between funDashboard and statusView.
        if(pressBack) {
            super.onBackPressed();
        }else{
            Toast.makeText(this,"Please wait your payment is processing...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate, so returning from the UPI app also
        // re-verifies the device.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
    }

    /**
     * Posts dp_id and this device's ANDROID_ID. Only a Code 200 reply can log the user out; other
     * codes, failures and parse errors leave the session alone.
     */
    public void getDeviceCheck(String android_id){

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
            paramObject.put("deviceId", android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiInterface().deviceidverifiy(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());

                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");

                        if (Code == 200) {

                            String device_idNw = jsonObject.getString("deviceId");
                            // log out when the account is bound to no or another device
                            if(device_idNw.equals("") || !device_idNw.equals(android_id)){

                                // Drops stored session data and the Firebase installation and
                                // messaging token before sending the user to login.
                                sharedData.clearAllData();
                                FirebaseInstallations.getInstance().delete();
                                FirebaseMessaging.getInstance().deleteToken();

                                Intent in = new Intent(NewInnopayActivity.this, LoginActivity.class);
                                startActivity(in);
                                // finishAffinity finishes this activity and those below it with
                                // the same affinity, so back from the login screen does not return
                                // here.
                                finishAffinity();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
