/*
 * Runs one payment attempt for the amount passed in the launching Intent and hands the actual
 * payment off to an external app. onCreate checks the device binding and, when online, posts the
 * amount and stored DP_ID to the payconnect endpoint. A 200 reply supplies a payment_url and an
 * order_id: the order is registered through MainActivity.getPayConnectTransactionId, a processing
 * label is shown, and the URL is opened with an ACTION_VIEW intent. When the user returns,
 * onResume reads the PAYMENT_SUCCESS_VIEW flag from SharedData to switch to a success or failure
 * panel, and repeats the device check, which logs the user out on a mismatch.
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

public class PayConnectActivity extends BaseActivity {
    private static final String TAG = "Rushpay";
    WebView webView;
    SharedData sharedData;

    /**
     * Raw AMOUNT extra, sent to the server as a string and shown in the label.
     */
    String amount = "";
    String gateway = "";
    String REQ_BY = "";
    String item="";
    /**
     * Filled from the "item" extra.
     */
    String paymode="";
    LinearLayout layout_success;
    TextView lblAmt, lblDesc,lbl_processing;
    LottieAnimationView animationView;
    LoaderDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_connect);

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);
        lbl_processing = findViewById(R.id.lbl_processing);

        // The device check runs before the connectivity test, so it is attempted even offline; a
        // network failure just ends in its empty onFailure.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(androidId);

        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        paymode = getIntent().getStringExtra("item");

        // If the AMOUNT extra is missing, string concatenation makes the label read "₹null".
        lblAmt.setText("₹" + amount);

        if (ApiClient.isConnected(PayConnectActivity.this)) {
            payconnectRequest();
        } else {
            MyAlertDialog.noInternetDialog(PayConnectActivity.this);
        }
    }

    /**
     * Shows the loader, sends {amount, dp_id} as a JSON string and handles the reply
     * asynchronously. Only Code 200 continues the flow; another code shows the server's message in
     * an error dialog.
     */
    private void payconnectRequest() {
        loader.showDialog();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("amount", amount);
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: " + paramObject);
        Call<String> call = ApiClient.getApiInterface().payconnectReq(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hiding the loader first clears it on every response, including non-2xx replies,
                // which otherwise show nothing.
                loader.hideDialog();
                if (response.isSuccessful()) {
                    try {
                        JSONObject resObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + resObject);

                        // A missing Code, message or data key throws JSONException, which the
                        // catch below only prints.
                        int ResponseCode = resObject.getInt("Code");
                        String message = resObject.getString("message");

                        if (ResponseCode == 200) {
                            // Get the data object
                            JSONObject dataObject = resObject.getJSONObject("data");

                            // Extract the payment_url and order_id from the data object
                            String paymentUrl = dataObject.getString("payment_url");
                            String order_id = dataObject.getString("order_id");
                            Log.d(TAG, "order_id: " + order_id);

                            // Registering the order comes before opening the payment page, so the
                            // transaction is recorded with its order id even if no app can open
                            // the URL. Any exception from startActivity lands in the catch below.
                            funDashboard(order_id);
                           webIntent(paymentUrl);
                        } else {
                            MyAlertDialog.showErrorDialog(PayConnectActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(PayConnectActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Sets a client that keeps every link inside the WebView, hides the loader once a page
     * finishes and aborts loads whose TLS certificate fails validation.
     */
    private void webViewInit(String url) {
        webView.setWebViewClient(new WebViewClient() {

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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the page load on any certificate error instead of continuing
                // past it.
                if (handler != null) {
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, null, error);
                }
            }

        });

        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowFileAccess(false);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it; if none does, startActivity
     * throws, and the try in payconnectRequest catches it.
     */
    private void webIntent(String url) {
       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Re-reads AMOUNT from the Intent into a local that shadows the field, then passes DP_ID,
     * amount, order id, gateway and this activity to MainActivity. Making lbl_processing visible
     * shows the waiting state until statusView hides it.
     */
    private void funDashboard(String order_id) {
        String dp_id = SharedData.getStr("DP_ID");
        String amount = getIntent().getStringExtra("AMOUNT");

        MainActivity mainActivity = new MainActivity();
        mainActivity.getPayConnectTransactionId(dp_id, amount, order_id, gateway, this);

        lbl_processing.setVisibility(View.VISIBLE);
    }


    /**
     * onResume also runs straight after onCreate, so on first launch the device check is sent
     * twice. Returning from the external payment app lands here, which is when the result panel
     * can appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        statusView();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(androidId);
    }

    /**
     * "true" shows the green success panel and "false" the failure panel; both hide the WebView
     * and the processing label. Any other value leaves the screen unchanged.
     */
    public void statusView() {
        String status = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        if (status.equals("true")) {
            lbl_processing.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText(R.string.payment_successful);
            animationView.setAnimation(R.raw.success);
        } else if (status.equals("false")) {
            lbl_processing.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText(R.string.payment_failed);
            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    //Action perform for Pressing Button
    public void pressDone(View view) {
        finish();
    }

    /**
     * super is not called, so Back closes this screen only after the user confirms the dialog.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {
        new MaterialAlertDialogBuilder(this)
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_16)
                .setTitle(R.string.exit_app)
                .setMessage(R.string.exit_webview_desc)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
    /**
     * Sends DP_ID and the local device id to deviceidverifiy. On Code 200, an empty or different
     * returned deviceId clears SharedData, deletes the Firebase installation and messaging token,
     * and restarts at LoginActivity. finishAffinity closes this activity and the ones below it in
     * the task. For example, local "abc" against server "abd" logs out, while "abc" against "abc"
     * does nothing. Other codes, non-2xx replies and failures are ignored.
     */
    public void getDeviceCheck(String deviceid) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
            paramObject.put("deviceId", deviceid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> deviceDetailCall = ApiClient.getApiInterface().deviceidverifiy(paramObject.toString());
        deviceDetailCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject resObject = new JSONObject(response.body());
                        int ResponseCode = resObject.getInt("Code");
                        String message = resObject.getString("message");

                        if (ResponseCode == 200) {
                            String deviceId = resObject.getString("deviceId");
                            if (deviceId.equals("") || !deviceId.equals(deviceid)) {
                                sharedData.clearAllData();
                                FirebaseInstallations.getInstance().delete();
                                FirebaseMessaging.getInstance().deleteToken();

                                Intent intent = new Intent(PayConnectActivity.this, LoginActivity.class);
                                startActivity(intent);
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
