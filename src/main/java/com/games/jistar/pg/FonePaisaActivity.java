/*
 * Runs a two-step payment: it fetches the user's profile from the backend, then posts those
 * details with the amount to the payment endpoint, which replies with an HTML page that is
 * rendered inside the WebView. onCreate reads the amount, gateway and requester from the intent.
 * getProfile fills the name, email, city, state and mobile fields, and fonePaisaRequest reads
 * them, so the second call is made only from the first call's success branch. A Code 200 payment
 * reply renders the page and passes the order id to MainActivity.getFonepaisaTransactionId.
 * onResume re-checks the PAYMENT_SUCCESS_VIEW flag to replace the WebView with a result panel, and
 * re-runs the device check that can log the user out.
 */
package com.games.jistar.pg;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class FonePaisaActivity extends AppCompatActivity {

    private static final String TAG = "FonePaisa";
    SharedData sharedData;
    LoaderDialog loader;
    WebView webView;
    LinearLayout layout_success;
    TextView lblAmt, lblDesc;
    LottieAnimationView animationView;

    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which returns null for any extra
     * the intent lacks.
     */
    String amount = "", gateway = "", REQ_BY = "";

    /**
     * These stay null until getProfile parses a Code 200 reply. fonePaisaRequest is called only
     * after all five are assigned.
     */
    String name, email, city, state, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fone_paisa);

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);

        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        Log.d(TAG, "amount: "+ amount);

        // A missing AMOUNT extra shows as "₹null", because string concatenation turns null into
        // "null".
        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));

        // When offline, neither request runs here. onResume, which always follows onCreate, still
        // enqueues the device check.
        if (ApiClient.isConnected(this)) {
            getProfile();
            this.getDeviceCheck(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));

        } else {
            MyAlertDialog.noInternetDialog(this);
        }
    }

    /**
     * The profile is looked up by both dp_id and mobile from SharedData. The loader shown here is
     * hidden in either callback, then shown again by fonePaisaRequest.
     */
    private void getProfile() {
        loader.showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("mobile", SharedData.getStr("MOBILE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "paramObject: " + jsonObject);

        ApiClient.getApiInterface()
                .ProfileView(jsonObject.toString())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        loader.hideDialog();
                        if (response.isSuccessful()) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                Log.d(TAG, "onResponse: " + object);

                                int code = object.getInt("Code");
                                String message = object.getString("message");

                                if (code == 200) {
                                    // getString throws if any of the five keys is missing. That
                                    // sends control to the catch below, which shows
                                    // request_failed, and the payment request is never sent.
                                    JSONObject jsonObject = object.getJSONObject("data");
                                    name = jsonObject.getString("name");
                                    email = jsonObject.getString("email");
                                    city = jsonObject.getString("city");
                                    state = jsonObject.getString("state");
                                    mobile = jsonObject.getString("mobile");

                                    // Chained from this callback so that the profile fields are
                                    // already set when the payment request reads them.
                                    fonePaisaRequest();

                                } else {
                                    MyAlertDialog.showErrorDialog(FonePaisaActivity.this,
                                            getString(R.string.dialog_alert), message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                MyAlertDialog.showErrorDialog(FonePaisaActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        loader.hideDialog();
                        MyAlertDialog.showErrorDialog(FonePaisaActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                });
    }

    private void fonePaisaRequest() {
        loader.showDialog();
        // Unix time in whole seconds: integer division drops the milliseconds, so 12345678 ms
        // gives "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Log.d(TAG, "Timestam: " + timestamp);

        // The content type is passed in as the first argument of the call, and the profile fields
        // follow the timestamp and amount.
        ApiClient.getApiInterface()
                .FonePaisa("application/x-www-form-urlencoded", timestamp, amount, name, email, mobile,
                        city, state)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Every failure branch below hides the loader itself. On success, webData
                        // hides it instead.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d(TAG, "onResponse: " + jsonObject);

                                int code = jsonObject.getInt("Code");
                                String message = jsonObject.getString("message");

                                if (code == 200) {
                                    String order_id = jsonObject.getString("order_id");
                                    // Here "data" is the HTML of the payment page itself, read as
                                    // a plain string rather than as a JSON object.
                                    String pay_page = jsonObject.getString("data");

                                    Log.d(TAG, "order_id: "+ order_id);
                                    Log.d(TAG, "pay_link: "+ pay_page);

                                    // The page is rendered first, then the order id is handed on.
                                    // If funDashboard throws, the catch still shows its error
                                    // dialog over the page.
                                    webData(pay_page);
                                    funDashboard(order_id);

                                } else {
                                    loader.hideDialog();
                                    MyAlertDialog.showErrorDialog(FonePaisaActivity.this,
                                            getString(R.string.dialog_alert), message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                loader.hideDialog();
                                MyAlertDialog.showErrorDialog(FonePaisaActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                            }
                        } else {
                            loader.hideDialog();
                            MyAlertDialog.showErrorDialog(FonePaisaActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        loader.hideDialog();
                        MyAlertDialog.showErrorDialog(FonePaisaActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                });
    }

    /**
     * Re-reads AMOUNT from the intent rather than the field, and passes this activity and REQ_BY
     * along with the order id.
     */
    private void funDashboard(String order_id) {
        String dpId = SharedData.getStr("DP_ID");
        String amount = getIntent().getStringExtra("AMOUNT");
        new MainActivity().getFonepaisaTransactionId(dpId, amount, order_id, gateway, this, REQ_BY);
    }

    // The gateway returns an HTML payment page, which is rendered directly
    private void webData(String pay_page) {
        // The loader is hidden before rendering, because the plain WebViewClient below has no
        // page-finished hook to hide it later.
        loader.hideDialog();
        // Having any WebViewClient set keeps link and form navigation inside this WebView instead
        // of handing the URLs to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the gateway page open windows from script. Together with the settings below, this
        // lets the page's script run without user gestures.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());

        // A null base URL makes the WebView fall back to about:blank as the origin, so only
        // absolute URLs inside the HTML can be resolved.
        webView.loadDataWithBaseURL(null, pay_page, "text/html", "UTF-8", null);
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
     * Runs after onCreate and on every return to the screen, so the stored payment status and the
     * device binding are both checked again.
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
        // The device check and the session wipe happen only on a Code 200 body. Other codes and
        // HTTP errors leave the session alone.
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
                                    // An empty id from the server also counts as a mismatch and
                                    // forces a logout.
                                    if (id.equals("") || !id.equals(android_id)) {
                                        // Local data and the Firebase installation and messaging
                                        // token are removed before LoginActivity starts, so no
                                        // state from the old session carries over.
                                        sharedData.clearAllData();
                                        FirebaseInstallations.getInstance().delete();
                                        FirebaseMessaging.getInstance().deleteToken();
                                        Intent intent = new Intent(FonePaisaActivity.this,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        // finishAffinity closes every activity in this task, so
                                        // Back cannot reach a screen of the logged-out session.
                                        finishAffinity();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A network failure is ignored, and the session stays as it is.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * A flag of "true" hides the WebView and shows the green success panel, and "false" shows the
     * failure panel. Any other value leaves the payment page visible.
     */
    public void statusView() {
        String status = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        if (status.equals("true")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText(R.string.payment_successful);
            animationView.setAnimation(R.raw.success);
        } else if (status.equals("false")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText(R.string.payment_failed);
            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    /**
     * Closes the screen once the result panel is showing.
     */
    public void pressDone(View view) {
        finish();
    }

    /**
     * Back is routed through a confirmation dialog instead of leaving the payment page at once.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * "Yes" dismisses the dialog and finishes the activity. "No" only dismisses it, so the payment
     * page stays open.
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
