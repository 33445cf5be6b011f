/*
 * Hosts the app's main screen. A bottom bar swaps four fragments in one container, and the back
 * key returns to the first tab or offers to exit. At startup it asks for notification and contact
 * permissions and sends the device's push token to the server with the stored DP_ID. The rest of
 * the class serves separate payment screens, which call a get...TransactionId method with dp_id,
 * an amount, an order reference and a gateway. That method polls a status endpoint through one
 * Handler shared by every gateway: 2 s after the first non-200 reply, then every 3 s. A Code 200
 * reply clears the handler and sends a deposit request, whose reply stores PAYMENT_SUCCESS_VIEW in
 * SharedData, and most of these then call statusView() on the calling screen.
 */
package com.games.jistar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.games.jistar.fragment.HelpFragment;
import com.games.jistar.fragment.HomeFragment;
import com.games.jistar.fragment.ProfileFragment;
import com.games.jistar.fragment.ReportFragment;
import com.games.jistar.pg.DeluxpayActivity;
import com.games.jistar.pg.FonePaisaActivity;
import com.games.jistar.pg.InnopayActivity;
import com.games.jistar.pg.MPSAPaymentActivity;
import com.games.jistar.pg.MaldoPayActivity;
import com.games.jistar.pg.OsPayActivity;
import com.games.jistar.pg.PayFairUPIActivity;
import com.games.jistar.transaction.NotionPayActivity;
import com.games.jistar.transaction.Pay365Activity;
import com.games.jistar.transaction.PayConnectActivity;
import com.games.jistar.transaction.PayFivePGActivity;
import com.games.jistar.transaction.PayHPGActivity;
import com.games.jistar.transaction.PayfairActivity;
import com.games.jistar.transaction.UBConnectPayActivity;
import com.games.jistar.transaction.VaderPayActivity;
import com.games.jistar.transaction.WorldPayActivity;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pushwoosh.Pushwoosh;

import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the SmoothBottomBar listener in onCreate, so tab taps arrive at onItemSelect
 * with the tab index. The public get...TransactionId methods take the calling payment screen, as a
 * Context or as its own activity type, and route the deposit result back to it. The handler,
 * runnable, pollCount and current_context fields belong to this instance, so every gateway flow
 * started on it shares them.
 */
public class MainActivity extends BaseActivity implements OnItemSelectedListener {

    /**
     * Tag used by every Log call in this class, so all poll, deposit and token messages can be
     * filtered together.
     */
    private static final String TAG = "MainActivity";


    /**
     * Holds the FCM registration token. It stays empty until the token task succeeds, is then set,
     * and is passed straight to getNotificationUpdate.
     */
    String noti_token = "";

    /**
     * Its active index drives onBackPressed: with any index other than 0, the back key returns to
     * the Home tab instead of offering to exit.
     */
    SmoothBottomBar bottomBar;

    /**
     * Built on this activity in onCreate. The deposit callbacks build their own SharedData on the
     * gateway screen's context rather than using this instance.
     */
    SharedData sharedData;

    /**
     * Context of the gateway screen for the deposit methods that take a Context or screen and
     * store it here: getDepositRequestMPSA, getDepositRequestMaldopay, getDepositRequestInstamojo,
     * getDepositRequestFonePaisa, innopaydepositRequest, getDepositRequestRushpay,
     * getDepositRequestNotionPay and getDepositRequestOsPay. Each sets it before enqueueing, and
     * its callback reads the field at reply time, so the latest such call decides which screen
     * receives the flag.
     */
    Context current_context = null;


    /**
     * Poll counter shared by every gateway loop below. Each delayed poll adds 1, and nothing in
     * this class resets it. Once the first chain has fired, it stays above 0 for the activity's
     * lifetime and the "pollCount == 0" checks no longer start a new chain.
     */
    int pollCount = 0;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * the main looper and its runnables run on the main thread. One instance serves every gateway,
     * so removeCallbacksAndMessages(null) in any poller's success branch drops every pending poll,
     * whichever gateway posted it.
     */
    public Handler handler = new Handler();
    /**
     * Most recent poll runnable. Each non-200 reply replaces it, but a replacement is posted only
     * if pollCount is still 0 at that moment. The instance already on the handler keeps running
     * because it reposts itself.
     */
    Runnable runnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and any view lookup, because the activity's window and
        // fragment manager are set up here.
        super.onCreate(savedInstanceState);
        // The layout must hold bottomBar and frame_container, since findViewById below and every
        // loadFragment call look up those ids.
        setContentView(R.layout.activity_main);


        sharedData = new SharedData(this);

        bottomBar = findViewById(R.id.bottomBar);


        // Registered before the first fragment is shown. The initial Home fragment is loaded
        // directly below, not through onItemSelect, so it gets its own fixed argument rather than
        // the error extra.
        bottomBar.setOnItemSelectedListener(this);
        // display Home Fragment

        loadFragment(new HomeFragment("5FP14N03S72IQQMAOU6AVTJAQPLQQ9OA"));

