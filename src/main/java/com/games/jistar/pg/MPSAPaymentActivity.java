/*
 * Runs a deposit through an MPSA payment gateway and shows the gateway's page in a WebView. It
 * loads the user's profile and merchant credentials from the app's API, registers the order with
 * the app server, signs the payment fields with HMAC-SHA1 and posts them to the gateway's debit
 * URL. Control moves in a fixed chain: onCreate calls getProfile, its success calls customerMPSA,
 * that success runs MPSATask, and the task's result drives webViewInit and funDashboard. The steps
 * share instance fields, and on each resume a shared flag switches the screen to a success or
 * failure result.
 */
package com.games.jistar.pg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.games.jistar.MainActivity;
import com.games.jistar.R;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each step hands its data to the next through the fields below rather than through parameters, so
 * a step assumes the earlier steps have already filled them.
 */
public class MPSAPaymentActivity extends AppCompatActivity {
    Button btnPay;
    WebView webView;
    LinearLayout layoutPay,layout_success;
    TextView lblAmt, lblDesc;
    EditText txtAmt;
    LoaderDialog loader;
    LottieAnimationView animationView;
    private static final String TAG = "MPSAPayment";
    /**
     * Empty until getProfile succeeds; debit_url and merchant_account are sent to the gateway, and
     * partner_control is the HMAC key that signs the request.
     */
    String debit_url = "", partner_control = "", merchant_account = "";
    /**
     * response holds the HTML page returned by the debit call, or null after a failure. amount is
     * the padded amount that is sent, merchant_order is the order id in epoch seconds, and control
     * is the computed signature.
     */
    String response = "", amount = "", merchant_order = "", control = "";
    /**
     * The customer fields are overwritten from the profile, while zip_code keeps this fixed value
     * because the profile never sets it.
     */
    String first_name = "", last_name = "", phone = "", email = "", address1 = "", city = "", zip_code = "440009";
    /**
     * These are fixed request values; only country and currency enter the signed string, while
     * apiversion and version are sent unsigned.
     */
    String country = "IN", apiversion = "3", version = "11", currency = "INR";
    String merchant_product_desc = "Deposit";
    String return_url = "https://payments.example/index.php/api/thank-you-mpsa";
    String bankcode = "BNIB";
    String ipaddress = "203.0.113.10";
    String server_return_url = "https://merchant.example/index.php/api/server-return-url";
    SharedData sharedData;
    String gateway = "", REQ_BY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_p_s_a_payment);
        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);
        btnPay = findViewById(R.id.btnPay);
        webView = findViewById(R.id.webView);
        layoutPay = findViewById(R.id.layoutPay);
        layout_success = findViewById(R.id.layout_success);
        txtAmt = findViewById(R.id.txtAmt);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);

        layoutPay.setVisibility(View.GONE);
        // The gateway expects the amount with two extra trailing zeros
        amount = getIntent().getStringExtra("AMOUNT") + "00";
        Log.d(TAG, "amount: " + amount);
        lblAmt.setText("₹" + getIntent().getStringExtra("AMOUNT"));
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");
        // Dividing by 1000 gives whole seconds. For example, 1700000000123 ms becomes
        // "1700000000", so two orders started within the same second get the same id.
        Long tsLong = System.currentTimeMillis() / 1000;
        merchant_order = tsLong.toString();
        Log.d(TAG, "merchant_order: " + merchant_order);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that the field is not empty. The amount actually sent still comes
                // from the AMOUNT extra read in onCreate.
                if (txtAmt.getText().toString().isEmpty()) {
                    Toast.makeText(MPSAPaymentActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                } else if (ServiceHandler.isNetworkConnected(MPSAPaymentActivity.this)) {
                    layoutPay.setVisibility(View.GONE);
                    // A fresh order id is made for each press, and customerMPSA is called
                    // directly, reusing the profile fields that getProfile filled earlier.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    merchant_order = tsLong.toString();
                    Log.d(TAG, "merchant_order: " + merchant_order);
                    customerMPSA();
                } else {
                    MyAlertDialog.noInternetDialog(MPSAPaymentActivity.this);
                }
            }
        });

        if (ApiClient.isConnected(MPSAPaymentActivity.this)) {
            getProfile();
        } else {
            MyAlertDialog.noInternetDialog(MPSAPaymentActivity.this);
        }
    }

    /**
     * Fetches the user's profile, which carries both the customer details and the merchant
     * credentials. Only a Code of 200 continues the chain into customerMPSA. A non-successful HTTP
     * status does nothing, and a network failure is only logged, so the user sees no message in
     * either case.
     */
    private void getProfile() {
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
                if (response.isSuccessful()) {
                    try {
                        JSONObject empObj = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + empObj);
                        int code = empObj.getInt("Code");
                        String message = empObj.getString("message");
                        if (code == 200) {
                            JSONObject data = empObj.getJSONObject("data");
                            merchant_account = data.getString("jito_mpsa_maccount");
                            partner_control = data.getString("jito_mpsa_pcontrol");
                            // The debit endpoint is built by appending "/Debit" to the base URL
                            // from the profile.
                            debit_url = data.getString("mpsa_url") + "/Debit";

                            Log.d(TAG, "debit_url : " + debit_url);
                            Log.d(TAG, "merchant_account : " + merchant_account);

                            first_name = data.getString("name");
                            // Both name fields take the same full name, and address1 below takes
                            // the city, so these exact values are what get signed and sent.
                            last_name = data.getString("name");
                            email = data.getString("email");
                            city = data.getString("city");
                            address1 = data.getString("city");
                            phone = data.getString("mobile");
                            // Strips the plus sign, so "+15550100" becomes "15550100" before it is
                            // signed.
                            phone = phone.replace("+", "").trim();

                            Log.d(TAG, "phone api: " + phone);

                            customerMPSA();
                        } else {
                            MyAlertDialog.showErrorDialog(MPSAPaymentActivity.this, getString(R.string.dialog_alert), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyAlertDialog.showErrorDialog(MPSAPaymentActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Registers dp_id and the current merchant_order with the app server before anything is sent
     * to the gateway. The Code is read with optString, so either a number 200 or the string "200"
     * passes. A missing body makes the JSONObject constructor throw, which the catch turns into
     * the request-failed dialog.
     */
    public void customerMPSA() {
        loader.showDialog();
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", SharedData.getStr("DP_ID"));
            param.put("merchant_order", merchant_order);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "param: " + param);
        Call<String> call = ApiClient.getApiInterface().getCustomerMpsa(param.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden here and shown again by MPSATask.onPreExecute, so the loader stays up
                // through the gateway call.
                loader.hideDialog();
                try {
                    JSONObject empObj = new JSONObject(response.body());
                    Log.d(TAG, "onResponse: " + empObj);
                    String msg = empObj.optString("message");
                    if (empObj.optString("Code").equals("200")) {
                        new MPSATask().execute();
                    } else {
                        Toast.makeText(MPSAPaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyAlertDialog.showErrorDialog(MPSAPaymentActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(MPSAPaymentActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Records the transaction through MainActivity, passing the unpadded AMOUNT extra rather than
     * the padded amount. It runs only after the gateway has returned a page.
     */
    private void funDashboard() {
        String dp_id = SharedData.getStr("DP_ID");
        String amt = getIntent().getStringExtra("AMOUNT");

        new MainActivity().getMpsaTransactionId(dp_id, amt, merchant_order, gateway, this,REQ_BY);
    }

    /**
     * Builds the signed gateway request and sends it off the main thread. The result is passed to
     * onPostExecute through the response field, not through the task's return value.
     */
    class MPSATask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader.showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // The fields are joined with no separators in this fixed order. Reordering them,
                // or changing any value after this point, gives a different control value than the
                // one that was signed.
                String supply_value = merchant_account + amount + currency + first_name + last_name + address1 + city + zip_code + country + phone + email + merchant_order + merchant_product_desc + return_url;
                Log.d(TAG, "supply_value: " + supply_value);
                // Computes HMAC-SHA1 of the joined string, keyed with partner_control from the
                // profile.
                control = sh.generateHmacSHA1(supply_value, partner_control);
                Log.d(TAG, "control: " + control);
                Log.d(TAG, "first_name: " + first_name);
                Log.d(TAG, "last_name: " + last_name);
                Log.d(TAG, "phone: " + phone);
                Log.d(TAG, "email: " + email);
                Log.d(TAG, "address1: " + address1);
                Log.d(TAG, "city: " + city);
                Log.d(TAG, "zip_code: " + zip_code);
                Log.d(TAG, "country: " + country);

                FormBody body = new FormBody.Builder()
                        .add("apiversion", apiversion)
                        .add("version", version)
                        .add("merchant_account", merchant_account)
                        .add("amount", amount)
                        .add("currency", currency)
                        .add("first_name", first_name)
                        .add("last_name", last_name)
                        .add("address1", address1)
                        .add("city", city)
                        .add("zip_code", zip_code)
                        .add("country", country)
                        .add("phone", phone)
                        .add("email", email)
                        .add("merchant_order", merchant_order)
                        .add("merchant_product_desc", merchant_product_desc)
                        .add("return_url", return_url)
                        .add("bankcode", bankcode)
                        .add("ipaddress", ipaddress)
                        .add("server_return_url", server_return_url)
                        .add("control", control)
                        .build();

                Log.d(TAG, "params: " + body);
                // The returned HTML page is kept in the response field for webViewInit.
                response = sh.makeServiceCall(debit_url, ServiceHandler.POST, body);
                Log.d(TAG, "Response : " + response);
            } catch (Exception ex) {
                // Any exception in signing or in the call clears response, which sends
                // onPostExecute down its error branch.
                response = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // no page came (signing or the call failed): say so, and record no order
            if (response == null) {
                loader.hideDialog();
                MyAlertDialog.showErrorDialog(MPSAPaymentActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                return;
            }
            webViewInit();
            funDashboard();
        }
    }

    /**
     * Renders the gateway's HTML from memory. With JavaScript enabled, the page's own scripts can
     * run, for example to submit forms or redirect.
     */
    private void webViewInit() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link inside this WebView and returns true, so the gateway
                // flow never leaves the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires after each finished page, which also dismisses the loader left open since
                // MPSATask started.
                loader.hideDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again whenever the user returns to this screen, so a result
        // flag set while away takes effect on return.
        statusView();
    }

    /**
     * Reads the flag as a string: "true" shows the success view and "false" shows the failure
     * view. Any other value leaves the WebView and layouts as they are.
     */
    public void statusView() {
        String PAYMENT_SUCCESS_VIEW = SharedData.getStr("PAYMENT_SUCCESS_VIEW");
        if (PAYMENT_SUCCESS_VIEW.equals("true")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText("Payment Successful");
            animationView.setAnimation(R.raw.success);
        } else if (PAYMENT_SUCCESS_VIEW.equals("false")) {
            webView.setVisibility(View.GONE);
            layout_success.setVisibility(View.VISIBLE);
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText("Payment Failed");
            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    /**
     * Closes the activity, returning to whatever screen started it.
     */
    public void pressDone(View view) {
        finish();
    }
}
