/*
 * Runs the deposit screen: it loads the active payment gateways, customer reviews, the DeluxePay
 * paymode list and the user profile, then takes a deposit tap through a profile check to a
 * gateway-specific screen. On create, a device check always runs. The four loads start only when
 * ApiClient reports a connection. The device check runs again on every resume. A tap on btnDeposit
 * sets the depositClick lock, then clickDeposit validates the field and the selection,
 * getProfile(true) refreshes the minimums and account status, and paymentGateway starts the
 * matching gateway activity and finishes this one. The cashfree branch instead stays on this
 * screen: it fetches a token, starts the Cashfree SDK payment, and reports the SDK result to the
 * server through onActivityResult and DepositRequest.
 */
package com.games.jistar.transaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.games.jistar.BaseActivity;
import com.games.jistar.R;
import com.games.jistar.adapter.AdapterRe;
import com.games.jistar.adapter.GatewayAdapter;
import com.games.jistar.adapter.ReviewAdapter;
import com.games.jistar.auth.LoginActivity;
import com.games.jistar.model.GatewayData;
import com.games.jistar.model.ReviewData;
import com.games.jistar.pg.DeluxpayActivity;
import com.games.jistar.pg.FonePaisaActivity;
import com.games.jistar.pg.InnopayActivity;
import com.games.jistar.pg.MPSAPaymentActivity;
import com.games.jistar.pg.MaldoPayActivity;
import com.games.jistar.pg.OsPayActivity;
import com.games.jistar.pg.PayFairUPIActivity;
import com.games.jistar.pg.PaymeroActivity;
import com.games.jistar.pg.PaytmActivity;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.gocashfree.cashfreesdk.CFPaymentService;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the amount field, the gateway selection and the profile-derived limits that the click
 * handlers and the network callbacks share. Retrofit delivers callbacks on the Android main
 * thread, so these fields are read and written from one thread only.
 */
public class DepositActivity extends BaseActivity {
    private static final String TAG = "DepositActivity";
    private MaterialButton btnDeposit, btnVader;
    EditText txtDeposit;
    RecyclerView recyclerView, reviewRecyclerView;
    /**
     * The three selection strings go to the gateway screens as GATEWAY and REQ_BY, and to
     * DepositRequest. Nothing in this class assigns them after initialisation. clickDeposit
     * refuses to continue while selected_gateway is empty. selected_reserve_key chooses the branch
     * in paymentGateway.
     */
    public String selected_request = "";
    public String selected_gateway = "";
    public String selected_reserve_key = "";
    /**
     * Filled from the profile reply and passed to the Cashfree SDK as customerEmail. It stays
     * empty until a getProfile call succeeds.
     */
    public String email = "";
    /**
     * Read from the launching intent in onCreate, so it is null when that extra is absent. The
     * value "sdk" sends the innopay branch to NewInnopayActivity; any other value sends it to
     * InnopayActivity.
     */
    public String innopay_peyment_method = "";
    GatewayAdapter adapter;
    ReviewAdapter reviewAdapter;
    /**
     * Backing list of GatewayAdapter, which is built on this same list object. getPayGateway
     * appends to it in place and then notifies the adapter.
     */
    ArrayList<GatewayData> arrData;
    /**
     * Paymode rows for the DeluxePay dialog, rebuilt by getAlertData. Each row's paymode_value
     * becomes the "item" extra.
     */
    ArrayList<InnopayData> arrsData;

    /**
     * Backing list of reviewAdapter, filled in place by getReviews.
     */
    ArrayList<ReviewData> arrDataReview;
    LoaderDialog loader;
    AlertDialog alertDialog;
    Toolbar toolbar;
    TextView lblAmt, lblDepositNote;
    SharedData sharedData;
    private String razorpay_key = "";
    /**
     * Cashfree app id copied from the profile reply. cashfreeToken passes it to the SDK as appId.
     */
    private String jito_cashf_appkey = "";
    private String selectedFruits;
    private int selectedFruitsIndex = 0;
    public static Dialog dialog;
    /**
     * Lowest amount accepted by most gateway branches: the server's deposit_amount plus one. For
     * example, "99" becomes 100. It is 0 until the first profile reply arrives.
     */
    int min_deposit_amount;
    /**
     * Floor used only by the maldopay branch, derived the same way from maldopay_deposit_amount.
     */
    int min_deposit_amount_maldopay;
    /**
     * Click lock for btnDeposit. A tap sets it. depositClickReleased clears it 500 ms later.
     */
    private boolean depositClick;

