/*
 * Runs one Paytm deposit from the start of payment to a result screen. onCreate reads the amount,
 * gateway and requester from the launching Intent and builds an order id. A chain of asynchronous
 * calls follows: the profile request fills the merchant id and callback host, paytmInit trades the
 * order for a transaction token, and paytmGateway starts the Paytm SDK with both. The payment
 * outcome arrives through the SDK callback or onActivityResult and goes to paytmDepositRequest,
 * which reports it to the backend and then has statusView show success or failure. Each step
 * starts only after the previous one succeeds, so the fields it reads are already set.
 */
package com.games.jistar.pg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.games.jistar.R;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaytmActivity extends AppCompatActivity {

    private static final String TAG = "PaytmActivity";
    /**
     * Passed to startTransaction and matched in onActivityResult, so results with any other
     * request code are not parsed.
     */
    private final int PAYTM_REQUEST_CODE = 100;
    /**
     * Empty until the profile response sets it, and paytmGateway reads it, so paytmGateway must
     * not run before getProfile succeeds.
     */
    private String merchant_id = "";
    /**
     * Read from the Intent and sent unchanged as request_by in the deposit request.
     */
    private String REQ_BY;
    /**
     * Base host from the profile response; both the callback URL and the payment page URL are
     * built on it.
     */
    private String callbackurl_host = "";
    /**
     * The same value goes into the init request, the PaytmOrder and the callback URL, so it is set
     * once in onCreate and never changed.
     */
    private String orderId = "";
    private String dp_id = "";
    private String amount = "";

    // values for the init transaction request
    private String requestType = "";
    /**
     * Set only when the init response reports Success, just before paytmGateway uses it.
     */
    private String txnToken = "";

    private String firstName = "";
    private String emailAddress = "";
    private String city = "";
    private String phone = "";

    /**
     * Forwarded to the backend as get_way in the deposit request.
     */
    private String gateway = "";

    LinearLayout layout_success;
    TextView lblAmt, lblDesc;
    LottieAnimationView animationView;
    SharedData sharedData;
    LoaderDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);

        layout_success = findViewById(R.id.layout_success);
        lblAmt = findViewById(R.id.lblAmt);
        lblDesc = findViewById(R.id.lblDesc);
        animationView = findViewById(R.id.animationView);

        amount = getIntent().getStringExtra("AMOUNT");
        gateway = getIntent().getStringExtra("GATEWAY");
        REQ_BY = getIntent().getStringExtra("REQ_BY");

        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);

        // Seconds since the epoch as text, built from milliseconds with integer division; for
        // example, 12,345,678 ms becomes "12345".
        requestType = String.valueOf(System.currentTimeMillis() / 1000);

        // order id: date plus a random four-digit number
        Calendar Cal = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        // nextInt(9000) yields 0 to 8999 and adding 1000 gives 1000 to 9999, so the suffix is
        // always four digits, appended after the eight-digit ddMMyyyy date.
        orderId = "ORDERID_" + sdf.format(Cal.getTime()) + String.valueOf(new Random().nextInt(9000) + 1000);

        // Offline, no request is sent and the no-internet dialog is the only thing the screen
        // shows.
        if (ApiClient.isConnected(this)) {
            getProfile();
        } else {
            MyAlertDialog.noInternetDialog(this);
        }
    }

    // loads the profile and the Paytm merchant settings, then starts the transaction
    private void getProfile() {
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
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A non-2xx response is not parsed, so the chain stops here without a message.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        // Only Code 200 reads the data block and moves on to paytmInit; any other
                        // code shows the server's message in a dialog.
                        if (Code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            firstName = data.getString("name");
                            emailAddress = data.getString("email");
                            city = data.getString("city");
                            phone = data.getString("mobile");
                            Log.d(TAG, "phone api: " + phone);
                            // The merchant id and callback host are the values paytmGateway later
                            // needs to build the order and its URLs.
                            merchant_id = data.getString("paytm_mid");
                            callbackurl_host = data.getString("paytm_callbackUrl");
                            paytmInit();
                        } else {

                            MyAlertDialog.showErrorDialog(PaytmActivity.this, getString(R.string.dialog_alert), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    // requests a transaction token for the order
    public void paytmInit() {
        // Shown here and hidden in both onResponse and onFailure, so the loader closes whichever
        // way the call ends.
        loader.showDialog();
        dp_id = SharedData.getStr("DP_ID");
        JSONObject param = new JSONObject();
        try {
            param.put("userInfo", dp_id);
            param.put("requestType", requestType);
            param.put("orderId", orderId);
            // The amount is sent as the raw string from the Intent, and the same string is used
            // again for the PaytmOrder and the deposit request.
            param.put("txnAmount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().paytmInitTransaction(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loader.hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse token received");

                    JSONObject body = jsonObject.getJSONObject("body");
                    String resultMsg = body.getJSONObject("resultInfo").getString("resultMsg");
                    // The match is exact and case-sensitive, so only a resultMsg of "Success"
                    // stores the token and opens the gateway.
                    if (resultMsg.equals("Success")) {
                        txnToken = body.getString("txnToken");
                        Log.d(TAG, "txnToken received");
                        paytmGateway();
                    } else {
                        // optString returns an empty string when the top-level message is missing,
                        // so the toast may be blank.
                        Toast.makeText(PaytmActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loader.hideDialog();
            }
        });
    }

    // opens the Paytm payment page for the order
    private void paytmGateway() {
        // For a host H this produces H/theia/paytmCallback?ORDER_ID= followed by the order id.
        String callbackurl = callbackurl_host + "/theia/paytmCallback?ORDER_ID=" + orderId;
        Log.d(TAG, "callbackurl: " + callbackurl);
        Log.d(TAG, "merchant_id: " + merchant_id);

        // Uses the same orderId and amount that paytmInit sent, together with the token that call
        // returned.
        PaytmOrder Order = new PaytmOrder(orderId, merchant_id, txnToken, amount, callbackurl);
        TransactionManager transactionManager = new TransactionManager(Order, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Log.d(TAG, "onTransactionResponse: " + inResponse);

                // Bundle.getString returns null for an absent key, and that value is passed on to
                // the deposit request unchanged.
                String status = inResponse.getString("STATUS");
                String txn_id = inResponse.getString("TXNID");

                paytmDepositRequest(status, txn_id);
            }

            @Override
            public void networkNotAvailable() {
            }

            @Override
            public void onErrorProceed(String s) {
                Log.d(TAG, "onErrorProceed: " + s);
                Toast.makeText(PaytmActivity.this, "" + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Log.d(TAG, "clientAuthenticationFailed: " + s);
                Toast.makeText(PaytmActivity.this, "" + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void someUIErrorOccurred(String s) {
                Log.d(TAG, "someUIErrorOccurred: " + s);
                Toast.makeText(PaytmActivity.this, "" + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Log.d(TAG, "onErrorLoadingWebPage: " + s);
                Log.d(TAG, "onErrorLoadingWebPage: " + s1);
                Toast.makeText(PaytmActivity.this, "" + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBackPressedCancelTransaction() {
                // Backing out of the payment page closes the activity without sending a deposit
                // request.
                finish();

            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Log.d(TAG, "onTransactionCancel: " + s);
                Toast.makeText(PaytmActivity.this, "" + s, Toast.LENGTH_SHORT).show();
            }
        });
        // Keeps the payment inside the SDK's web page flow instead of switching to an installed
        // Paytm app.
        transactionManager.setAppInvokeEnabled(false);

        String txnPageURL = callbackurl_host + "/theia/api/v1/showPaymentPage";
        // Points the SDK at the payment page path on the same host the profile supplied.
        transactionManager.setShowPaymentUrl(txnPageURL);

        //starting the payment
        transactionManager.startTransaction(this, PAYTM_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String status = "";
        String txnid = "";

        // Only results for PAYTM_REQUEST_CODE are parsed; the null check below still applies to
        // every request code.
        if (requestCode == PAYTM_REQUEST_CODE) {
            if (data != null) {
                Log.d(TAG, "onActivityResult: " + data.getStringExtra("response"));

                // An empty response string means there is nothing to report, so the activity
                // closes without a deposit request.
                if (data.getStringExtra("response").isEmpty()) {
                    finish();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data.getStringExtra("response"));
                        Log.d(TAG, "status: " + jsonObject.getString("STATUS"));
                        status = jsonObject.getString("STATUS");
                        jsonObject.getString("TXNAMOUNT");
                        txnid = jsonObject.getString("TXNID");

                        // A result parsed here triggers the same backend report that the SDK's
                        // onTransactionResponse callback also triggers.
                        paytmDepositRequest(status, txnid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A null result Intent closes the activity whatever the request code, while a non-null one
        // leaves it open for the result screen.
        if (data == null) {
            finish();
        }
    }

    /**
     * Reports the gateway status and transaction id to the backend along with the amount, gateway
     * and requester taken from the Intent.
     */
    public void paytmDepositRequest(String status, String txn_id) {
        loader.showDialog();
        dp_id = SharedData.getStr("DP_ID");
        JSONObject params = new JSONObject();
        try {
            params.put("dp_id", dp_id);
            params.put("amount", amount);
            params.put("note", "Deposit Amount");
            params.put("get_way", gateway);
            params.put("payment_status", status);
            params.put("payment_id", txn_id);
            params.put("request_by", REQ_BY);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + params);

        ApiClient.getApiInterface().paytmDepositRequest(params.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loader.hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse: " + jsonObject);
                    // The result screen follows the gateway status, not the backend reply, so it
                    // is shown even when the backend rejects the report.
                    statusView(status);
                    // optString turns a numeric 200 into "200", so the code matches whether the
                    // backend sends it as a number or as text.
                    if (!jsonObject.optString("Code").equals("200")) {
                        Toast.makeText(PaytmActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loader.hideDialog();
            }
        });

    }

    /**
     * Shows the amount with a rupee sign and reveals the result layout; only TXN_SUCCESS gets the
     * green success look, and every other status text is shown as failed.
     */
    public void statusView(String status) {

        lblAmt.setText("₹" + amount);

        layout_success.setVisibility(View.VISIBLE);

        if (status.equals("TXN_SUCCESS")) {

            lblAmt.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setTextColor(getResources().getColor(R.color.green));
            lblDesc.setText("Payment Successful");
            animationView.setAnimation(R.raw.success);
        } else {
            lblAmt.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setTextColor(getResources().getColor(R.color.colorStrip));
            lblDesc.setText("Payment Failed");
            animationView.setAnimation(R.raw.lottie_cancel);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Has the public void (View) signature that an android:onClick attribute in a layout needs,
     * and simply closes the screen.
     */
    public void pressDone(View view) {
        finish();
    }
}
