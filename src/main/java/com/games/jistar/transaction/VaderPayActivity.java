/*
 * Takes a payment through a gateway page in a WebView and then shows a success or failure panel.
 * onCreate parses the AMOUNT extra as a number and, when online, runs a chain of calls. getProfile
 * must return Code 200 before VaderPayRequest posts the amount. A Code 200 order reply supplies an
 * order_id and a url: the url goes to webViewInit and the order_id to funDashboard. On each resume
 * statusView shows the outcome stored under PAYMENT_SUCCESS_VIEW, and getDeviceCheck logs the user
 * out if the server binds the account to another device. A nested class declares a
 * JavaScript-callable method that logs and shows a toast.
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

public class VaderPayActivity extends AppCompatActivity {
    private static final String TAG = "VaderPayActivity";
    /**
     * name, mobile, email, city and state are filled by getProfile; orderID and url are filled by
     * VaderPayRequest. amount keeps its empty initial value, and the numeric amount lives in amt
     * instead.
     */
    String name, mobile, email, city, state, orderID, url, amount = "", gateway = "", REQ_BY = "";
    double amt;
    WebView webView;
    TextView lblAmt, lblDesc;
    LinearLayout layout_success;
    LottieAnimationView animationView;
    LoaderDialog loader;
    SharedData sharedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vader_pay);
        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);
        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);

        // Double.parseDouble throws NullPointerException for a missing extra and
        // NumberFormatException for non-numeric text. Neither is caught, so onCreate fails after
        // the device check has already been sent. "250.50" parses to 250.5.
        amt = Double.parseDouble(getIntent().getStringExtra("AMOUNT"));
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        Log.d(TAG, "amount: " + amount);
        // The label uses the raw extra, so "250.50" is shown as ₹250.50 even though the request
        // carries 250.5.
        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));
        // When offline neither the profile nor the order is requested.
        if (ApiClient.isConnected(this))
            getProfile();
        else
            MyAlertDialog.noInternetDialog(VaderPayActivity.this);
    }

    /**
     * First step of the chain: a Code 200 profile reply is required before VaderPayRequest runs.
     * Any other code shows the server's message. HTTP errors, missing keys and unparsable bodies
     * are only logged, and the order is never requested; a failed call is told in a dialog.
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
        ApiClient.getApiInterface().ProfileView(paramObject.toString()).enqueue(new Callback<String>() {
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
                            name = jsondata.getString("name");
                            email = jsondata.getString("email");
                            city = jsondata.getString("city");
                            state = jsondata.getString("state");
                            mobile = jsondata.getString("mobile");
                            // The profile values are stored in fields, but the order request sends
                            // only amt and DP_ID. The loader hidden above is shown again as soon
                            // as VaderPayRequest starts.
                            VaderPayRequest();
                        } else {
                            MyAlertDialog.showErrorDialog(VaderPayActivity.this, getString(R.string.dialog_alert), message);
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
                MyAlertDialog.showErrorDialog(VaderPayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * The loader shown here stays up through the order request. It is hidden on a non-200 Code, on
     * a failed or unreadable reply, or when the payment page finishes loading.
     */
    private void VaderPayRequest() {
        loader.showDialog();
        JSONObject paramObject = new JSONObject();
        try {
            // amt is put as a double, so the JSON carries a number such as 250.5. funDashboard
            // reports the raw string "250.50" instead.
            paramObject.put("amount", amt);
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiInterface().vaderpay(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        int code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            orderID = jsondata.getString("order_id");
                            url = jsondata.getString("url");
                            // The page is loaded before the order is reported. A reply missing
                            // data, order_id or url throws and lands in the catch below, which
                            // shows the request-failed dialog.
                            webViewInit(url);
                            funDashboard(orderID);
                        } else {
                            loader.hideDialog();
                            MyAlertDialog.showErrorDialog(VaderPayActivity.this, getString(R.string.dialog_alert), message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loader.hideDialog();
                        MyAlertDialog.showErrorDialog(VaderPayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                } else {
                    loader.hideDialog();
                    MyAlertDialog.showErrorDialog(VaderPayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(VaderPayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Reports the gateway's order_id, together with DP_ID, the raw AMOUNT extra,
     * gateway and REQ_BY.
     */
    private void funDashboard(String order_id) {
        String dp_ID = SharedData.getStr("DP_ID");
        String amounts = getIntent().getStringExtra("AMOUNT");
        new MainActivity().getVaderPayTransactionId(dp_ID, amounts, order_id, gateway, VaderPayActivity.this, REQ_BY);
    }

    /**
     * Sets up the WebView with a plain WebViewClient and a desktop user-agent string, then loads
     * the url. It hides the loader first and enables JavaScript, DOM storage, file and content
     * access, and automatic pop-up windows. A plain WebViewClient lets the WebView load clicked
     * links itself.
     */
    private void webData(String urls) {
        loader.hideDialog();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        // The two file-URL access settings are applied only on Android 11 (API 30) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().getJavaScriptEnabled();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient());
        // The desktop browser identity makes servers that choose a layout by user agent serve
        // their desktop page.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // clearCache(true) also removes disk-cached files, so the page is fetched fresh.
        webView.clearCache(true);
        webView.loadUrl(urls);
    }

    /**
     * Unlike the other setup, this does not change the WebView's visibility, so the layout's
     * initial state applies. The client keeps navigation in-app, hides the loader when a page
     * finishes, and cancels pages with certificate errors.
     */
    private void webViewInit(String urls) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the url here keeps gateway redirects inside this
                // WebView.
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
        // The stored outcome is checked on every resume, so returning from the gateway replaces
        // the WebView with the result panel.
        statusView();
        // On first launch this repeats the device check already sent from onCreate.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
    }

    /**
     * Only the exact strings "true" and "false" change the screen; any other value leaves the
     * WebView showing. There is no processing label in this screen, and the stored value is not
     * cleared here.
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
     * Public with a View parameter, the signature an XML onClick attribute needs.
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
     * Posts dp_id and the local ANDROID_ID. A logout can only follow a successful HTTP reply with
     * Code 200. Other codes, network failures and parse errors are ignored, and the session stays
     * as it is.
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
                        // The value is discarded, but getString throws when message is absent,
                        // which skips the comparison below.
                        jsonObject.getString("message");
                        if (code == 200) {
                            String deviceId = jsonObject.getString("deviceId");
                            // Log out when the account is bound to another device
                            if (deviceId.equals("") || !deviceId.equals(android_id)) {
                                // Clears stored data, deletes the Firebase installation and token,
                                // and opens login. finishAffinity closes the activities below in
                                // the task, so Back cannot reach a signed-in screen.
                                SharedData.clearAllData();
                                FirebaseInstallations.getInstance().delete();
                                FirebaseMessaging.getInstance().deleteToken();
                                Intent i = new Intent(VaderPayActivity.this, LoginActivity.class);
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

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void openURLInBrowser(String url) {
            Log.d("LOGIN::", "Clicked");
            // Shows a fixed toast through the outer activity. The url argument does not affect
            // what happens.
            Toast.makeText(VaderPayActivity.this, "Login clicked", Toast.LENGTH_LONG).show();
        }
    }
}
