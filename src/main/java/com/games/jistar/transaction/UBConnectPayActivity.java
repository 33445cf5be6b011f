/*
 * Runs one payment through a gateway page shown in an in-app WebView, then swaps the page for a
 * success or failure panel. onCreate reads the AMOUNT, GATEWAY and REQ_BY extras and, when online,
 * ubconnectReq posts the amount and stored mobile number. A Code 200 reply supplies an order_id
 * and a url: the url is loaded into the WebView and the order_id is reported through funDashboard.
 * Each onResume reads PAYMENT_SUCCESS_VIEW from SharedData to decide whether to show the result
 * panel. Both onCreate and onResume run getDeviceCheck, which logs the user out when the server
 * reports a different bound device.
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

public class UBConnectPayActivity extends BaseActivity {

    private static final String TAG = "UBConnectPay";
    /**
     * amount, gateway and REQ_BY start as empty strings and are replaced by the intent extras in
     * onCreate. getStringExtra returns null for an absent extra, so these fields can be null
     * afterwards.
     */
    String amount = "", gateway = "", REQ_BY = "", item = "", paymode = "";
    WebView webView;
    TextView lblAmt, lblDesc,lbl_processing;
    LinearLayout layout_success;
    LottieAnimationView animationView;
    LoaderDialog loader;
    SharedData sharedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ub_connect_pay);
        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);
        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);
        lbl_processing = findViewById(R.id.lbl_processing);
        // ANDROID_ID is the per-device identifier that getDeviceCheck compares with the deviceId
        // the server has bound to the account.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The device check is asynchronous and runs alongside the payment request. If it logs the
        // user out, finishAffinity closes this screen whatever the payment has reached.
        getDeviceCheck(android_id);

        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        Log.d(TAG, "amount: " + item);
        // The label shows the raw extra text, so an AMOUNT of "500" is displayed as ₹500.
        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));
        // When offline no order is requested; only the no-internet dialog appears.
        if (ApiClient.isConnected(this)) {
            ubconnectReq();
        } else {
            MyAlertDialog.noInternetDialog(UBConnectPayActivity.this);
        }
    }

    /**
     * The loader is shown before the call and hidden as soon as any response or failure arrives.
     * An HTTP error status or an unparsable body, or a Code 200 reply missing data, order_id or
     * url, is only printed. No dialog is shown in those cases.
     */
    private void ubconnectReq() {
        loader.showDialog();
        JSONObject paramObject = new JSONObject();
        try {
            // amount is sent as the extra's string, not as a number.
            paramObject.put("amount", amount);
            paramObject.put("mobile", SharedData.getStr("MOBILE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: " + paramObject);
        ApiClient.getApiInterface().UBconnectReq(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        int code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            String order_id = jsondata.getString("order_id");
                            Log.d(TAG, "order_id: " + order_id);
                            String urls = jsondata.getString("url");
                            // Loading the page comes first. funDashboard then reports the order
                            // and shows the processing label, which statusView later hides.
                            webViewInit(urls);
                            funDashboard(order_id);
                        } else {
                            MyAlertDialog.showErrorDialog(UBConnectPayActivity.this, getString(R.string.dialog_alert), message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(UBConnectPayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Reports the gateway's order_id, together with DP_ID, the raw AMOUNT extra,
     * gateway and REQ_BY. The processing label then stays visible until statusView hides it.
     */
    private void funDashboard(String order_id) {
        String dp_ID = SharedData.getStr("DP_ID");
        String amounts = getIntent().getStringExtra("AMOUNT");
        new MainActivity().getUBTransactionId(dp_ID, amounts, order_id, gateway, UBConnectPayActivity.this, REQ_BY);
        lbl_processing.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the url to whichever external app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app can open it.
     */
    private void webIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Makes the WebView visible and installs a client that keeps every link inside this WebView.
     * The client hides the loader when a page finishes and cancels pages with certificate errors.
     */
    private void webViewInit(String urls) {
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the url ourselves keeps the gateway's redirects in
                // this WebView instead of opening an external browser.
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
                if (handler != null) {
                    handler.cancel(); // Refuse pages with invalid certificates
                } else {
                    super.onReceivedSslError(view, null, error);
                }
            }
        });
        webView.loadUrl(urls);
        webView.getSettings().setJavaScriptEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // statusView runs on every resume, so when the user comes back from the gateway the stored
        // outcome replaces the WebView.
        statusView();
        // On first launch the device check runs twice, once from onCreate and once here, because
        // onResume always follows onCreate.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
    }

    /**
     * Only the exact strings "true" and "false" change the screen. Any other value leaves the
     * WebView and processing label as they are. The stored value is not cleared here.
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

    /**
     * Public with a View parameter, the signature an XML onClick attribute needs. It closes the
     * screen without further checks.
     */
    public void pressDone(View view) {
        finish();
    }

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
                }).create().show();
    }

    /**
     * Posts dp_id and the local ANDROID_ID. Only a successful HTTP reply with Code 200 can trigger
     * a logout. Other codes, network failures and parse errors are silently ignored, and the user
     * stays signed in.
     */
    public void getDeviceCheck(final String android_id) {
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
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        int code = jsonObject.getInt("Code");
                        // The message is not used, but getString throws if the key is missing, so
                        // such a reply skips the device comparison.
                        jsonObject.getString("message");
                        if (code == 200) {
                            String deviceId = jsonObject.getString("deviceId");
                            // Log out when the account is bound to another device
                            if (deviceId.equals("") || !deviceId.equals(android_id)) {
                                // Clears stored data, deletes the Firebase installation and
                                // messaging token, and opens login. finishAffinity also closes the
                                // activities beneath this one in the task, so Back cannot return
                                // to a signed-in screen.
                                SharedData.clearAllData();
                                FirebaseInstallations.getInstance().delete();
                                FirebaseMessaging.getInstance().deleteToken();
                                Intent i = new Intent(UBConnectPayActivity.this, LoginActivity.class);
                                startActivity(i);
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