        // From API 33, POST_NOTIFICATIONS is a run-time permission. The request uses code 1 and is
        // skipped when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }
        }

        // Starts the asynchronous token fetch. The server update happens later, in the completion
        // callback, after onCreate has returned.
        getNotifyToken();

        // Any non-null noti_fragment extra, even an empty string, counts. In that case the Help
        // fragment replaces the Home fragment loaded just above, and the bar is set to index 3 to
        // match it.
        if (getIntent().getStringExtra("noti_fragment") != null) {
            loadFragment(new HelpFragment());

            bottomBar.setItemActiveIndex(3);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification posted with id 10 and no tag. Nothing happens if no such
            // notification is showing.
            manager.cancel(10);
        }


        // READ_CONTACTS and WRITE_CONTACTS are requested together under code 100, but only when
        // READ_CONTACTS is missing. If READ_CONTACTS is held, no request is made, whatever the
        // state of WRITE_CONTACTS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_CONTACTS,
                                android.Manifest.permission.WRITE_CONTACTS},
                        100);
            }
        }


        // Registers the device with Pushwoosh as well. This does not wait for the FCM token flow
        // above and runs independently of it.
        Pushwoosh.getInstance().registerForPushNotifications();

    }

    // FETCH NOTIFICATION TOKEN

    private void getNotifyToken() {
        // The completion listener, added without an executor, runs on the main thread once the
        // token task finishes, whether it succeeded or failed.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the error is only logged. No token is stored or sent, and nothing
                // retries until the next onCreate.
                if (!task.isSuccessful()) {
                    Log.d(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token

                noti_token = task.getResult();

                // Runs once per successful fetch, so each onCreate sends the token to the server
                // again, even if it has not changed.
                getNotificationUpdate(noti_token);

                Log.d(TAG, "noti_token : " + noti_token);

            }
        });
    }

    /**
     * Posts {dp_id, token} as a JSON string. dp_id is read from SharedData.getStr("DP_ID") at call
     * time. The null check covers the token only; a null token shows a Token Empty toast and sends
     * nothing.
     */
    private void getNotificationUpdate(String up_token) {
        if (up_token != null) {
            JSONObject paramObject = new JSONObject();
            // JSONObject.put throws only for a null key or a non-finite number, so with these
            // fixed string keys the catch is not expected to run.
            try {
                paramObject.put("dp_id", SharedData.getStr("DP_ID"));

                paramObject.put("token", up_token);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "paramObject: " + paramObject);
            // Retrofit runs the call off the main thread and delivers onResponse and onFailure on
            // the main thread, which is what lets the callback show a dialog.
            ApiClient.getApiInterface().notificationUpdate(paramObject.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only HTTP 2xx replies are parsed. Other statuses are dropped without a
                    // message, and network failures reach onFailure, where they are only logged.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            Log.d(TAG, "onResponse: " + jsonObject);
                            // getInt accepts Code as a number or a numeric string. A missing or
                            // non-numeric Code throws, the catch prints it, and no dialog appears.
                            int Code = jsonObject.getInt("Code");
                            if (Code == 200) {
                                String message = jsonObject.getString("message");
                                System.out.println("fret" + message);


                            } else {
                                // Any parsed Code other than 200 shows the generic alert with an
                                // empty message. MainActivity.this is needed because this refers
                                // to the callback here.
                                MyAlertDialog.showErrorDialog(MainActivity.this, getString(R.string.dialog_alert), "");
                            }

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


        } else {
            Toast.makeText(this, "Token Empty", Toast.LENGTH_SHORT).show();
        }
    }

    // display home fragement

    private void loadFragment(Fragment fragment) {
        // Each call starts a fresh transaction on the activity's own fragment manager, so
        // fragments placed here are not nested in another fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in frame_container and adds the new one. Nothing
        // is added to the back stack, so the back key reaches onBackPressed instead of popping
        // fragments.
        ft.replace(R.id.frame_container, fragment);
        // commit() applies the change asynchronously. Calling it after the activity state has been
        // saved throws IllegalStateException.
        ft.commit();
    }


    // switch click listener

    @Override
    public boolean onItemSelect(int pos) {
        // The mapping is 0 Home, 1 Report, 2 Profile, 3 Help; any other index returns false and
        // the selection is not handled.
        switch (pos) {

            case 0:


                // Each tap builds a new fragment. The launching intent's error extra, or null when
                // absent, is passed to Home on every visit, not only the first.
                String error = getIntent().getStringExtra("error");
                loadFragment(new HomeFragment(error));
                return true;
            case 1:

                // Report receives the same error extra as Home, read again from the intent on each
                // tap.
                String error1 = getIntent().getStringExtra("error");
                loadFragment(new ReportFragment(error1));
                return true;
            case 2:
                loadFragment(new ProfileFragment());
                return true;
            case 3:
                loadFragment(new HelpFragment());
                return true;

        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // On any tab but Home, back returns to Home and leaves the activity open, passing the same
        // error extra that onItemSelect uses.
        if (bottomBar.getItemActiveIndex() != 0) {
            String error = getIntent().getStringExtra("error");
            loadFragment(new HomeFragment(error));
            // Moves the bar's highlight to Home so it matches the fragment just loaded; without
            // this the bar would still show the previous tab.
            bottomBar.setItemActiveIndex(0);
        } else {
            // On the Home tab, back never closes the activity directly; the exit dialog decides.
            showDialog();
        }
    }

    private void showDialog() {
        // Cancelable, so dismissing the dialog with back leaves the activity open, as No does.
        new MaterialAlertDialogBuilder(this)
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_16)
                .setTitle(getString(R.string.exit_app))
                .setMessage(getString(R.string.exit_app_desc))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // finish() closes only this activity. The positive button dismisses the
                        // dialog first so the window does not outlive its activity.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 22 with its first permission granted shows the toast. The requests in
        // onCreate use codes 1 and 100, so their results go only to super.
        if (requestCode == 22 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
        }
    }


    // START MPSA DEPOSIT REQUEST


    public void getMpsaTransactionId(final String dp_id, final String amount, final String merchant_order, final String gateway, Context con, final String REQ_BY) {
        // The body is {dp_id, merchant_order}. amount, gateway, con and REQ_BY are not sent here;
        // they are captured for the deposit request and for each retry.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("merchant_order", merchant_order);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        // Each call, first or retry, enqueues a new status request. The reply either stops all
        // polling and starts the deposit, or prepares the retry runnable.
        ApiClient.getApiInterface().getMpsaTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    // If the body is not JSON, or Code or data is missing, a JSONException is
                    // thrown and only printed. That reply then neither starts a chain nor stops
                    // one.
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse trans_id: " + jsonObject);
                    int code = jsonObject.getInt("Code");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Code 200 alone is not enough here: data.status must be A0 or TR12. With
                        // Code 200 and any other status, nothing is stopped or sent, and a chain
                        // already running keeps polling.
                        if (data.getString("status").equals("A0") || data.getString("status").equals("TR12")) {
                            // Clears every pending runnable and message on the shared handler, so
                            // no scheduled poll fires after the deposit starts. A status call
                            // already in flight is not cancelled, and its reply is still handled.
                            handler.removeCallbacksAndMessages(null);
                            Log.d(TAG, "handler stop");
                            // con becomes the deposit method's context parameter, which that
                            // method stores in current_context before enqueueing.
                            getDepositRequestMPSA(dp_id, amount, merchant_order, gateway, con, REQ_BY);

                        }

                    } else {
                        // keep polling the gateway until the order is reported
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                // Re-runs the whole status call with the captured arguments. Its
                                // reply may replace runnable, but once pollCount is above 0 it
                                // does not post another one.
                                getMpsaTransactionId(dp_id, amount, merchant_order, gateway, con, REQ_BY);


                                // The increment is postfix, so the log shows the value before it
                                // rises: the first run logs 0 and leaves pollCount at 1.
                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                // Reposts this same instance 3000 ms later. With the first post at
                                // 2000 ms, calls go out at about 2 s, 5 s, 8 s and so on, until a
                                // success branch clears the handler.
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Starts the chain only while pollCount is still 0. After the first firing
                    // pollCount is at least 1, so later non-200 replies just replace runnable and
                    // the running chain carries on.
                    if (pollCount == 0) {
                        // Worked example: the first reply is non-200 at t=0 with pollCount 0, so
                        // runnable is posted for t=2000. At t=2000 it fires, pollCount becomes 1,
                        // and later replies skip this post.
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Sends the deposit with dp_id, amount, a fixed note, get_way, merchant_order and request_by,
     * then reports the outcome to the MPSA screen.
     */
    public void getDepositRequestMPSA(String dp_id, String amount, String merchant_order, String gateway, Context current_context, String REQ_BY) {
        // Stored before enqueueing because the callback reads this field, not the parameter, when
        // the reply arrives.
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("note", "Deposit Amount");
            paramObject.put("get_way", gateway);
            paramObject.put("merchant_order", merchant_order);
            paramObject.put("request_by", REQ_BY);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "merchant_order: " + merchant_order);
        Log.d(TAG, "param: " + paramObject);

        // One request per call with no retry. onFailure does nothing, so a network failure leaves
        // PAYMENT_SUCCESS_VIEW and the screen as they were.
        ApiClient.getApiInterface().getDepositRequestMPSA(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse deposit: " + jsonObject);

                    // optString turns a numeric Code into text, so 200 and "200" both match. A
                    // missing Code gives "" and counts as failure.
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        // The flag is written through a SharedData built on the gateway screen's
                        // context, and this happens before statusView() is called below.
                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    ((MPSAPaymentActivity) MainActivity.this.current_context).statusView();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    // END MPSA DEPOSIT REQUEST


    public void getMaldoTransactionId(final String dp_id, final String amount, final String referenceOrderId, final String gateway, Context con, final String REQ_BY) {
        // The body is {dp_id, referenceOrderId}. Unlike the MPSA poll, the reply's data is not
        // inspected.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("referenceOrderId", referenceOrderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        // Same retry scheme as getMpsaTransactionId: first retry after 2000 ms, then every 3000
        // ms, driven by the shared handler and pollCount.
        ApiClient.getApiInterface().getmaldoTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse maldopay: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    if (code == 200) {
                        // Any Code 200 clears the shared handler, including chains started by
                        // other gateways on this activity, then starts the deposit.
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");
                        // con travels on as the deposit's context, where it is stored in
                        // current_context.
                        getDepositRequestMaldopay(dp_id, amount, referenceOrderId, gateway, con, REQ_BY);


                    } else {
                        // Rebuilt on each non-200 reply with the same captured arguments. Only a
                        // runnable built while pollCount is 0 is posted.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getMaldoTransactionId(dp_id, amount, referenceOrderId, gateway, con, REQ_BY);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // A reply arriving after the first firing sees pollCount of 1 or more, so this
                    // post is skipped and the existing chain continues.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Sends dp_id, amount, a fixed note, get_way, referenceOrderId and request_by, then reports to
     * the screen stored in current_context.
     */
    public void getDepositRequestMaldopay(String dp_id, String amount, String referenceOrderId, String gateway, Context current_context, String REQ_BY) {
        // Set before the request so the callback, which reads the field at reply time, can find
        // the screen.
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("note", "Deposit Amount");
            paramObject.put("get_way", gateway);
            paramObject.put("referenceOrderId", referenceOrderId);
            paramObject.put("request_by", REQ_BY);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "referenceOrderId: " + referenceOrderId);
        Log.d(TAG, "param: " + paramObject);

        // A single attempt. A transport failure reaches the empty onFailure and changes nothing.
        ApiClient.getApiInterface().maldopayDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Maldopay deposit: " + jsonObject);

                    // Code is compared as text, so anything but "200", including a missing Code,
                    // writes "false".
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");


                    }

                    ((MaldoPayActivity) MainActivity.this.current_context).statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    // instamojo pay gateway starts here
    public void getInstamojoTransactionId(final String dp_id, final String amount, final String payment_request_id, final String gateway, Context con, final String REQ_BY) {
        // The body is {dp_id, payment_request_id}. The other captured values serve the retry and
        // the deposit step.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("payment_request_id", payment_request_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        // Follows getMaldoTransactionId: Code 200 alone stops the shared handler and moves on to
        // the deposit, with no data check.
        ApiClient.getApiInterface().getInstamojoTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse maldopay: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    if (code == 200) {
                        // Clears all pending polls on the shared handler before the deposit
                        // request is built.
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");
                        getDepositRequestInstamojo(dp_id, amount, payment_request_id, gateway, con, REQ_BY);


                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getInstamojoTransactionId(dp_id, amount, payment_request_id, gateway, con, REQ_BY);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // The first post waits 2000 ms, and only while pollCount is still 0.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Sends dp_id, amount, a fixed note, get_way, payment_request_id and request_by.
     */
    public void getDepositRequestInstamojo(String dp_id, String amount, String payment_request_id, String gateway, Context current_context, String REQ_BY) {
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("note", "Deposit Amount");
            paramObject.put("get_way", gateway);
            paramObject.put("payment_request_id", payment_request_id);
            paramObject.put("request_by", REQ_BY);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "payment_request_id: " + payment_request_id);
        Log.d(TAG, "param: " + paramObject);

        // One request with no retry. onFailure is empty, so the stored flag keeps its earlier
        // value on network errors.
        ApiClient.getApiInterface().instamojoDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Instamojo deposit: " + jsonObject);

                    // On a parsed reply, only PAYMENT_SUCCESS_VIEW is written, "true" for text
                    // Code "200" and "false" otherwise; no screen method is called from this
                    // callback.
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");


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


    // instamojo gateway ends here


    public void getFonepaisaTransactionId(final String dp_id, final String amount, final String order_id, final String gateway, Context con, final String REQ_BY) {
        // The status poll sends only order_id; dp_id goes only into the deposit request.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        // Reply handling matches getMaldoTransactionId: Code 200 stops all polling and starts the
        // deposit, and anything else prepares a retry.
        ApiClient.getApiInterface().getFonepaisaTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // getInt reads Code whether it arrives as a number or a numeric string.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");
                        getDepositRequestFonePaisa(dp_id, amount, order_id, gateway, con, REQ_BY);


                    } else {
                        // The retry captures con as well, so the deposit started by a later
                        // successful poll still receives the original screen.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getFonepaisaTransactionId(dp_id, amount, order_id, gateway, con, REQ_BY);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Skipped once any chain on this activity has fired, because pollCount is
                    // shared across gateways.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Sends dp_id, amount, a fixed note, get_way, order_id and request_by, then reports to the
     * screen stored in current_context.
     */
    public void getDepositRequestFonePaisa(String dp_id, String amount, String order_id, String gateway, Context current_context, String REQ_BY) {
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("note", "Deposit Amount");
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);
            paramObject.put("request_by", REQ_BY);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "order_id: " + order_id);

        Log.d(TAG, "param: " + paramObject);

        // One attempt with no retry. A network failure leaves PAYMENT_SUCCESS_VIEW unchanged.
        ApiClient.getApiInterface().fonepaisaDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Fonepaisa deposit: " + jsonObject);

                    // Text comparison, so a missing Code counts as failure and writes "false".
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    ((FonePaisaActivity) MainActivity.this.current_context).statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    // START Innopay

    public void getInnopayLoop(final String dp_id, final String amount, final String order_id, final String gateway, Context con, final String REQ_BY) {
        // The body is {dp_id, order_id}. This poller logs its parameters at error level, unlike
        // the others.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "param: " + param);
        // Same 2000 ms then 3000 ms retry cycle as the other pollers, sharing their handler and
        // pollCount.
        ApiClient.getApiInterface().InnopayUPILoop(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // On Code 200, the handler is cleared before data is read.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");
                        // data must hold status, transaction_id, response_code and
                        // response_message. A missing key throws after the handler was cleared, so
                        // polling stops and no deposit request is sent.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("status");
                        String transaction_id = data.getString("transaction_id");
                        String response_code = data.getString("response_code");
                        String response_message = data.getString("response_message");

                        // Arguments follow the signature's order: status, response_code,
                        // response_message, then transaction_id.
                        innopaydepositRequest(dp_id, amount, order_id, gateway, con, REQ_BY, status, response_code, response_message, transaction_id);


                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                // Retries call this same loop with the original arguments; the
                                // data fields are read again from the newest reply each time.
                                getInnopayLoop(dp_id, amount, order_id, gateway, con, REQ_BY);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Unlike the other deposit methods, it forwards the gateway's own status, code, message and
     * transaction id, and its note is Deposit.
     */
    private void innopaydepositRequest(String dp_id, String amount, String order_id, String gateway, Context current_context, String REQ_BY, String status, String response_code, String response_message, String transaction_id) {

        // Stored for the callback, which reads current_context when the reply arrives rather than
        // using this parameter.
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {

            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("order_id", order_id);
            paramObject.put("transaction_id", transaction_id);
            paramObject.put("response_code", response_code);
            paramObject.put("status", status);
            paramObject.put("response_message", response_message);
            paramObject.put("note", "Deposit");
            paramObject.put("get_way", gateway);
            paramObject.put("request_by", REQ_BY);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "paramObject: " + paramObject);

        // A single attempt. onFailure only logs, so the flag and screen stay as they were.
        ApiClient.getApiInterface().InnopayRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only 2xx replies are parsed here, and the catch takes any Exception rather than
                // only JSONException.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);
                        // getInt and getString throw on a missing Code or message, so such a reply
                        // goes to the catch before the flag is written or statusView() runs.
                        int Code = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        // The decision uses the text form of Code, so numeric and string 200 both
                        // count as success.
                        if (jsonObject.optString("Code").equals("200")) {

                            Log.d(TAG, "Deposit Request Success");

                            SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                            sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                        } else {
                            Log.d(TAG, "Deposit Request Failed");

                            SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                            sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                        }

                        ((InnopayActivity) MainActivity.this.current_context).statusView();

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


    // END Innopay


    public void getRushpayTransactionId(final String dp_id, final String amount, final String order_id, final String gateway, Context con, final String REQ_BY) {
        // The body is {dp_id, order_id}. The reply's data.status is read on success and passed to
        // the deposit.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getRushpayTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse rushpay: " + jsonObject);


                    int code = jsonObject.getInt("Code");
                    // On Code 200 the shared handler is cleared first, so later failures below
                    // still end polling.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");

                        // A missing data or status throws after the clear, so neither polling nor
                        // the deposit continues.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("status");

                        // The gateway status goes first in this call, ahead of dp_id, matching
                        // getDepositRequestRushpay's parameter order.
                        getDepositRequestRushpay(status,dp_id, amount, order_id, gateway, con, REQ_BY);


                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getRushpayTransactionId(dp_id, amount, order_id, gateway, con, REQ_BY);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, the gateway status, get_way, order_id and request_by, with no note.
     */
    public void getDepositRequestRushpay(String status,String dp_id, String amount, String order_id, String gateway, Context current_context, String REQ_BY) {
        // Stored before enqueueing so the callback can find the screen at reply time.
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("status", status);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);
            paramObject.put("request_by", REQ_BY);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "order_id: " + order_id);

        Log.d(TAG, "param: " + paramObject);

        // One attempt with no retry. onFailure is empty.
        ApiClient.getApiInterface().rushpayDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Rushpay deposit: " + jsonObject);

                    // Any Code text other than "200" writes "false" before the screen is updated.
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    ((DeluxpayActivity) MainActivity.this.current_context).statusView();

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
     * Takes the screen as PayfairActivity rather than a Context, so the deposit step needs no
     * cast. req_by is captured so retries pass it along.
     */
    public void getPayfairTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, PayfairActivity payfairActivity, final String req_by) {
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        // The body is {order_id, dp_id}, and the retry cycle is the same 2000 ms then 3000 ms
        // scheme shared with the other pollers.
        ApiClient.getApiInterface().getPayFairTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // No data field is read here; Code 200 alone clears the handler and triggers
                    // the deposit.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestPayFairN(dp_id, amt, order_id, gateway, payfairActivity);


                    } else {
                        // Captures payfairActivity, so each retry and the final deposit report to
                        // the same screen object.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getPayfairTransactionId(dp_id, amt, order_id, gateway, payfairActivity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Posts the first retry only while the shared pollCount is still 0.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id only, with no note or request_by. The screen
     * object is used directly, and current_context is left unchanged.
     */
    private void getDepositRequestPayFairN(String dp_id, String amount, String order_id, String gateway, PayfairActivity payfairActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One attempt with no retry. A network failure leaves the screen and flag untouched.
        ApiClient.getApiInterface().payfairDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // SharedData is built on payfairActivity itself, so this flow does not
                        // depend on current_context.
                        SharedData sharedData1 = new SharedData(payfairActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(payfairActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Runs after the flag is written in either branch. It is skipped when parsing
                    // throws.
                    payfairActivity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    //START VADER PAY

    public void getVaderPayTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, VaderPayActivity vaderPayActivity, final String req_by) {
        // The body is {order_id, dp_id}, polled on the same cycle as getPayfairTransactionId.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getVaderTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // Code 200 alone stops every pending poll on the shared handler and starts the
                    // deposit; the reply's data is not read.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestVaderN(dp_id, amt, order_id, gateway, vaderPayActivity);


                    } else {
                        // Rebuilt on each non-200 reply, but only the one built while pollCount is
                        // 0 is posted.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getVaderPayTransactionId(dp_id, amt, order_id, gateway, vaderPayActivity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Same start rule: the first post is 2000 ms out, after which the chain
                    // reposts itself every 3000 ms.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id. The result goes to vaderPayActivity directly,
     * without current_context.
     */
    private void getDepositRequestVaderN(String dp_id, String amount, String order_id, String gateway, VaderPayActivity vaderPayActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A single request. onFailure is empty, so nothing is written on a transport error.
        ApiClient.getApiInterface().vaderDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // The flag is stored through a SharedData built on the Vader screen before
                        // that screen's statusView() is called.
                        SharedData sharedData1 = new SharedData(vaderPayActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(vaderPayActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Reached only when the body parsed as JSON; a JSONException skips it.
                    vaderPayActivity.statusView();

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
     * This poller takes no req_by, so retries carry only dp_id, amt, order_id, gateway and the
     * screen.
     */
    public void getPayConnectTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, PayConnectActivity payConnectActivity) {
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getPayConnectTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse rushpay: " + jsonObject);


                    int code = jsonObject.getInt("Code");
                    // On Code 200 the shared handler is cleared, ending any chain on this
                    // activity, and data.status is then required.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");

                        // A missing data or status throws after the clear, so polling stops
                        // without a deposit request.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("status");

                        getDepositRequestpayc(status,dp_id, amt, order_id, gateway, payConnectActivity);


                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                // Retries reuse the same PayConnectActivity instance captured at
                                // the first call.
                                getPayConnectTransactionId(dp_id, amt, order_id, gateway, payConnectActivity);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Posted 2000 ms out only while pollCount is 0; later non-200 replies leave
                    // the running chain alone.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * The body carries dp_id, amount, the gateway status, get_way and order_id. The result goes to
     * the activity passed in.
     */
    private void getDepositRequestpayc(String status,String dp_id, String amount, String order_id, String gateway, PayConnectActivity payConnectActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("status", status);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One attempt with no retry. onFailure does nothing.
        ApiClient.getApiInterface().payconnectRe(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    // Text comparison of Code: "200" writes "true", and anything else, including a
                    // missing Code, writes "false".
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(payConnectActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(payConnectActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Runs on the screen passed in, after the flag is stored; it is skipped if
                    // parsing throws.
                    payConnectActivity.statusView();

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
     * The body is {dp_id, order_id}. The reply's data.status is forwarded on success.
     */
    public void getUBTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, UBConnectPayActivity ubConnectPayActivity, final String req_by) {
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getUBTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse rushpay: " + jsonObject);


                    int code = jsonObject.getInt("Code");
                    // Code 200 clears the shared handler before data is read, so a malformed data
                    // block still ends polling.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");

                        // data.status is required here; if it is absent, a JSONException is thrown
                        // and no deposit is sent.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("status");

                        getDepositRequestUB(status,dp_id, amt, order_id, gateway, ubConnectPayActivity, req_by);


                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                // Each retry re-enters with the captured arguments, including
                                // req_by and the UBConnectPayActivity screen.
                                getUBTransactionId(dp_id, amt, order_id, gateway, ubConnectPayActivity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Only the first chain on this activity is started here, because pollCount is
                    // never reset in the shown code.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * The body carries dp_id, amount, the gateway status, get_way and order_id. The result goes to
     * the activity passed in.
     */
    private void getDepositRequestUB(String status,String dp_id, String amount, String order_id, String gateway, UBConnectPayActivity ubConnectPayActivity, String REQ_BY) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("status", status);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One attempt with no retry, handled like the other deposit replies.
        ApiClient.getApiInterface().ubConnectRE(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // The SharedData is built on the UB screen itself, so current_context
                        // plays no part here.
                        SharedData sharedData1 = new SharedData(ubConnectPayActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(ubConnectPayActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Called after the flag is written in either branch.
                    ubConnectPayActivity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    // START World PAY
    public void getWorldsPayTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, WorldPayActivity worldPayActivity, final String req_by) {
        // The body is {order_id, dp_id}, polled on the shared 2000 ms then 3000 ms cycle.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getWorldTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // Code 200 alone is enough: the handler is cleared and the deposit starts
                    // without reading data.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestWorldN(dp_id, amt, order_id, gateway, worldPayActivity);


                    } else {
                        // Captures worldPayActivity, so the eventual deposit reports to the screen
                        // that started polling.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getWorldsPayTransactionId(dp_id, amt, order_id, gateway, worldPayActivity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Skipped once pollCount is above 0, which can be set by any gateway's chain
                    // on this activity.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id. The reply is routed to worldPayActivity directly.
     */
    private void getDepositRequestWorldN(String dp_id, String amount, String order_id, String gateway, WorldPayActivity worldPayActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A single request. onFailure is empty.
        ApiClient.getApiInterface().worldDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "WorldPay deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // The flag is stored on the World screen's SharedData, before statusView()
                        // runs.
                        SharedData sharedData1 = new SharedData(worldPayActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(worldPayActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Reached only when the reply parsed; otherwise only the stack trace is
                    // printed.
                    worldPayActivity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    //END WORLD PAY


    // START PAYFAIR UPI

    public void getPayfairUPITransactionId(final String dp_id, final String amt, final String order_id, final String gateway, PayFairUPIActivity payFairUPIActivity, final String req_by) {
        // The body is {order_id, dp_id}. The structure matches getPayfairTransactionId, but the
        // request goes to a separate endpoint method.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getPayFairUPITransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // Code 200 clears every pending poll on the shared handler and starts the UPI
                    // deposit.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestPayFairUPIN(dp_id, amt, order_id, gateway, payFairUPIActivity);


                    } else {
                        // Rebuilt on each non-200 reply with the same captured arguments.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getPayfairUPITransactionId(dp_id, amt, order_id, gateway, payFairUPIActivity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // The first retry waits 2000 ms, and only while pollCount is 0.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id, with no note or request_by.
     */
    private void getDepositRequestPayFairUPIN(String dp_id, String amount, String order_id, String gateway, PayFairUPIActivity payFairUPIActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One attempt with no retry. A network failure leaves the flag as it was.
        ApiClient.getApiInterface().payfairUPIDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // SharedData is built on payFairUPIActivity, so current_context is not
                        // read or changed.
                        SharedData sharedData1 = new SharedData(payFairUPIActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(payFairUPIActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Runs after the flag is written; a JSONException skips it.
                    payFairUPIActivity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    // END PAYFAIR UPI


    //START 5pg
    public void getFiveTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, PayFivePGActivity payFivePGActivity) {
        // The body is {order_id, dp_id}. No req_by is taken, so retries pass only these values,
        // the amount, the gateway and the screen.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getPayFiveUPITransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // Code 200 alone clears the shared handler and triggers the deposit.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestPayFiveUPIN(dp_id, amt, order_id, gateway, payFivePGActivity);


                    } else {
                        // Retries capture payFivePGActivity, so results reach the screen that
                        // started polling.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getFiveTransactionId(dp_id, amt, order_id, gateway, payFivePGActivity);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Started only while pollCount is 0; the first post is 2000 ms out, then every
                    // 3000 ms.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id. The result goes to payFivePGActivity directly.
     */
    private void getDepositRequestPayFiveUPIN(String dp_id, String amount, String order_id, String gateway, PayFivePGActivity payFivePGActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One attempt. onFailure is empty, so transport errors change nothing.
        ApiClient.getApiInterface().payfiveUPIDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // The flag is stored on the Five screen's SharedData before its
                        // statusView() runs.
                        SharedData sharedData1 = new SharedData(payFivePGActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(payFivePGActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Skipped when the body fails to parse as JSON.
                    payFivePGActivity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    // END 5PG

    // START HPG PG

    public void getHTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, PayHPGActivity payHPGActivity) {
        // The body is {order_id, dp_id}, polled on the shared cycle without req_by.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getHTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // Any Code 200 ends all polling on this activity's handler and starts the
                    // deposit.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestPayHUPIN(dp_id, amt, order_id, gateway, payHPGActivity);


                    } else {
                        // Each retry re-runs getHTransactionId with the captured values and the
                        // same screen.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getHTransactionId(dp_id, amt, order_id, gateway, payHPGActivity);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Posted 2000 ms out only while the shared pollCount is still 0.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id. The reply is reported to payHPGActivity.
     */
    private void getDepositRequestPayHUPIN(String dp_id, String amount, String order_id, String gateway, PayHPGActivity payHPGActivity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One attempt with no retry.
        ApiClient.getApiInterface().payHUPIDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Payfair deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // SharedData is built on the H screen itself; current_context is not
                        // involved.
                        SharedData sharedData1 = new SharedData(payHPGActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(payHPGActivity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Called after the flag is set in either branch.
                    payHPGActivity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    // END HPG PG

    //START 365 PAY

    public void getPay365TransactionId(final String dp_id, final String amt, final String order_id, final String gateway, Pay365Activity pay365Activity) {
        // The body is {order_id, dp_id}, polled on the shared 2000 ms then 3000 ms cycle without
        // req_by.
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order_id);
            param.put("dp_id", dp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().get365TransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse fonepaisa: " + jsonObject);

                    int code = jsonObject.getInt("Code");
                    // Code 200 alone clears the shared handler and starts the deposit.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        getDepositRequestPay365(dp_id, amt, order_id, gateway, pay365Activity);


                    } else {
                        // Captures pay365Activity, so each retry and the deposit use the same
                        // screen object.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getPay365TransactionId(dp_id, amt, order_id, gateway, pay365Activity);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Skipped once any chain on this activity has fired.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * Body: dp_id, amount, get_way and order_id. The result goes to pay365Activity directly.
     */
    private void getDepositRequestPay365(String dp_id, String amount, String order_id, String gateway, Pay365Activity pay365Activity) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A single request. onFailure does nothing.
        ApiClient.getApiInterface().pay365DepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Pay365 deposit: " + jsonObject);

                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        // The flag is stored on the 365 screen's SharedData before statusView() is
                        // called.
                        SharedData sharedData1 = new SharedData(pay365Activity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(pay365Activity);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    // Runs only when the reply body parsed as JSON.
                    pay365Activity.statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    // END 365 PAY

    // START Notion Pay
    public void getNotionPayTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, NotionPayActivity activity, final String req_by) {
        // The body is {dp_id, order_id}, polled on the same shared cycle as the other gateways.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getNotionPayTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse rushpay: " + jsonObject);


                    int code = jsonObject.getInt("Code");
                    // Code 200 clears the shared handler and goes on to the deposit without
                    // reading data.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");

                        String status = "status";

                        getDepositRequestNotionPay(status, dp_id, amt, order_id, gateway, activity, req_by);


                    } else {
                        // Retries capture the NotionPayActivity screen and req_by along with the
                        // order values.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getNotionPayTransactionId(dp_id, amt, order_id, gateway, activity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // The first post is 2000 ms out and happens only while pollCount is 0.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * The body holds only dp_id, amount, get_way and order_id.
     */
    private void getDepositRequestNotionPay(String status, String dp_id, String amount, String order_id, String gateway, NotionPayActivity
            current_context, String REQ_BY) {
        // The screen is stored in current_context and read back with a cast in the callback.
        // Another Context-taking deposit call that changes the field before this reply arrives
        // changes where the result goes.
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "order_id: " + order_id);
        Log.d(TAG, "param: " + paramObject);

        // One attempt with no retry. onFailure is empty.
        ApiClient.getApiInterface().notionDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Ospay deposit: " + jsonObject);

                    // Text comparison of Code: "200" writes "true", and anything else writes
                    // "false".
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    ((NotionPayActivity) MainActivity.this.current_context).statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    //START OS PAY
    public void getOsPayTransactionId(final String dp_id, final String amt, final String order_id, final String gateway, OsPayActivity activity, final String req_by) {
        // The body is {dp_id, order_id}, polled on the shared 2000 ms then 3000 ms cycle.
        JSONObject param = new JSONObject();
        try {
            param.put("dp_id", dp_id);
            param.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "param: " + param);
        ApiClient.getApiInterface().getOsPayTransactionId(param.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "onResponse rushpay: " + jsonObject);


                    int code = jsonObject.getInt("Code");
                    // Code 200 clears every pending poll on the shared handler and starts the
                    // deposit.
                    if (code == 200) {
                        handler.removeCallbacksAndMessages(null);
                        Log.d(TAG, "handler stop");

                        String status = "status";

                        getDepositRequestOsPay(status, dp_id, amt, order_id, gateway, activity, req_by);


                    } else {
                        // Rebuilt on each non-200 reply, capturing the OsPayActivity screen and
                        // req_by.
                        runnable = new Runnable() {
                            @Override
                            public void run() {

                                getOsPayTransactionId(dp_id, amt, order_id, gateway, activity, req_by);


                                Log.d(TAG, "********************************************************************** count: " + pollCount++);
                                handler.postDelayed(this, 3000);

                            }
                        };
                    }
                    // Posted only while pollCount is still 0; after that the running chain reposts
                    // itself.
                    if (pollCount == 0) {
                        handler.postDelayed(runnable, 2000);
                        Log.d(TAG, "handler start");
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
     * The body holds only dp_id, amount, get_way and order_id, and the result is reported to the
     * screen stored in current_context.
     */
    private void getDepositRequestOsPay(String status, String dp_id, String amount, String order_id, String gateway, OsPayActivity
            current_context, String REQ_BY) {
        // Set before enqueueing because the callback reads current_context, not this parameter,
        // when the reply arrives.
        this.current_context = current_context;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", dp_id);
            paramObject.put("amount", amount);
            paramObject.put("get_way", gateway);
            paramObject.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "dp_id: " + dp_id);
        Log.d(TAG, "amount: " + amount);
        Log.d(TAG, "order_id: " + order_id);
        Log.d(TAG, "param: " + paramObject);

        // One attempt with no retry. A transport failure reaches the empty onFailure.
        ApiClient.getApiInterface().ospayDepositRequest(paramObject.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d(TAG, "Ospay deposit: " + jsonObject);

                    // A missing or non-"200" Code writes "false"; the cast and statusView() that
                    // follow run in either case.
                    if (jsonObject.optString("Code").equals("200")) {

                        Log.d(TAG, "Deposit Request Success");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "true");

                    } else {
                        Log.d(TAG, "Deposit Request Failed");

                        SharedData sharedData1 = new SharedData(MainActivity.this.current_context);

                        sharedData1.setStr("PAYMENT_SUCCESS_VIEW", "false");

                    }

                    ((OsPayActivity) MainActivity.this.current_context).statusView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

}
