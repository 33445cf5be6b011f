/*
 * Gates account actions behind a 4-digit PIN: the TYPE extra picks checking a PIN, setting a new
 * one or changing it, and the ACTIVITY extra names the calling screen and decides where control
 * goes next. Typed digits flow from the OtpView watcher into clickSubmit, which either calls
 * verifyPIN or collects a PIN twice before setNewPin or changePin sends it. A verified PIN, or a
 * confirmed device credential from the system lock screen, leads to nextActivity, which starts the
 * next screen, may request an OTP through sendOTP, and returns RESULT_OK. The mutable fields type,
 * activity, otp1 and isConfirmPin carry this state between the watcher, the click handlers and the
 * asynchronous Retrofit callbacks.
 */
package com.games.jistar;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.games.jistar.auth.ForgotPasswordActivity;
import com.games.jistar.myaccount.MyProfileActivity;
import com.games.jistar.receiver.AppSignatureHelper;
import com.games.jistar.transaction.BankInfoActivity;
import com.games.jistar.transaction.WithdrawActivity;
import com.games.jistar.utils.MyAlertDialog;
import com.games.jistar.utils.SafeClick;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mukesh.OtpView;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasscodeActivity extends BaseActivity {

    SharedData sharedData;
    /**
     * Request code for the device-credential screen; onActivityResult reacts only to this code
     * when it comes back with RESULT_OK.
     */
    private static final int INTENT_AUTHENTICATE = 0;
    MaterialButton btnSubmit;
    OtpView otp_view;
    TextView lblError, lblName, lblNewText, lblTitle;
    Animation anim_error;


    LinearLayout layoutForget, layoutFingerprint;


    private static final String TAG = "PasscodeActivity2";

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Copied from the TYPE and ACTIVITY extras in onCreate and compared with equals throughout, so
     * both extras must be present. type can later change from pin_change to set_new once the old
     * PIN is verified.
     */
    private String type = "", activity = "";
    ImageView imgPinVisibility;
    /**
     * isVisible starts false, so the first tap on the visibility icon reveals the digits;
     * isConfirmPin marks that the first of two new-PIN entries is already stored in otp1.
     */
    boolean isVisible, isConfirmPin;

    /**
     * otp1 holds the first new-PIN entry until a confirmation entry matches it.
     */
    String otp1 = "", otp2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        sharedData = new SharedData(this);


        type = getIntent().getStringExtra("TYPE");
        activity = getIntent().getStringExtra("ACTIVITY");


        System.out.println("activityc" + activity);


        layoutFingerprint = findViewById(R.id.layoutFingerprint);
        layoutFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBiometricPrompt();
            }
        });
        // With PHONE_LOCK set, the device's own lock screen replaces the fingerprint option and is
        // launched at once, except when changing the PIN, where the existing PIN must be typed.
        // The launch only queues another activity; its result arrives later in onActivityResult,
        // after this method has finished wiring the views below.
        if (sharedData.getStr("PHONE_LOCK").equals("true")) {
            layoutFingerprint.setVisibility(View.GONE);
            if (!type.equals("pin_change"))
                useMobileCredential();
        } else {
            layoutFingerprint.setVisibility(View.VISIBLE);
        }

        btnSubmit = findViewById(R.id.btnSubmit);
        otp_view = findViewById(R.id.otp_view);
        lblName = findViewById(R.id.lblName);
        lblTitle = findViewById(R.id.lblTitle);
        lblError = findViewById(R.id.lblError);
        layoutForget = findViewById(R.id.layoutForget);
        lblNewText = findViewById(R.id.lblNewText);
        imgPinVisibility = findViewById(R.id.imgPinVisibility);
        otp_view.requestFocus();
        anim_error = AnimationUtils.loadAnimation(this, R.anim.shake);


        // Only the subtitle depends on ACTIVITY here; an ACTIVITY value not listed keeps the
        // layout's default text, and "withdraw" and "withdraw_with" share one message.
        if (type.equals("check")) {
            lblName.setText(getString(R.string.welcome_back) + ", " + sharedData.getStr("NAME"));
            lblTitle.setText(R.string.enter_4_digit_pin);
            if (activity.equals("splash")) {
                lblNewText.setText(R.string.pin_check_msg);
            } else if (activity.equals("bank") || activity.equals("BankUpdate") || activity.equals("kyc")) {
                lblNewText.setText(R.string.pin_update_bank_msg);
            } else if (activity.equals("my_profile")) {
                lblNewText.setText(R.string.pin_update_profile_msg);
            } else if (activity.equals("withdraw")) {
                lblNewText.setText(R.string.pin_withdraw_msg);
            } else if (activity.equals("withdraw_with")) {
                lblNewText.setText(R.string.pin_withdraw_msg);
            }


        } else if (type.equals("set_new")) {
            newPIN(activity);
        } else if (type.equals("pin_change")) {
            lblTitle.setVisibility(View.VISIBLE);
            lblName.setText(getString(R.string.welcome_back) + ", " + sharedData.getStr("NAME"));
            lblTitle.setText(R.string.enter_existing_pin);
            lblNewText.setText(R.string.pin_change_msg);
        }

        otp_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any input clears the previous error. Clearing the field with setText(null) also
                // fires this, but the empty check leaves in place the error that clickSubmit sets
                // right after clearing.
                if (!otp_view.getText().toString().isEmpty()) {
                    lblError.setText(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a PIN is submitted once its 4 digits are in
                if (s.length() == 4) {
                    // clickSubmit clears the field on a mismatch or a server rejection, which
                    // comes back through this watcher with length 0 and so does not submit again.
                    clickSubmit();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SafeClick.clickWithinASecond()) {
                    return;
                }

            }
        });


    }


    /**
     * Builds a fresh BiometricPrompt on each tap, with callbacks delivered on the main thread
     * through the main executor. Success and failure each show a toast; errors, including a tap on
     * the negative button, go to onAuthenticationError, which only defers to the superclass.
     */
    private void showBiometricPrompt() {


        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(PasscodeActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }
        });
        // The biometric library requires negative button text when device credentials are not
        // allowed as a fallback; build throws without it.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Jito India Stars")
                .setSubtitle("Unlock using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build();

        biometricPrompt.authenticate(promptInfo);


    }


    /**
     * Asks the system lock screen for the device PIN, pattern or password. Below API 21, or when
     * the device has no secure lock, nothing is launched and the user stays on typed PIN entry. A
     * confirmed credential reaches nextActivity through onActivityResult.
     */
    private void useMobileCredential() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (mKeyguardManager.isKeyguardSecure()) {
                // Show the confirm credentials screen to authenticate the user with
                // PIN / Pattern / Password
                Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.fingerprint_title), getString(R.string.fingerprint_desc));
                startActivityForResult(intent, INTENT_AUTHENTICATE);

            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed device check returns another result code and leaves this screen in
        // place for typed entry.
        if (requestCode == INTENT_AUTHENTICATE && resultCode == RESULT_OK) {
            nextActivity();
        }

    }

    /**
     * Toggles masking: a null masking character shows the digits, "*" hides them, and the icon
     * swaps to show the opposite state.
     */
    public void clickVisible(View view) {
        if (isVisible) {
            isVisible = false;
            otp_view.setMaskingChar("*");
            imgPinVisibility.setImageResource(R.drawable.ic_pin_visibility);
        } else {
            isVisible = true;
            otp_view.setMaskingChar(null);
            imgPinVisibility.setImageResource(R.drawable.ic_pin_invisibility);
        }
    }

    /**
     * Switches the screen into new-PIN entry and hides the forgot-PIN link. "account" is the only
     * ACTIVITY value that gets the welcome-back greeting; every other caller gets the plain
     * welcome.
     */
    private void newPIN(String activityName) {
        lblTitle.setVisibility(View.VISIBLE);
        layoutForget.setVisibility(View.GONE);
        lblTitle.setText(R.string.new_pin_msg);
        lblNewText.setText(R.string.new_pin_desc);
        if (activityName.equals("account")) {
            lblName.setText(getString(R.string.welcome_back) + ", " + sharedData.getStr("NAME"));
        } else {
            lblName.setText(getString(R.string.welcome) + ", " + sharedData.getStr("NAME"));
        }
    }

    /**
     * Dispatches a full PIN by type: check and pin_change go to the server, set_new collects two
     * entries. With no connection only the no-internet dialog shows and the digits stay in the
     * field.
     */
    public void clickSubmit() {
        // Only exactly 4 digits go further; any other length just shows the PIN error and shakes
        // it.
        if (otp_view.getText().length() != 4) {
            lblError.setText(R.string.error_enter_pin);
            lblError.startAnimation(anim_error);
        } else if (ApiClient.isConnected(this)) {
            if (type.equals("check")) {
                verifyPIN(otp_view.getText().toString());
            } else if (type.equals("set_new")) {
                // Worked example: typing 1234 stores otp1 and asks for confirmation; 1243 then
                // mismatches and clears the field, and since isConfirmPin stays true, typing 1234
                // again matches and is sent. ACTIVITY picks the request: "otp" creates the PIN,
                // "account" changes it, and any other value sends nothing.
                if (isConfirmPin) {
                    if (otp_view.getText().toString().equals(otp1)) {
                        if (activity.equals("otp")) {
                            setNewPin(otp1);
                        } else if (activity.equals("account")) {
                            changePin(otp1);
                        }
                    } else {
                        otp_view.setText(null);
                        lblError.setText(R.string.error_pin_mismatch);
                        lblError.startAnimation(anim_error);
                    }
                } else {
                    otp1 = otp_view.getText().toString();
                    otp_view.setText(null);
                    lblTitle.setText(R.string.confirm_pin_msg);
                    isConfirmPin = true;
                }
            } else if (type.equals("pin_change")) {
                // For pin_change the old PIN is verified first; verifyPIN then switches type to
                // set_new when ACTIVITY is "account", so the next two entries become the new PIN.
                verifyPIN(otp_view.getText().toString());
            }
        } else {
            MyAlertDialog.noInternetDialog(PasscodeActivity.this);

        }

    }


    /**
     * Posts dp_id, the app name and the PIN as a JSON string. A Code of 200 either moves an
     * "account" caller on to choosing a new PIN on this same screen or leaves through
     * nextActivity; any other Code clears the field and shows the server's message beneath it.
     */
    private void verifyPIN(String pin) {

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", sharedData.getStr("DP_ID"));
            paramObject.put("app", getString(R.string.app_name));
            paramObject.put("pin", pin);

        } catch (JSONException e) {
            // A JSONException here is only printed; the request still goes out with whatever
            // fields were already put.
            e.printStackTrace();
        }

        Call<String> call = ApiClient.getApiInterface().VerifyPin(paramObject.toString());


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());

                        int statusCode = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        // Success is the "Code" field inside the JSON body, not the HTTP status. A
                        // non-2xx response shows nothing to the user.
                        if (statusCode == 200) {
                            if (activity.equals("account")) {
                                otp_view.setText(null);
                                // isConfirmPin is still false on this path, so the next 4-digit
                                // entry is stored as otp1 rather than compared.
                                type = "set_new";
                                newPIN(activity);
                            } else {
                                nextActivity();
                            }
                        } else {
                            // The field is cleared before the server message is shown.
                            otp_view.setText(null);
                            lblError.setText(message);
                            lblError.startAnimation(anim_error);
                        }


                    } catch (Exception e) {
                        // Malformed JSON or a missing Code or message field lands here and shows a
                        // generic failure dialog.
                        e.printStackTrace();
                        MyAlertDialog.showErrorDialog(PasscodeActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
                    }
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures show the same generic dialog, and the typed PIN stays in the
                // field.
                Log.e(TAG, "onFailure: " + t.getMessage());
                MyAlertDialog.showErrorDialog(PasscodeActivity.this, getString(R.string.dialog_alert), getString(R.string.request_failed));
            }
        });
    }


    /**
     * These are separate ifs, not an else-if chain, so one ACTIVITY value can start an activity
     * and also reach the final if. Every value other than "LoginOtp" and "splash" ends there:
     * RESULT_OK is returned to the caller and this screen finishes.
     */
    private void nextActivity() {
        if (activity.equals("splash")) {
            Intent intent = new Intent(PasscodeActivity.this, MainActivity.class);
            intent.putExtra("TYPE", "check");
            intent.putExtra("ACTIVITY", "splash");
            startActivity(intent);
            finish();
        }
        if (activity.equals("LoginOtp")) {
            Intent intent = new Intent(PasscodeActivity.this, MainActivity.class);
            intent.putExtra("MOBILE", sharedData.getStr("MOBILE"));
            intent.putExtra("ACTIVITY", "LoginOtp");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } if (activity.equals("my_profile")) {
            startActivity(new Intent(PasscodeActivity.this, MyProfileActivity.class));
            finish();
        } if (activity.equals("withdraw")) {
            startActivity(new Intent(PasscodeActivity.this, WithdrawActivity.class));
            finish();
        } if (activity.equals("withdraw_with")) {
            // The OTP request is asynchronous: this method goes on to the last if and finishes the
            // screen before sendOTP's response arrives, and that response then starts the next
            // screen.
            sendOTP("Withdraw");
        } if (activity.equals("BankUpdate") || activity.equals("bank") || activity.equals("kyc")) {
            sendOTP("BankUpdate");
        }
        // "splash" and "LoginOtp" have already started MainActivity above and need no OTP.
        if (!activity.equals("LoginOtp") && !activity.equals("splash")) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    }


    /**
     * Requests an OTP of the given type for this account and device. On Code 200 it opens
     * WithdrawActivity or BankInfoActivity for the matching ACTIVITY, passing the stored mobile
     * number; the bank, kyc and BankUpdate callers all reach BankInfoActivity as "BankUpdate".
     */
    private void sendOTP(String otpType) {

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        // getAppSignatures must return at least one entry or get(0) throws; the first hash is sent
        // as sms_token.
        String strHash = appSignatureHelper.getAppSignatures().get(0);

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", sharedData.getStr("DP_ID"));
            // ANDROID_ID identifies this device to the server alongside dp_id.
            paramObject.put("deviceId", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            paramObject.put("sms_token", strHash);
            paramObject.put("otp_type", otpType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "paramObject: " + paramObject);

        Call<String> call = ApiClient.getApiInterface().SendOTPWithdraw(paramObject.toString());


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);

                        int statusCode = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (statusCode == 200) {
                            if (activity.equals("withdraw_with")) {
                                Intent intent = new Intent(PasscodeActivity.this, WithdrawActivity.class);
                                intent.putExtra("MOBILE", sharedData.getStr("MOBILE"));
                                intent.putExtra("ACTIVITY", "withdraw_with");
                                startActivity(intent);
                            } else if (activity.equals("BankUpdate") || activity.equals("bank") || activity.equals("kyc")) {
                                Intent intent = new Intent(PasscodeActivity.this, BankInfoActivity.class);
                                intent.putExtra("MOBILE", sharedData.getStr("MOBILE"));
                                intent.putExtra("ACTIVITY", "BankUpdate");
                                startActivity(intent);
                            } else if (activity.equals("LoginOtp")) {
                                Intent intent = new Intent(PasscodeActivity.this, MainActivity.class);
                                intent.putExtra("MOBILE", sharedData.getStr("MOBILE"));
                                intent.putExtra("ACTIVITY", "LoginOtp");
                                startActivity(intent);
                            }

                        } else {
                            // A rejected request shows the server's message in a dialog rather
                            // than a toast.
                            MyAlertDialog.showErrorDialog(PasscodeActivity.this,
                                    getString(R.string.dialog_alert), message);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // this screen may have finished already: a toast outlives it
                        Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Creates the first PIN for this account and device once the two entries match. Transport
     * failures and parse errors are only logged, leaving the confirmed PIN in the field and the
     * screen unchanged.
     */
    private void setNewPin(String pin) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", sharedData.getStr("DP_ID"));
            paramObject.put("deviceId", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            paramObject.put("app", getString(R.string.app_name));
            paramObject.put("pin", pin);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<String> call = ApiClient.getApiInterface().CreatePasscode(paramObject.toString());


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);

                        int statusCode = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        // finishAffinity clears the whole task, so Back cannot return to PIN setup
                        // once the server accepts the new PIN. A non-200 Code shows the server's message.
                        if (statusCode == 200) {
                            Intent intent = new Intent(PasscodeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            MyAlertDialog.showErrorDialog(PasscodeActivity.this, getString(R.string.dialog_alert), message);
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
    }


    /**
     * Sends the confirmed new PIN for an "account" caller whose old PIN verifyPIN already
     * accepted. Success opens a dialog with a fixed message instead of starting another screen;
     * transport failures and parse errors are only logged.
     */
    private void changePin(String newPin) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("dp_id", sharedData.getStr("DP_ID"));
            paramObject.put("app", getString(R.string.app_name));
            paramObject.put("new_pin", newPin);
            paramObject.put("deviceId", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<String> call = ApiClient.getApiInterface().ChangePin(paramObject.toString());


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "onResponse: " + jsonObject);

                        int statusCode = jsonObject.getInt("Code");
                        String message = jsonObject.getString("message");
                        if (statusCode == 200) {
                            MyAlertDialog.showSuccessDialog(PasscodeActivity.this,
                                    getString(R.string.dialog_success), getString(R.string.success_pin_change_msg), true);
                        } else {
                            MyAlertDialog.showErrorDialog(PasscodeActivity.this,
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
            }
        });
    }


    /**
     * Opens password recovery in PIN mode; this screen is not finished, so Back returns here.
     */
    public void clickforgetPIN(View view) {
        Intent intent = new Intent(PasscodeActivity.this, ForgotPasswordActivity.class);
        intent.putExtra("Forget_type", "pin");
        startActivity(intent);
    }

    /**
     * Asks for confirmation before logging out. Yes wipes all stored data, deletes the Firebase
     * installation and its messaging token, and restarts at WelcomeActivity with the task cleared;
     * No only dismisses the dialog.
     */
    public void clickLogout(View view) {
        new MaterialAlertDialogBuilder(this)
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_16)
                .setTitle(R.string.log_out)
                .setMessage(R.string.logout_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        sharedData.clearAllData();
                        FirebaseInstallations.getInstance().delete();
                        FirebaseMessaging.getInstance().deleteToken();
                        Intent intent = new Intent(PasscodeActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        finishAffinity();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

}
