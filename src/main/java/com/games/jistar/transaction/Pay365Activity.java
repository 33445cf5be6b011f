/*
 * Runs a deposit through an external payment page: it requests an order, passes order_id to
 * MainActivity's getPay365TransactionId together with this activity, and opens the returned
 * payment_url in another app. The result arrives separately: each onResume reads
 * PAYMENT_SUCCESS_VIEW from SharedData and, when it is "true" or "false", replaces the processing
 * label and WebView with the success or failure panel. onCreate and onResume also verify the
 * device binding and log out on a mismatch, and back presses go through a confirmation dialog.
 */
package com.games.jistar.transaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.games.jistar.BaseActivity;
import com.games.jistar.MainActivity;
import com.games.jistar.R;
import com.games.jistar.auth.LoginActivity;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Pay365Activity extends BaseActivity {

    private static final String TAG = "Pay365";

    SharedData sharedData;
    LoaderDialog loader;

    /**
     * Values from the launching intent; paymode holds the item extra.
     */
    String amount ="", gateway ="", REQ_BY ="", item ="", paymode ="";

    WebView webView;

    LottieAnimationView animationView;
    LinearLayout layout_success;
    TextView lbl_processing, lblAmt, lblDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_three_six_five);

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);
        lbl_processing = findViewById(R.id.lbl_processing);


        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The reply is handled on the main thread after onCreate returns, so the fields read below
        // are filled by then.
        getDeviceCheck(android_id);


        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        paymode = getIntent().getStringExtra("item");

        // Reads the extra again instead of the amount field; both hold the same value.
        lblAmt.setText("₹"+getIntent().getStringExtra("AMOUNT"));

        if (ApiClient.isConnected(this)) {
            pay365Request();
        } else {
            MyAlertDialog.noInternetDialog(this);
        }
    }

    /**
     * Requests an order for amount and dp_id. On Code 200 it starts status tracking first and then
     * opens payment_url; on another Code it shows the server's message. A non-2xx HTTP reply only
     * hides the loader, and parse errors are printed and dropped.
     */
    private void pay365Request(){

        loader.showDialog();

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("amount", amount);
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: "+paramObject);

        ApiClient.getApiInterface().pay365Req(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                if(response.isSuccessful()){
                    try{
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: "+jsonObject);

                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if(Code == 200){

                            JSONObject jsonObjData = jsonObject.getJSONObject("data");
                            String payment_url = jsonObjData.getString("payment_url");
                            String order_id = jsonObjData.getString("order_id");

                            Log.d(TAG, "order_id: "+order_id);

                            // Runs before the page opens, so the processing label is already
                            // visible when the user comes back.
                            funDashboard(order_id);
                            webIntent(payment_url);

                        } else{
                            MyAlertDialog.showErrorDialog(Pay365Activity.this, getString(R.string.dialog_alert), message);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(Pay365Activity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Configures the in-page WebView: links load inside it, the loader hides when a page finishes,
     * and a load with an SSL error is cancelled when a handler is given. JavaScript, DOM storage,
     * wide viewport and overview mode are switched on for the payment page.
     */
    private void webViewInit(String url){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loader.hideDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, null, error);
                }
            }
        });
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowFileAccess(true);
    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW, leaving this activity in the
     * background until the user returns.
     */
    private void webIntent(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData (Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Hands dp_id, the amount extra, order_id, gateway and this activity to getPay365TransactionId
     * on a newly constructed MainActivity, then shows the processing label.
     */
    private void funDashboard(String order_id){
        String dp_id = SharedData.getStr("DP_ID");
        String amount = getIntent().getStringExtra("AMOUNT");
        new MainActivity().getPay365TransactionId(dp_id, amount, order_id, gateway, Pay365Activity.this);
        lbl_processing.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the payment app shows the stored outcome once
        // one has been set.
        statusView();

        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
    }

    /**
     * Any stored value other than "true" or "false" leaves the screen as it is, keeping the
     * processing state.
     */
    public void statusView(){
        // Payment Success View
        String succsess_type = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        if(succsess_type.equals("true")){

            lbl_processing.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText(R.string.payment_successful);
            animationView.setAnimation(R.raw.success);

        }else if(succsess_type.equals("false")){

            lbl_processing.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText(R.string.payment_failed);
            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    public void pressDone(View view) {
        finish();
    }

    /**
     * Back does not close the screen directly; only the dialog's Yes finishes it.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {
        new MaterialAlertDialogBuilder(Pay365Activity.this)
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_16)
                .setTitle(R.string.exit_app)
                .setMessage(R.string.exit_webview_desc)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Posts dp_id and this device's ANDROID_ID. Only a Code 200 reply whose deviceId is empty or
     * differs logs the user out; failures and parse errors are ignored.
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

                                Intent in = new Intent(Pay365Activity.this, LoginActivity.class);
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