    CharSequence[] values = {"UPI", "NB"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        sharedData = new SharedData(this);
        loader = new LoaderDialog(this);
        btnDeposit = findViewById(R.id.btnDeposit);
        btnVader = findViewById(R.id.btnVader);
        recyclerView = findViewById(R.id.recyclerView);
        reviewRecyclerView = findViewById(R.id.reviewRecyclerView);
        arrData = new ArrayList<>();
        arrDataReview = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        // getStringExtra returns null when the extra is missing, so this field can hold null
        // instead of its empty default.
        innopay_peyment_method = getIntent().getStringExtra("innopay_peyment_method");
        txtDeposit = findViewById(R.id.txtDeposit);
        lblAmt = findViewById(R.id.lblAmt);
        lblDepositNote = findViewById(R.id.lblDepositNote);
        // ANDROID_ID is sent to the server's device check. A mismatch there signs the user out and
        // returns to LoginActivity.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter is bound while arrData is still empty. getPayGateway fills the list later
        // and calls notifyDataSetChanged.
        adapter = new GatewayAdapter(this, arrData);
        recyclerView.setAdapter(adapter);
        // Reviews scroll horizontally through this manager. No layout manager is set on the
        // gateway list in this method.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        reviewAdapter = new ReviewAdapter(this, arrDataReview);
        reviewRecyclerView.setLayoutManager(linearLayoutManager);
        reviewRecyclerView.setAdapter(reviewAdapter);
        // Mirrors the field into lblAmt on every edit. For example, typing 750 shows "₹ 750". The
        // preset buttons take the same path, because setText fires this watcher.
        txtDeposit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                lblAmt.setText("₹ " + txtDeposit.getText().toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Without a connection none of the four loads starts. The gateway list then stays empty
        // and both minimums stay 0 until a deposit tap re-reads the profile.
        if (ApiClient.isConnected(this)) {
            getPayGateway();
            getProfile(false);
            getReviews();
            getAlertData();
        } else {
            MyAlertDialog.noInternetDialog(this);
        }
        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag ignores repeat taps while one deposit attempt is in progress. Every
                // rejecting path calls depositClickReleased. A path that opens a gateway screen
                // calls finish() instead, so the flag never needs clearing there.
                if (!depositClick) {
                    depositClick = true;
                    // clickDeposit either releases the lock on a rejection or hands off to
                    // getProfile(true), whose callbacks release the lock or leave the screen.
                    clickDeposit();
                } else {
                    Log.d(TAG, "deposit request already in processing....");
                }
            }
        });
        // Shortcut straight to Pay365Activity with the gateway name "365Pay". It needs only a
        // non-empty amount of at least 1, skips the profile request and the click lock, and
        // finishes this screen when it proceeds.
        btnVader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty test comes first, so parseInt never receives an empty string here.
                if (!txtDeposit.getText().toString().isEmpty() && Integer.parseInt(txtDeposit.getText().toString()) >= 1) {
                    Intent intent = new Intent(DepositActivity.this, Pay365Activity.class);
                    intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                    intent.putExtra("GATEWAY", "365Pay");
                    startActivity(intent);
                    finish();
                } else {
                    MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                    depositClickReleased();
                }
            }
        });
    }

    /**
     * Loads the paymode choices that the DeluxePay dialog offers. Each data item must carry title,
     * logo, sequence and paymode_value. A missing key throws JSONException, which ends the loop
     * but keeps the rows already added.
     */
    private void getAlertData() {
        // The list object is created before the request is sent and filled in place by the reply,
        // so an AdapterRe built from arrsData shares this same list.
        arrsData = new ArrayList<>();

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "param: " + paramObject);
        Call<String> call = ApiClient.getApiInterface().alertData(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse: " + jsonObject);
                    String code = jsonObject.optString("Code");
                    // optString turns either a numeric 200 or the string "200" into "200", so both
                    // reply forms pass this test.
                    if (code.equals("200")) {
                        JSONArray paymentMethods = jsonObject.getJSONArray("data");
                        for (int k = 0; k < paymentMethods.length(); k++) {
                            JSONObject gatewaySelect = paymentMethods.getJSONObject(k);
                            String name = gatewaySelect.getString("title");
                            String icon = gatewaySelect.getString("logo");
                            String sequence = gatewaySelect.getString("sequence");
                            String paymode_value = gatewaySelect.getString("paymode_value");

                            arrsData.add(new InnopayData(name, icon, sequence, paymode_value));

                        }
                    } else {
                        // A non-200 reply shows the server message in a payment-failed dialog, and
                        // arrsData stays empty.
                        MyAlertDialog.showErrorDialogBack(DepositActivity.this, getString(R.string.dialog_payment_failed), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing here, so the DeluxePay dialog then offers no paymodes.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Opens DeluxpayActivity with only the AMOUNT extra and finishes this screen. The only check
     * is that the field is not empty: no minimum, gateway selection or click lock applies.
     */
    public void clickPaymero(View view) {
        if (txtDeposit.getText().toString().isEmpty()) {
            MyAlertDialog.showErrorDialog(this, getString(R.string.dialog_alert), getString(R.string.enter_deposit_amount));
        } else {
            Intent intent = new Intent(DepositActivity.this, DeluxpayActivity.class);
            intent.putExtra("AMOUNT", txtDeposit.getText().toString());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens PayfairActivity with AMOUNT and the fixed gateway name "PayFair" after the same
     * non-empty check, then finishes this screen.
     */
    public void clickPayfair(View view) {
        if (txtDeposit.getText().toString().isEmpty()) {
            MyAlertDialog.showErrorDialog(this, getString(R.string.dialog_alert), getString(R.string.enter_deposit_amount));
        } else {
            Intent intent = new Intent(DepositActivity.this, PayfairActivity.class);
            intent.putExtra("AMOUNT", txtDeposit.getText().toString());
            intent.putExtra("GATEWAY", "PayFair");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fetches the user's gateways and appends every entry whose status is "Active" to arrData.
     * Entries from data come first, then entries from upi_data. Only onCreate calls this method,
     * so the list is not cleared before appending.
     */
    private void getPayGateway() {
        loader.showDialog();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> call = ApiClient.getApiInterface().PaymentGatewayList(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                // A non-2xx reply only hides the loader. The list stays empty and no message is
                // shown.
                if (response.isSuccessful()) {
                    try {

                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        // org.json's getInt accepts either a number or a numeric string, so "200"
                        // and 200 both equal 200 here.
                        int code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {

                            JSONArray paymentMethods = jsonObject.getJSONArray("data");
                            for (int k = 0; k < paymentMethods.length(); k++) {
                                JSONObject gatewaySelect = paymentMethods.getJSONObject(k);
                                String name = gatewaySelect.getString("pg_name");
                                String pg_reserve_key = gatewaySelect.getString("pg_reserve_key");
                                String status = gatewaySelect.getString("status");
                                String app_pg_name = gatewaySelect.getString("app_pg_name");
                                String icon = gatewaySelect.getString("icon");
                                // The comparison is exact and case-sensitive. "Active" is kept,
                                // while "active" or "Inactive" is skipped.
                                if (status.equals("Active")) {
                                    // Every entry gets 0 as its first GatewayData argument,
                                    // whichever array it came from.
                                    arrData.add(new GatewayData(0, icon, name, pg_reserve_key, app_pg_name));
                                }

                            }
                            // UPI entries use upi_name and upi_reserve_key, but they become the
                            // same GatewayData shape. Once added, the adapter holds no marker of
                            // which array an entry came from.
                            JSONArray upi_data = jsonObject.getJSONArray("upi_data");
                            for (int k = 0; k < upi_data.length(); k++) {
                                JSONObject gatewaySelect = upi_data.getJSONObject(k);
                                String name = gatewaySelect.getString("upi_name");
                                String pg_reserve_key = gatewaySelect.getString("upi_reserve_key");
                                String status = gatewaySelect.getString("status");
                                String app_pg_name = gatewaySelect.getString("app_pg_name");
                                String icon = gatewaySelect.getString("icon");
                                if (status.equals("Active")) {
                                    arrData.add(new GatewayData(0, icon, name, pg_reserve_key, app_pg_name));
                                }

                            }

                        }
                        // This runs even when Code is not 200. In that case nothing was added and
                        // the list shows unchanged.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                loader.hideDialog();
                // A network failure shows a generic request-failed dialog after the loader is
                // hidden.
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }

    /**
     * Sends the app_name string resource as "app" and fills the horizontal review list. A failure
     * only logs, leaving the list empty.
     */
    private void getReviews() {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("app", getString(R.string.app_name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> call = ApiClient.getApiInterface().ReviewList(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    try {

                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        int code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {

                            // Each review needs name, date, review and photo. A missing key
                            // throws, which skips the notify call below, so rows added before the
                            // error are not yet shown.
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int k = 0; k < data.length(); k++) {
                                JSONObject reviewItem = data.getJSONObject(k);
                                String name = reviewItem.getString("name");
                                String date = reviewItem.getString("date");
                                String review = reviewItem.getString("review");
                                String photo = reviewItem.getString("photo");
                                arrDataReview.add(new ReviewData(name, date, review, photo));

                            }

                        }
                        reviewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * With isValidation false, as called from onCreate, it only refreshes the deposit note, both
     * minimums, the email and the keys. With true, as called from clickDeposit, it also gates the
     * deposit: profile_status must be "Active" and block must be "No" before paymentGateway runs.
     * Every other outcome shows a dialog and releases the click lock.
     */
    private void getProfile(boolean isValidation) {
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

                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        int code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            lblDepositNote.setText(data.getString("deposit_note"));
                            // The server value is the last amount refused, so one is added. With
                            // "99", min_deposit_amount is 100: branches using < reject 99, and
                            // branches using >= accept 100. A non-numeric value throws and reaches
                            // the catch below.
                            min_deposit_amount = Integer.parseInt(data.getString("deposit_amount")) + 1;
                            min_deposit_amount_maldopay = Integer.parseInt(data.getString("maldopay_deposit_amount")) + 1;
                            email = data.getString("email");
                            razorpay_key = data.getString("razorpay_app_key");
                            jito_cashf_appkey = data.getString("jito_cashf_appkey");
                            // The minimums above are written before this check, so paymentGateway
                            // always compares against values from this same reply.
                            if (isValidation) {
                                String profile_status = data.getString("profile_status");
                                String block = data.getString("block");
                                String bank_status = data.getString("bank_status");
                                // The profile check comes before the block check. A user with an
                                // incomplete profile who is also blocked sees only the profile
                                // message.
                                if (!profile_status.equals("Active")) {
                                    MyAlertDialog.showErrorDialogNavigate(DepositActivity.this, getString(R.string.dialog_alert), getString(R.string.complete_your_profile), " MyProfileActivity");
                                    depositClickReleased();
                                } else if (!block.equals("No")) {
                                    MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_alert), getString(R.string.deposit_block_desc));
                                    depositClickReleased();
                                } else {
                                    paymentGateway();
                                }
                            }
                        } else {
                            // A non-200 reply shows the server message even on the silent load
                            // from onCreate.
                            MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_alert), message);
                            depositClickReleased();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors reuse onFailure, so a deposit attempt still gets an error
                        // message and the lock released.
                        onFailure(call, e);
                    }
                } else {
                    // A non-2xx reply passes a null Throwable. onFailure only concatenates it into
                    // a log line and never dereferences it.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t);
                // only a deposit attempt holds the click lock and waits for this reply
                if (isValidation) {
                    MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    depositClickReleased();
                }
            }
        });
    }

    /**
     * Chooses the gateway screen by an exact, case-sensitive match on selected_reserve_key, so
     * "Vaderpay" and "vaderpay" differ. It runs only from getProfile(true), after clickDeposit has
     * rejected an empty field, so parseInt always sees text here. Each branch compares the amount
     * with a floor: most use min_deposit_amount, maldopay uses its own, two use a fixed 500 and
     * worldpay uses 100. Passing starts the screen and finishes this one; failing shows a dialog
     * and releases the lock.
     */
    private void paymentGateway() {
        System.out.println("selected_reserve_key"+selected_reserve_key);
        // These four keys have no screen. They still apply the minimum check first, so a valid
        // amount ends in the not-implemented dialog.
        if (selected_reserve_key.equals("razorpay") ||
                selected_reserve_key.equals("google_pay") ||
                selected_reserve_key.equals("paytm") ||
                selected_reserve_key.equals("phone_pay")) {
            // With min_deposit_amount at 100, an amount of 99 is rejected here and 100 moves on.
            if (Integer.parseInt(txtDeposit.getText().toString()) < min_deposit_amount) {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), "This payment gateway doesn't implemented.");
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("cashfree")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) < min_deposit_amount) {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            } else {
                cashfreeInit();
            }

        } else if (selected_reserve_key.equals("ospay")) {
            // A fixed floor of 500 applies here whatever the profile minimum is. For example, 499
            // is refused and 500 proceeds.
            if (Integer.parseInt(txtDeposit.getText().toString()) >= 500) {
                cashOsPayInit();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("notion")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= 500) {
                notionPayInit();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("mpsa")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) < min_deposit_amount) {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            } else {
                Intent intent = new Intent(DepositActivity.this, MPSAPaymentActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            }

        } else if (selected_reserve_key.equals("maldopay")) {
            // Uses the maldopay-specific floor. With maldopay_deposit_amount "199", the floor is
            // 200, so 199 is refused and 200 passes.
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount_maldopay) {
                Intent intent = new Intent(DepositActivity.this, MaldoPayActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount_maldopay);
                depositClickReleased();
            }
        } else if (selected_reserve_key.equals("worldpay")) {
            // The floor here is a fixed 100, independent of the profile values.
            if (Integer.parseInt(txtDeposit.getText().toString()) >= 100) {
                Intent intent = new Intent(DepositActivity.this, WorldPayActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("365Pay")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, Pay365Activity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("Vaderpay")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, VaderPayActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }
        } else if (selected_reserve_key.equals("PayfairUpi")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, PayFairUPIActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }
        } else if (selected_reserve_key.equals("Hpay")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, PayHPGActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("paytm_pg")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, PaytmActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("fonepaisa")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, FonePaisaActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                intent.putExtra("REQ_BY", selected_request);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("paymero")) {
            // This branch passes only AMOUNT, without GATEWAY or REQ_BY.
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, PaymeroActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }
        } else if (selected_reserve_key.equals("UbankConnect")) {
            // UbankConnect, PayFair and PayConnect pass AMOUNT and GATEWAY but not REQ_BY.
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, UBConnectPayActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }
        } else if (selected_reserve_key.equals("PayFair")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, PayfairActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("PayConnect")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                Intent intent = new Intent(DepositActivity.this, PayConnectActivity.class);
                intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                intent.putExtra("GATEWAY", selected_gateway);
                startActivity(intent);
                finish();
            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }

        } else if (selected_reserve_key.equals("innopay")) {
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                // Both innopay screens receive the same three extras. Only the launching intent's
                // method value decides which screen opens.
                if (innopay_peyment_method.equals("sdk") ){
                    Intent intent = new Intent(DepositActivity.this, NewInnopayActivity.class);
                    intent.putExtra("AMOUNT",txtDeposit.getText().toString());
                    intent.putExtra("GATEWAY",selected_gateway);
                    intent.putExtra("REQ_BY",selected_request);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(DepositActivity.this, InnopayActivity.class);
                    intent.putExtra("AMOUNT",txtDeposit.getText().toString());
                    intent.putExtra("GATEWAY",selected_gateway);
                    intent.putExtra("REQ_BY",selected_request);
                    startActivity(intent);
                    finish();
                }


            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }
        } else if (selected_reserve_key.equals("DeluxePay")) {

            // For DeluxePay the user also has to pick a paymode from a dialog. The click lock
            // stays set while the dialog is open; Cancel, Back or a tap outside releases it.
            if (Integer.parseInt(txtDeposit.getText().toString()) >= min_deposit_amount) {
                final Dialog dialog = new Dialog(DepositActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_recycler);
                Button btndialog = dialog.findViewById(R.id.btndialog);
                Button btndialogOk = dialog.findViewById(R.id.btndialogOk);

                btndialog.setOnClickListener(v -> {

                    dialog.dismiss();
                    depositClickReleased();
                });
                dialog.setOnCancelListener(d -> depositClickReleased());
                RecyclerView recycler = dialog.findViewById(R.id.recycleraaa);
                // The adapter reads arrsData as getAlertData left it. If that load failed or has
                // not replied yet, the dialog lists no rows.
                AdapterRe mAdapter = new AdapterRe(DepositActivity.this, arrsData);
                recycler.setAdapter(mAdapter);
                recycler.addItemDecoration(new DividerItemDecoration(DepositActivity.this, DividerItemDecoration.VERTICAL));
                recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                btndialogOk.setOnClickListener(v -> {
                    // A null selection means no row was picked. A toast appears, the dialog stays
                    // open and the click lock stays held.
                    if (mAdapter.getSelected() != null) {
                        Intent intent = new Intent(DepositActivity.this, DeluxpayActivity.class);
                        intent.putExtra("AMOUNT", txtDeposit.getText().toString());
                        intent.putExtra("GATEWAY", selected_gateway);
                        intent.putExtra("REQ_BY", selected_request);
                        // The chosen row's paymode_value travels as the "item" extra, alongside
                        // the usual three.
                        intent.putExtra("item", mAdapter.getSelected().getPaymode_value());
                        startActivity(intent);
                        // Dismissing before finish() stops the dialog window from outliving its
                        // activity.
                        dialog.dismiss();
                        finish();

                    } else {
                        Toast.makeText(DepositActivity.this, "No Selection", Toast.LENGTH_SHORT).show();
                    }

                });
                dialog.show();

            } else {
                MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), getString(R.string.min_amt_should_be) + min_deposit_amount);
                depositClickReleased();
            }
        } else {
            MyAlertDialog.showErrorDialog(DepositActivity.this, getString(R.string.dialog_invalid), "This payment gateway doesn't implemented.");
            depositClickReleased();
        }
    }

    /**
     * Reached only after the fixed 500 floor in paymentGateway. It forwards the usual three extras
     * and closes this screen.
     */
    private void notionPayInit() {
        Intent intent = new Intent(DepositActivity.this, NotionPayActivity.class);
        intent.putExtra("AMOUNT", txtDeposit.getText().toString());
        intent.putExtra("GATEWAY", selected_gateway);
        intent.putExtra("REQ_BY", selected_request);
        startActivity(intent);
        finish();
    }


    /**
     * Same hand-off as notionPayInit, but to OsPayActivity, also behind the 500 floor.
     */
    private void cashOsPayInit() {
        Intent intent = new Intent(DepositActivity.this, OsPayActivity.class);
        intent.putExtra("AMOUNT", txtDeposit.getText().toString());
        intent.putExtra("GATEWAY", selected_gateway);
        intent.putExtra("REQ_BY", selected_request);
        startActivity(intent);
        finish();
    }

    /**
     * The checks run in order: amount present, gateway selected, connection available. Only then
     * is the profile requested, and its reply continues into paymentGateway. Each early exit
     * releases the lock, so a later tap works again.
     */
    private void clickDeposit() {
        if (txtDeposit.getText().toString().isEmpty()) {
            MyAlertDialog.showErrorDialog(this, getString(R.string.dialog_alert), getString(R.string.enter_deposit_amount));
            depositClickReleased();
        } else if (selected_gateway.isEmpty()) {
            MyAlertDialog.showErrorDialog(this, getString(R.string.dialog_alert), getString(R.string.select_payment_gateway));
            depositClickReleased();
        } else if (ApiClient.isConnected(this)) {
            getProfile(true);
        } else {
            MyAlertDialog.noInternetDialog(this);
            depositClickReleased();
        }

    }

    /**
     * The lock is cleared 500 ms later rather than at once, so a second tap right after an error
     * dialog is still ignored. new Handler() binds to the calling thread's looper. Every caller
     * here is a click handler, a dialog listener or a Retrofit callback, all on the main thread.
     */
    private void depositClickReleased() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                depositClick = false;
            }
        }, 500);
    }

    /**
     * Preset amount buttons. setText fires the watcher, so lblAmt shows, for example, "₹ 500". A
     * later deposit tap applies the gateway floors to this value.
     */
    public void click500(View view) {
        txtDeposit.setText("500");
    }

    public void click1000(View view) {
        txtDeposit.setText("1000");
    }

    public void click2000(View view) {
        txtDeposit.setText("2000");
    }

    public void click5000(View view) {
        txtDeposit.setText("5000");
    }

    public void click10000(View view) {
        txtDeposit.setText("10000");
    }

    public void click50000(View view) {
        txtDeposit.setText("50000");
    }

    /**
     * The largest preset. It still goes through the same per-gateway floor checks in
     * paymentGateway.
     */
    public void click100000(View view) {
        txtDeposit.setText("100000");
    }

    /**
     * Goes back as if the system Back key were pressed, then lets the superclass report the
     * navigation result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * When the launching intent carries key_noti, the notification with id 10 is cancelled. The
     * device check runs on every resume, so on first start it runs twice: once from onCreate and
     * once here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getStringExtra("key_noti") != null) {
            NotificationManager nManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nManager.cancel(10);
        }
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceCheck(android_id);
    }

    /**
     * Reports a gateway result to the server using the current field text, selected_gateway and
     * selected_request. A Code of 200 with payment_status "SUCCESS" shows the success dialog. Any
     * other status or code shows the payment-failed dialog with the server's message.
     */
    public void DepositRequest(String payment_id, String payment_status) {
        loader.showDialog();
        Log.d(TAG, "request_by: " + selected_request);
        Log.d(TAG, "selected_gateway: " + selected_gateway);
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
            // The amount is trimmed before sending, so " 500" is reported as "500".
            paramObject.put("amount", txtDeposit.getText().toString().trim());
            paramObject.put("note", "Deposit");
            paramObject.put("payment_status", payment_status);
            paramObject.put("payment_id", payment_id);
            paramObject.put("get_way", selected_gateway);
            paramObject.put("request_by", selected_request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "param: " + paramObject);
        Call<String> call = ApiClient.getApiInterface().DepositRequest(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse: " + jsonObject);
                    String code = jsonObject.optString("Code");
                    // optString accepts Code as a number or a string, the same as in getAlertData.
                    if (code.equals("200")) {
                        if (payment_status.equals("SUCCESS")) {
                            MyAlertDialog.showSuccessDialog(DepositActivity.this, getString(R.string.dialog_success), jsonObject.getString("message"), true);
                        } else {
                            MyAlertDialog.showErrorDialogBack(DepositActivity.this, getString(R.string.dialog_payment_failed), jsonObject.getString("message"));
                        }
                    } else {
                        MyAlertDialog.showErrorDialogBack(DepositActivity.this, getString(R.string.dialog_payment_failed), jsonObject.getString("message"));
                    }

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
     * Builds an order id from the current time, formatted hours-minutes-seconds first and then
     * year-month-day, and starts the token request.
     */
    private void cashfreeInit() {
        String orderId = "ORD_" + new SimpleDateFormat("HHmmssyyyyMMdd", Locale.getDefault()).format(new Date());
        // Parsing and reformatting normalises the text, so "0500" becomes "500" and surrounding
        // spaces are removed.
        String orderAmount = String.valueOf(Integer.parseInt(txtDeposit.getText().toString().trim()));
        String orderCurrency = "INR";
        cashfreeToken(orderId, orderAmount, orderCurrency);
    }

    /**
     * Asks the server for a Cashfree token for the order. On status "OK" it starts the SDK
     * payment, and the SDK result returns through onActivityResult. Any other status shows the
     * server message in a toast.
     */
    private void cashfreeToken(String orderId, String orderAmount, String orderCurrency) {
        loader.showDialog();
        Log.d(TAG, "order_id: " + orderId);
        Log.d(TAG, "pay_amount: " + orderAmount);
        Log.d(TAG, "currency: " + orderCurrency);

        String mobile_no = SharedData.getStr("MOBILE");
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("orderId", orderId);
            paramObject.put("orderAmount", orderAmount);
            paramObject.put("orderCurrency", orderCurrency);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> call = ApiClient.getApiInterface().cashfreeToken(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.hideDialog();
                if (response.isSuccessful()) {
                    try {

                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "CFTOKEN RESP : " + jsonObject);
                        String CF_STATUS = jsonObject.getString("status");

                        if (CF_STATUS.equals("OK")) {
                            String cfToken = jsonObject.getString("cftoken");
                            Log.d(TAG, "cfToken: " + cfToken);
                            Log.d(TAG, "mobile_no: " + mobile_no);
                            Map<String, String> params = new HashMap<>();
                            // appId and customerEmail come from the getProfile(true) reply that
                            // ran just before paymentGateway chose this branch.
                            params.put("appId", jito_cashf_appkey);
                            params.put("orderId", orderId);
                            params.put("orderCurrency", "INR");
                            params.put("orderAmount", txtDeposit.getText().toString());
                            params.put("customerPhone", mobile_no);
                            params.put("customerEmail", email);
                            // "PROD" selects the SDK's production stage. The SDK is started with
                            // this activity, so its result comes back to onActivityResult here.
                            CFPaymentService.getCFPaymentServiceInstance().doPayment(DepositActivity.this, params, cfToken, "PROD");

                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(DepositActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure " + t.getMessage());
            }

        });
    }

    /**
     * Collects txStatus and referenceId from the returned extras and forwards them to
     * DepositRequest. A txStatus of "SUCCESS" stays "SUCCESS", any other txStatus becomes
     * "Failed", and a missing txStatus leaves the status empty, which DepositRequest treats as not
     * SUCCESS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "API Response : ");
        // A null data intent sends no DepositRequest at all.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String cf_id = "", cf_status = "";
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // Bundle.getString returns null for values that are not Strings, so such
                    // extras are skipped and never compared.
                    if (bundle.getString(key) != null) {
                        Log.d(TAG, key + " : " + bundle.getString(key));
                        if (key.equals("txStatus")) {
                            cf_status = (bundle.getString(key).equals("SUCCESS") ? "SUCCESS" : "Failed");
                        }
                        if (key.equals("referenceId")) {
                            cf_id = bundle.getString(key);
                        }
                    }
                }
            }
            Log.d(TAG, "cf_status: " + cf_status);
            Log.d(TAG, "cf_id: " + cf_id);
            DepositRequest(cf_id, cf_status);
        }
    }

    /**
     * Asks the server which device id is registered for this account and compares it with this
     * device's ANDROID_ID. A non-200 code, a parse error or a network failure changes nothing, so
     * the user stays signed in.
     */
    public void getDeviceCheck(String android_id) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", SharedData.getStr("DP_ID"));
            paramObject.put("deviceId", android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> call = ApiClient.getApiInterface().deviceidverifiy(paramObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    try {
                        JSONObject job = new JSONObject(response.body());
                        int code = job.getInt("Code");
                        String message = job.getString("message");
                        if (code == 200) {
                            String deviceId = job.getString("deviceId");
                            // Another device is registered for this account: sign out locally
                            if (deviceId.equals("") || !deviceId.equals(android_id)) {
                                // Local data is cleared first, then the Firebase installation and
                                // messaging token are deleted, so this device stops receiving
                                // pushes for the account.
                                sharedData.clearAllData();
                                FirebaseInstallations.getInstance().delete();
                                FirebaseMessaging.getInstance().deleteToken();

                                Intent intent = new Intent(DepositActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // finishAffinity closes this activity and the ones below it in the
                                // task, so Back cannot return to the deposit screen after
                                // sign-out.
                                finishAffinity();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed device check is ignored, and the current session continues.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void showsDialog(DepositActivity depositActivity) {
    }


}
