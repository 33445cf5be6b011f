/*
 * Runs a payment flow whose checkout page is shown inside this activity's WebView. onCreate parses
 * AMOUNT as a double and, when online, fetches the user profile and checks the device binding. A
 * 200 profile reply stores name, email, city, state and mobile, then chains into PayfairRequest.
 * That posts the amount and DP_ID, and a 200 reply there supplies an order_id and a payment link
 * in data. The link is loaded by webViewInit, and the order is registered through
 * MainActivity.getPayfairTransactionId together with REQ_BY. onResume reads PAYMENT_SUCCESS_VIEW
 * to swap in a success or failure panel and repeats the device check, which forces a logout on a
 * mismatch.
 */
package com.games.jistar.transaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PayfairActivity extends BaseActivity {
    private static final String TAG = "Payfair";
    WebView webView;
    SharedData sharedData;

    /**
     * AMOUNT parsed as a double; PayfairRequest sends it as a JSON number rather than a string.
     */
    double amt;
    /**
     * Separate from amt; the label and funDashboard read the AMOUNT extra directly.
     */
    String amount = "";
    String gateway = "";

    String REQ_BY = "";
    LinearLayout layout_success;
    TextView lblAmt, lblDesc;
    LottieAnimationView animationView;
    LoaderDialog loader;
    /**
     * Set only by getProfile's Code 200 branch and null until then; fonePaisaRequest sends them as
     * form fields.
     */
    String name, email, city, state, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fair);

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);

        // A missing extra makes parseDouble throw NullPointerException, and non-numeric text such
        // as "5OO" throws NumberFormatException. Either one ends onCreate; "500" becomes 500.0.
        amt = Double.parseDouble(getIntent().getStringExtra("AMOUNT"));
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");

        Log.d(TAG, "amount: " + amount);

        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));

        // The profile fetch and device check run only when online here, although onResume repeats
        // the device check regardless.
        if (ApiClient.isConnected(PayfairActivity.this)) {
            getProfile();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            getDeviceCheck(androidId);

        } else {
            MyAlertDialog.noInternetDialog(PayfairActivity.this);
        }
    }

    /**
     * Shows the loader and requests the profile for DP_ID and MOBILE. The payment request is
     * started only from the 200 branch, so no payment begins without a successful profile fetch.
     * Other codes show the server message. Parse errors show the generic request_failed dialog.
     */
    private void getProfile() {
        loader.showDialog();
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
                loader.hideDialog();
                if (response.isSuccessful()) {
                    try {
                        JSONObject resObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + resObject);

                        int ResponseCode = resObject.getInt("Code");
                        String message = resObject.getString("message");

                        if (ResponseCode == 200) {
                            JSONObject dataObject = resObject.getJSONObject("data");
                            name = dataObject.getString("name");
                            email = dataObject.getString("email");
                            city = dataObject.getString("city");
                            state = dataObject.getString("state");
                            mobile = dataObject.getString("mobile");

                            PayfairRequest();
                        } else {
                            MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Shows the loader again. Every error path hides it, but on success it stays up until the
     * WebView finishes its first page, through webViewInit's onPageFinished.
     */
    private void PayfairRequest() {
        loader.showDialog();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("amount", amt);
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> call = ApiClient.getApiInterface().payfair(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject resObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + resObject);

                        int ResponseCode = resObject.getInt("Code");
                        String message = resObject.getString("message");

                        if (ResponseCode == 200) {
                            // Unlike the profile reply, order_id sits at the top level and data is
                            // the link string itself rather than an object.
                            String order_id = resObject.getString("order_id");
                            String pay_link = resObject.getString("data");

                            Log.d(TAG, "order_id: " + order_id);
                            Log.d(TAG, "pay_link: " + pay_link);

                            // The page starts loading before the order is registered. funDashboard
                            // does not touch the view, so the order of these two calls has no
                            // effect on the screen.
                            webViewInit(pay_link);
                            funDashboard(order_id);
                        } else {
                            loader.hideDialog();
                            MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loader.hideDialog();
                        MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                } else {
                    loader.hideDialog();
                    MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Sends a form-encoded request with a timestamp in whole seconds, for example 12345678 ms →
     * "12345", plus the amount string and the profile fields. It must run after getProfile has
     * filled name, email, mobile, city and state, or those go as null. A 200 reply is shown with
     * webData rather than webViewInit.
     */
    private void fonePaisaRequest() {
        loader.showDialog();

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Log.d(TAG, "Timestam: " + timestamp);

        String contentType = "application/x-www-form-urlencoded";
        Call<String> call = ApiClient.getApiInterface().FonePaisa(contentType, timestamp, amount, name, email, mobile, city, state);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject resObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + resObject);

                        int ResponseCode = resObject.getInt("Code");
                        String message = resObject.getString("message");

                        if (ResponseCode == 200) {
                            String order_id = resObject.getString("order_id");
                            String pay_link = resObject.getString("data");

                            Log.d(TAG, "order_id: " + order_id);
                            Log.d(TAG, "pay_link: " + pay_link);

                            webData(pay_link);
                            funDashboard(order_id);
                        } else {
                            loader.hideDialog();
                            MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loader.hideDialog();
                    MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(PayfairActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Passes REQ_BY in addition to DP_ID, the AMOUNT extra, the order id and gateway. Unlike the
     * other screen, no processing label is shown here.
     */
    private void funDashboard(String order_id) {
        String dp_id = SharedData.getStr("DP_ID");
        String amount = getIntent().getStringExtra("AMOUNT");

        MainActivity mainActivity = new MainActivity();
        mainActivity.getPayfairTransactionId(dp_id, amount, order_id, gateway, this, REQ_BY);
    }

    /**
     * Hides the loader at once instead of waiting for the page. It turns off file and content
     * access, and the file-URL access flags are set only on API 30 and above. A plain
     * WebViewClient keeps navigation inside the view. A desktop browser user agent is set, and the
     * cache, including disk files, is cleared before the load.
     */
    private void webData(String url) {
        loader.hideDialog();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().getJavaScriptEnabled();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.TRANSPARENT);


        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        WebAppInterface myJavaScriptInterface = new WebAppInterface(this);
        // Page scripts can call Android.openURLInBrowser(url); only methods marked
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(myJavaScriptInterface, "Android");
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * Keeps every navigation inside the WebView, hides the loader left up by PayfairRequest when a
     * page finishes, and cancels any load with a TLS certificate error.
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
                if (handler != null) {
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, null, error);
                }
            }

        });

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }


    /**
     * Runs after onCreate as well as when the user comes back, so the result panel appears once
     * the flag is set and the device check repeats on each return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        statusView();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(androidId);
    }

    /**
     * "true" shows the green success panel, "false" the failure panel, and any other value leaves
     * the WebView showing.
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

    //Action perform for Pressing Button
    public void pressDone(View view) {
        finish();
    }

    /**
     * Back does not close the screen directly; it asks for confirmation first.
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
     * It is an inner class so it can use PayfairActivity.this for the Toast.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void openURLInBrowser(String url) {
            Log.d("LOGIN::", "Clicked");
            Toast.makeText(PayfairActivity.this, "Login clicked", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same check as on the PayConnect screen. On Code 200, an empty or different returned deviceId
     * clears SharedData, deletes the Firebase installation and token, and restarts at
     * LoginActivity with this task's activities finished. Other outcomes are ignored.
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

                                Intent intent = new Intent(PayfairActivity.this, LoginActivity.class);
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
