/*
 * Shows a payment screen that asks the backend for a payment link, opens that link in another app
 * through an ACTION_VIEW intent, and reports the outcome when the user comes back. onCreate reads
 * the amount, gateway, requester and pay mode from the launching intent and, when online, enqueues
 * the payment request and a device check. Each is asynchronous, so their callbacks may arrive in
 * either order. A Code 200 reply passes the order id to MainActivity.getRushpayTransactionId
 * before the link is opened. Each onResume re-reads the PAYMENT_SUCCESS_VIEW flag from SharedData
 * to switch to a success or failure panel, and repeats the device check that can log the user out.
 */
package com.games.jistar.pg;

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

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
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

public class DeluxpayActivity extends AppCompatActivity {

    private static final String TAG = "Rushpay";
    SharedData sharedData;
    LoaderDialog loader;
    WebView webView;
    LinearLayout layout_success;
    TextView lblAmt, lblDesc, lbl_processing;
    LottieAnimationView animationView;

    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which returns null for any extra
     * the launching intent did not set.
     */
    String amount = "", gateway = "", REQ_BY = "", item = "", paymode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rushpay);

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);
        lbl_processing = findViewById(R.id.lbl_processing);

        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        // The pay mode arrives under the extra key "item", not "PAYMODE".
        paymode = getIntent().getStringExtra("item");
        Log.d(TAG, "amount: "+item);

        // Concatenation turns a missing AMOUNT extra into the label "₹null".
        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));

        // When offline, only the dialog appears here. onResume still runs right after onCreate, so
        // the device check is enqueued even without a connection.
        if (ApiClient.isConnected(this)) {
            rushpayReq();
            // ANDROID_ID is the per-device value that getDeviceCheck compares with the id the
            // server holds.
            this.getDeviceCheck(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));

        } else {
            MyAlertDialog.noInternetDialog(this);
        }
    }

    /**
     * Sends the JSON body {amount, paymode, mobile}. The loader stays up until one of the two
     * callbacks hides it.
     */
    private void rushpayReq() {
        loader.showDialog();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("amount", amount);
            paramObject.put("paymode", paymode);
            paramObject.put("mobile", SharedData.getStr("MOBILE"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "paramObject: " + paramObject);

        ApiClient.getApiInterface()
                .RushpayReq(paramObject.toString())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Hidden before any check, so every reply clears the loader whatever its
                        // status or content.
                        loader.hideDialog();
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d(TAG, "onResponse: " + jsonObject);

                                // "Code" is an application status inside the body, separate from
                                // the HTTP status. Only 200 leads on to the payment link.
                                int code = jsonObject.getInt("Code");
                                String message = jsonObject.getString("message");

                                if (code == 200) {
                                    String order_id = jsonObject.getString("order_id");
                                    Log.d(TAG, "order_id: " + order_id);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // The payment URL is carried in data.reason, not in a field of
                                    // its own.
                                    String pay_link = data.getString("reason");
                                    // funDashboard runs first, so the order id is handed on and
                                    // the processing label shown before the external app takes
                                    // focus.
                                    funDashboard(order_id);
                                    webIntent(pay_link);

                                } else {
                                    MyAlertDialog.showErrorDialog(DeluxpayActivity.this,
                                            getString(R.string.dialog_alert), message);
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
                        MyAlertDialog.showErrorDialog(DeluxpayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                });
    }

    /**
     * Re-reads AMOUNT from the intent instead of using the field; both hold the same extra. This
     * activity and REQ_BY are passed along with the order id.
     */
    private void funDashboard(String order_id) {
        String dpId = SharedData.getStr("DP_ID");
        String amount = getIntent().getStringExtra("AMOUNT");
        new MainActivity().getRushpayTransactionId(dpId, amount, order_id, gateway, this, REQ_BY);
        lbl_processing.setVisibility(View.VISIBLE);
    }

    /**
     * Android picks whichever installed app handles the URI, usually a browser, so this activity
     * goes to the background until the user returns and onResume runs.
     */
    private void webIntent(String pay_link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pay_link)));
    }

    private void webViewInit(String pay_link) {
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
                if (handler != null)
                    handler.cancel();
                else
                    super.onReceivedSslError(view, null, error);
            }
        });
        webView.loadUrl(pay_link);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Runs after onCreate and again whenever the user comes back from the payment app, which is
     * when the stored status gets checked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        statusView();
        this.getDeviceCheck(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));

    }

    // Logs the user out when the server holds a different device id for this account
    public void getDeviceCheck(String android_id) {
        // The device check and the session wipe happen only when the body reports Code 200. Other
        // codes and HTTP errors leave the session as it is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("deviceId", android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiInterface()
                .deviceidverifiy(jsonObject.toString())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject object = new JSONObject(response.body());

                                int code = object.getInt("Code");
                                String message = object.getString("message");
                                if (code == 200) {
                                    String id = object.getString("deviceId");
                                    // An empty id from the server counts as a mismatch too, so it
                                    // also forces a logout.
                                    if (id.equals("") || !id.equals(android_id)) {
                                        // Local data and the Firebase installation and messaging
                                        // token are removed first, so the new login starts without
                                        // the old account's state or push registration.
                                        sharedData.clearAllData();
                                        FirebaseInstallations.getInstance().delete();
                                        FirebaseMessaging.getInstance().deleteToken();
                                        Intent intent = new Intent(DeluxpayActivity.this,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        // finishAffinity closes every activity in this task, so
                                        // Back cannot return to a screen of the logged-out
                                        // session.
                                        finishAffinity();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A network failure is ignored, and the user stays logged in.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * A flag of "true" shows the green success panel and "false" the failure panel. Any other
     * value leaves the processing view as it is. The flag is read again on each resume, so the
     * screen changes as soon as it has been set.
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
     * Closes the screen once the user has seen the result panel.
     */
    public void pressDone(View view) {
        finish();
    }

    /**
     * Back does not close the screen directly; the user must confirm in the dialog first.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * "Yes" dismisses the dialog and finishes the activity. "No" only dismisses it, so the payment
     * screen stays open.
     */
    private void showDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(true)
                .setIcon(R.drawable.ic_warning_16)
                .setTitle(R.string.exit_app)
                .setMessage(R.string.exit_webview_desc)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }
}
