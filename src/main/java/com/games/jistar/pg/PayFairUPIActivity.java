/*
 * Runs a UPI deposit: it shows the requested amount, fetches the payer profile, asks the server
 * for an order and payment link, registers that order through MainActivity, then hands the link to
 * whatever app can open it. The steps are chained through callbacks: onCreate starts getProfile, a
 * 200 profile reply starts PayfairRequestUPI, and a 200 order reply runs funDashboard and then
 * webIntent. The outcome is read back from the shared PAYMENT_SUCCESS_VIEW value, which statusView
 * turns into a success or failure screen whenever the activity resumes. Every resume, and a start
 * while online, also checks the bound device id with the server and signs the user out on a
 * mismatch.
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
import com.test.pg.secure.pgsdkv4.PaymentGatewayPaymentInitializer;
import com.test.pg.secure.pgsdkv4.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayFairUPIActivity extends BaseActivity {

    WebView webView;
    SharedData sharedData;
    LinearLayout layout_success;
    TextView lbl_processing, lbl_processingf;
    LottieAnimationView animationView;
    TextView lblAmt, lblDesc;
    /**
     * Parsed once in onCreate from the AMOUNT extra; PayfairRequestUPI sends this number, while
     * the label and funDashboard use the raw extra string again.
     */
    double amt;
    LoaderDialog loader;
    /**
     * email, name, mobile, city and state are filled by getProfile from the profile data object
     * just before PayfairRequestUPI runs; the request built there does not send them.
     */
    String email;
    String name;
    String mobile;
    String city;
    String state;
    private static final String TAG = "PayfairUPI";

    String amount = "";
    TextView transactionIdView, transactionStatusView;
    /**
     * gateway and REQ_BY are read from intent extras in onCreate and forwarded by funDashboard.
     */
    String gateway = "";
    String REQ_BY = "";
    String order_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fair_upi);
        loader = new LoaderDialog(PayFairUPIActivity.this);

        sharedData = new SharedData(PayFairUPIActivity.this);


        // Precondition: AMOUNT must be a parseable decimal string, e.g. "250" gives 250.0; a
        // missing or non-numeric extra throws here, before any view is bound or request made.
        amt = Double.parseDouble(getIntent().getStringExtra("AMOUNT"));
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");

        Log.d(TAG, "amount: " + amount);

        webView = findViewById(R.id.webView);
        layout_success = findViewById(R.id.layout_success);
        lbl_processing = findViewById(R.id.lbl_processing);
        lbl_processingf = findViewById(R.id.lbl_processing2);
        lblAmt = findViewById(R.id.lblAmtsss);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);

        // Shows the extra exactly as passed, so "250" appears as ₹250 with no number formatting.
        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));

        // Offline, only the dialog appears and no profile or order request is made, though
        // onResume still runs its own device check.
        if (ApiClient.isConnected(this)) {

            getProfile();

            // ANDROID_ID is the local value that getDeviceCheck compares with the id the server
            // holds for this account.
            String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            getDeviceCheck(android_id);
        } else {
            MyAlertDialog.noInternetDialog(PayFairUPIActivity.this);
        }
    }

    /**
     * Hides the progress dialog once the activity is off-screen, e.g. while the app opened by
     * webIntent is in front, so it is not still showing on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        loader.hideDialog();
    }

    /**
     * Reports a deposit for the given order id and gateway, stores the server verdict in
     * PAYMENT_SUCCESS_VIEW and redraws through statusView. Code is read with optString and
     * compared as text, so a reply without Code, or with any value other than "200", is stored as
     * "false". A body that is not JSON is printed and leaves both the flag and the screen
     * unchanged; a network failure does nothing.
     */
    private void getDepositRequestPayFairUPIN( String dpid, double amount, String orderId, String gateway, PayFairUPIActivity activity) {

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dpid);
            // Sent as a JSON number, e.g. 250.0, not as the original string.
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", orderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Call Api
        ApiClient.getApiInterface().payfairUPIDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    JSONObject object = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + object);

                    String code = object.optString("Code");
                    if (code.equals("200")) {
                        Log.d(TAG, "Deposit Request Success");
                        final SharedData shared = new SharedData(activity);
                        SharedData.setStr("PAYMENT_SUCCESS_VIEW", "true");
                    } else {
                        Log.d(TAG, "Deposit Request Failed");
                        final SharedData shared = new SharedData(activity);
                        SharedData.setStr("PAYMENT_SUCCESS_VIEW", "false");
                    }

                    // Runs after either branch so the screen switches at once instead of waiting
                    // for the next resume.
                    statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

    }

    /**
     * Loads the payer profile into fields. HTTP errors and non-200 codes never reach
     * PayfairRequestUPI; each is told in a dialog.
     */
    private void getProfile() {
        // Stays up until the reply arrives; PayfairRequestUPI shows it again for the second
        // request.
        loader.showDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("mobile", SharedData.getStr("MOBILE"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Log.d(TAG, "paramObject: " + jsonObject);

        // Api Call
        ApiClient.getApiInterface().ProfileView(jsonObject.toString()).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden before any branch so every dialog below appears without the loader over
                // it.
                loader.hideDialog();
                if (response.isSuccessful()) {
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + obj);

                        // getInt and getString throw if a key is missing. That exception is caught
                        // below, which tells the user.
                        int code = obj.getInt("Code");
                        String message = obj.getString("message");
                        if (code == 200) {
                            JSONObject data = obj.getJSONObject("data");

                            // Assigned one by one, so if a later key is missing the earlier fields
                            // keep their new values while the catch below skips PayfairRequestUPI.
                            name = data.getString("name");
                            email = data.getString("email");
                            city = data.getString("city");
                            state = data.getString("state");
                            mobile = data.getString("mobile");

                            PayfairRequestUPI();

                        } else {
                            MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }

                } else {
                    MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });

    }

    /**
     * Second step of the chain: asks the server for an order covering amt for the stored dp_id. A
     * 200 reply must carry order_id and data, the payment link; if either is missing the getString
     * call throws and the catch shows request_failed instead of opening anything.
     */
    private void PayfairRequestUPI() {
        loader.showDialog();

        JSONObject json = new JSONObject();
        try {

            json.put("amount", amt);
            json.put("dp_id", SharedData.getStr("DP_ID"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Api call
        ApiClient.getApiInterface().payfairUPI(json.toString()).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Hidden before parsing, so the loader is down whichever branch follows.
                    loader.hideDialog();
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + obj);

                        int code = obj.getInt("Code");
                        String message = obj.getString("message");

                        if (code == 200) {
                            String order_id = obj.getString("order_id");
                            // The link is handed to webIntent unchanged, with no check of its
                            // scheme.
                            String pay_link = obj.getString("data");
                            Log.d(TAG, "order_id: " + order_id);

                            // The order is registered before the URL opens, so it is kept even
                            // when no app can open the URL and the catch below says so.
                            funDashboard(order_id );
                            webIntent(pay_link);


                        } else {
                            loader.hideDialog();
                            MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }

                } else {
                    loader.hideDialog();
                    MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(PayFairUPIActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Leaves this activity for any app that handles ACTION_VIEW on the link; when the user comes
     * back, onResume calls statusView to show whatever PAYMENT_SUCCESS_VIEW holds by then.
     */
    private void webIntent(String pay_link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pay_link)));
    }

    /**
     * Starts a payment through the gateway SDK rather than a UPI link: copies the arguments into
     * PaymentParams, adds fixed address lines, empty user-defined fields, an auto-refund value of
     * "n" and a fixed offer code, then passes them with this activity to
     * PaymentGatewayPaymentInitializer, which begins the payment flow.
     */
    private void settingparameter(String orderId, String APiKey, String amount_payu, String email, String name, String mobile, String Currency, String descroption, String city_payu, String state_payu, String country_payu, String zipcode_payu, String hostname, String returnurl_payu, String testMode) {
        PaymentParams mPaymentParams = new PaymentParams();
        mPaymentParams.setAPiKey(APiKey);

        mPaymentParams.setAmount(amount_payu);
        mPaymentParams.setEmail(email);
        mPaymentParams.setName(name);
        mPaymentParams.setPhone(mobile);
        mPaymentParams.setOrderId(orderId);
        mPaymentParams.setCurrency(Currency);
        mPaymentParams.setDescription(descroption);
        mPaymentParams.setCity(city_payu);
        mPaymentParams.setPaymentHostname(hostname);
        mPaymentParams.setState(state_payu);
        mPaymentParams.setAddressLine1("yu");
        mPaymentParams.setAddressLine2("Mumbai");
        mPaymentParams.setZipCode(zipcode_payu);
        mPaymentParams.setCountry(country_payu);
        mPaymentParams.setReturnUrl(returnurl_payu);

        mPaymentParams.setMode(testMode);

        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");
        mPaymentParams.setEnableAutoRefund("n");
        mPaymentParams.setOfferCode("testcoupon");

        PaymentGatewayPaymentInitializer mPaymentGatewayPaymentIntializer = new PaymentGatewayPaymentInitializer(mPaymentParams, this);
        mPaymentGatewayPaymentIntializer.initiatePaymentProcess();


    }

    /**
     * Shows url inside webView; the client keeps every followed link in the same view by loading
     * it itself and returning true, and hides the loader as each page finishes.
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
                // With a handler, the load is cancelled instead of proceeding past the certificate
                // error; without one, the default WebViewClient handling applies.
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
     * Registers the order by passing the stored dp_id, the raw AMOUNT string, the order id,
     * gateway, this activity and REQ_BY to getPayfairUPITransactionId on a MainActivity created
     * here with new. PayfairRequestUPI calls it just before webIntent, so it runs while this
     * activity is still in front.
     */
    private void funDashboard(String order_id) {


        final String id = SharedData.getStr("DP_ID");
        final String amount = getIntent().getStringExtra("AMOUNT");

        new MainActivity().getPayfairUPITransactionId(id, amount,order_id, gateway, PayFairUPIActivity.this, REQ_BY);


    }

    /**
     * Runs after onCreate and again on return from the payment app: it redraws from the stored
     * flag first, then repeats the device check, so on a first start while online the check runs
     * twice, once from each method.
     */
    @Override
    protected void onResume() {
        super.onResume();

        statusView();

        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
    }


    /**
     * Maps the stored PAYMENT_SUCCESS_VIEW string onto the screen: "true" hides the web view and
     * both processing labels and shows green success text with the success animation; "false" does
     * the same with the colorStrip colour, failure text and cancel animation. Any other stored
     * value leaves the layout as it is.
     */
    public void statusView() {
        final String status = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        if (status.equals("true")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lbl_processing.setVisibility(View.GONE);
            lbl_processingf.setVisibility(View.GONE);
            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText(R.string.payment_successful);

            animationView.setAnimation(R.raw.success);

        } else if (status.equals("false")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lbl_processing.setVisibility(View.GONE);
            lbl_processingf.setVisibility(View.GONE);
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText(R.string.payment_failed);

            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it only closes this screen.
     */
    public void pressDone(View view) {
        finish();
    }

    /**
     * Back does not close the screen directly; it asks first, and since the dialog is cancelable,
     * tapping outside it keeps the user here.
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
     * Asks the server which device id is bound to DP_ID and compares it with androidId. Only a 200
     * reply can trigger a logout; other codes, unparseable bodies and network failures leave the
     * session as it is.
     */
    public void getDeviceCheck(String androidId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dp_id", SharedData.getStr("DP_ID"));
            jsonObject.put("deviceId", androidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiInterface().deviceidverifiy(jsonObject.toString()).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body());

                        int code = object.getInt("Code");
                        String message = object.getString("message");
                        if (code == 200) {
                            String deviceid = object.getString("deviceId");

                            // Log out when the account is bound to another device
                            if (deviceid.equals("") || !deviceid.equals(androidId)) {
                                // Order of the logout: wipe local data, drop the Firebase
                                // installation and push token, start LoginActivity, then
                                // finishAffinity closes this activity and the ones below it in the
                                // task so back cannot return to them.
                                SharedData.clearAllData();

                                FirebaseInstallations.getInstance().delete();

                                FirebaseMessaging.getInstance().deleteToken();

                                Intent intent = new Intent(PayFairUPIActivity.this, LoginActivity.class);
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
