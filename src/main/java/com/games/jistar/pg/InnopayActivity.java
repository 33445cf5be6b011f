/*
 * Runs a payment screen for the amount passed in the launching intent. When the device is online,
 * onCreate posts the stored DP_ID and the amount to fetch merchant and payer details. A code of
 * 200 fills the fields, starts the payment SDK in LIVE mode through initPay, then hands the order
 * id to MainActivity.getInnopayLoop. The device id is checked against the server on create and on
 * every resume, and a mismatch clears stored data and returns to login. On resume, a stored
 * PAYMENT_SUCCESS_VIEW flag can replace the WebView with a success or failure panel.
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
import com.test.pg.secure.pgsdkv4.PaymentGatewayPaymentInitializer;
import com.test.pg.secure.pgsdkv4.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InnopayActivity extends AppCompatActivity {

    private static final String TAG = "InnopayActivity";

    /**
     * Built with this activity in onCreate, before any of the SharedData.getStr calls below run.
     */
    SharedData sharedData;
    /**
     * Shown when a details or request call starts. It is hidden when getDetails gets any response
     * or failure, or when a WebView page finishes loading.
     */
    LoaderDialog dialog;

    WebView webView;

    LinearLayout layout_success;
    TextView lblAmt, lblDesc, lblTransId;
    LottieAnimationView animationView;

    /**
     * These fields are filled only by a 200 response in getDetails and then read by initPay, so
     * initPay must run after that parsing.
     */
    String api_key = "";
    String currency = "";
    String order_id = "";
    String return_url = "";
    String description = "";
    String name = "";
    String phone = "";
    String email = "";
    String city = "";
    String state = "";
    String country = "";
    String zip_code = "";
    String hostname = "";
    String amount = "";
    String gateway = "";
    /**
     * REQ_BY and gateway are never read here except to pass them on to getInnopayLoop.
     */
    String REQ_BY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_innopay);

        sharedData = new SharedData(this);

        dialog = new LoaderDialog(this);

        // An extra the caller did not set is null. Java string concatenation then shows the amount
        // label as "₹ null".
        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");

        webView = findViewById(R.id.webView);

        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        lblTransId = findViewById(R.id.lblTransId);
        animationView = findViewById(R.id.animationView);
        // The amount is shown as given, with no formatting: an extra of "500" shows as "₹ 500".
        lblAmt.setText("₹ " + amount);

        // Offline, neither request is sent and only the no-internet dialog appears. onResume still
        // sends the device check on its own.
        if (ApiClient.isConnected(this)) {
            getDetails();
            // ANDROID_ID is the value the server's registered device id must match for the session
            // to stay logged in.
            getDeviceCheck(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } else {
            MyAlertDialog.noInternetDialog(this);
        }
    }

    /**
     * Alternative request that gets an order id and a page URL, loads that URL in the WebView and
     * starts the same follow-up as getDetails. The loader it shows is hidden by onPageFinished or
     * by a failure.
     */
    private void getInnopayReq() {
        dialog.showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("amount", amount);
        } catch (JSONException e ) {
            e.printStackTrace();
        }

        ApiClient.getApiInterface().InnopayUPI(jsonObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String jsonData = response.body();
                    try {
                        JSONObject mainObject = new JSONObject(jsonData);
                        Log.d(TAG, "onResponse: " + mainObject);

                        // getInt and getString throw if a key is missing. The catch below then
                        // only prints the trace and leaves the loader showing.
                        int code = mainObject.getInt("Code");
                        String message = mainObject.getString("message");

                        if (code == 200) {
                            JSONObject childObject = mainObject.getJSONObject("data");

                            order_id = childObject.getString("order_id");
                            String vpa = childObject.getString("vpa");
                            String url = childObject.getString("url");

                            Log.d(TAG, "order_id: " + order_id);
                            Log.d(TAG, "vpa: " + vpa);
                            Log.d(TAG, "url: " + url);

                            // The WebView is started before funDashboard, so the page loads while
                            // the follow-up begins with the order_id just parsed.
                            webViewInit(url);
                            funDashboard(order_id);
                        } else {
                            MyAlertDialog.showErrorDialog(InnopayActivity.this, "Alert", message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                dialog.hideDialog();
                MyAlertDialog.showErrorDialog(InnopayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }


    /**
     * Reads DP_ID and AMOUNT again at call time rather than using the fields, then passes them
     * with the order id, gateway, REQ_BY and this activity as context to
     * MainActivity.getInnopayLoop.
     */
    private void funDashboard(String order_id) {

        String DP_ID = SharedData.getStr("DP_ID");
        String AMOUNT = getIntent().getStringExtra("AMOUNT");

        new MainActivity().getInnopayLoop(DP_ID, AMOUNT, order_id, gateway, this, REQ_BY);
    }

    private void webViewInit(String url) {
        // Every navigation stays inside this WebView, because the client loads the new URL itself
        // and returns true.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.hideDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // A page with a certificate error is cancelled rather than shown. Only a null handler
            // is passed on to the default handling.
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
        // JavaScript is turned on for the gateway page and any pages it navigates to.
        webView.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first launch while online the device
        // check is sent twice: once from each method.
        super.onResume();
        statusView();
        getDeviceCheck(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    //----------------------------------------------Start Device Check Api function ------------------------------------------

    public void getDeviceCheck(String deviceId){

        // Request body is {"dp_id": stored DP_ID, "deviceId": the given id}. A JSONException here
        // would leave the object partly filled, but it is still sent.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("deviceId", deviceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A network failure is ignored, so the user stays logged in when the check cannot reach
        // the server.
        ApiClient.getApiInterface().deviceidverifiy(jsonObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");

                        // A code other than 200 changes nothing, and neither does a deviceId that
                        // matches the one sent.
                        if (Code == 200) {
                            String response_deviceid = jsonObject.getString("deviceId");
                            // Log out when the server has no device or a different one registered
                            if (response_deviceid.equals("") || !response_deviceid.equals(deviceId)) {

                                // Stored data and Firebase identifiers are removed before login
                                // starts. finishAffinity then closes this activity and the ones
                                // below it in the task, so Back cannot return to the payment
                                // screen.
                                SharedData.clearAllData();
                                FirebaseInstallations.getInstance().delete();
                                FirebaseMessaging.getInstance().deleteToken();
                                Intent intent = new Intent(InnopayActivity.this, LoginActivity.class);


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

    //-----------------------------------------------End Device Check Api Function -----------------------------------------


    public void statusView() {
        // Called from onResume, so a flag set elsewhere while the user was away takes effect when
        // they come back.
        String paymentSuccessView = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        // The transaction id label is hidden in every case, including both the success and failure
        // panels.
        lblTransId.setVisibility(View.GONE);
        // Only the exact strings "true" and "false" switch views; any other value leaves the
        // WebView visible.
        if (paymentSuccessView.equals("true")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);

            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText(R.string.payment_successful);

            animationView.setAnimation(R.raw.success);

        } else if (paymentSuccessView.equals("false")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);

            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText(R.string.payment_failed);

            animationView.setAnimation(R.raw.lottie_cancel);

        }
    }

    /**
     * Takes a View so it can be wired as a click handler; it simply closes the activity.
     */
    public void pressDone(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {

        // Cancelable means tapping outside or pressing Back on the dialog dismisses it and keeps
        // the payment screen open.
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this)
                .setCancelable(true)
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
                });
        materialAlertDialogBuilder.create().show();
    }

    /**
     * Main path started from onCreate. It posts {"dp_id", "amount"} to InnopayData and, on a code
     * of 200, copies the "data" object into the fields before starting payment.
     */
    private void getDetails() {
        dialog.showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "paramObject: " + jsonObject);
        ApiClient.getApiInterface().InnopayData(jsonObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hiding the loader first means every response outcome leaves it hidden: error
                // HTTP status, non-200 code, or a parse error.
                dialog.hideDialog();
                if (response.isSuccessful()) {
                    String jsonData = response.body();
                    try {
                        JSONObject mainObject = new JSONObject(jsonData);

                        int code = mainObject.getInt("Code");
                        String message = mainObject.getString("message");

                        if (code == 200) {
                            JSONObject childObject = mainObject.getJSONObject("data");

                            // A missing key throws part way through. The fields before it are then
                            // already overwritten, and neither initPay nor funDashboard runs.
                            api_key = childObject.getString("api_key");
                            currency = childObject.getString("currency");
                            order_id = childObject.getString("order_id");
                            return_url = childObject.getString("return_url");
                            description = childObject.getString("description");
                            name = childObject.getString("name");
                            phone = childObject.getString("phone");
                            email = childObject.getString("email");
                            city = childObject.getString("city");
                            state = childObject.getString("state");
                            country = childObject.getString("country");
                            zip_code = childObject.getString("zip_code");
                            hostname = childObject.getString("hostname");

                            // initPay needs all the fields set above, so it must stay after the
                            // parsing. funDashboard then uses the server's order_id.
                            initPay();
                            funDashboard(order_id);

                        } else {
                            MyAlertDialog.showErrorDialog(InnopayActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                dialog.hideDialog();
                MyAlertDialog.showErrorDialog(InnopayActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    private void initPay() {

        // The amount comes from the intent extra, not from the server reply. All other values are
        // the ones getDetails parsed.
        PaymentParams p = new PaymentParams();

        p.setAPiKey(api_key);
        p.setOrderId(order_id);
        // The mode is fixed to LIVE and does not depend on any server field.
        p.setMode("LIVE");
        p.setAmount(amount);
        p.setCurrency(currency);
        p.setDescription(description);
        p.setName(name);
        p.setEmail(email);
        p.setPhone(phone);
        p.setCity(city);
        p.setState(state);
        p.setCountry(country);
        p.setZipCode(zip_code);
        p.setReturnUrl(return_url);

        // The SDK is given this activity along with the parameters, and initiatePaymentProcess
        // starts the gateway flow.
        PaymentGatewayPaymentInitializer paymentGatewayPaymentInitializer = new PaymentGatewayPaymentInitializer(p, this);
        paymentGatewayPaymentInitializer.initiatePaymentProcess();
    }
}
