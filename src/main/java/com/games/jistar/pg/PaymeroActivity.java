/*
 * Shows a backend-served deposit page in a WebView, passing the amount and stored dp_id as query
 * parameters. onCreate builds the URL, shows the loader and calls webViewInit, whose client keeps
 * navigation inside the view and hides the loader when each page finishes; back asks before
 * leaving.
 */
package com.games.jistar.pg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.games.jistar.R;
import com.games.jistar.utils.LoaderDialog;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PaymeroActivity extends AppCompatActivity {

    WebView webView;
    String amount="";
    LoaderDialog loader;
    SharedData sharedData;

    private static final String TAG = "PaymeroActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymero);

        sharedData = new SharedData(PaymeroActivity.this);
        loader = new LoaderDialog(PaymeroActivity.this);

        webView = findViewById(R.id.webView);
        // Appends two zeros to the raw string, so a whole number is scaled by 100, e.g. "250"
        // becomes "25000"; a missing extra becomes "null00" through string concatenation.
        amount = getIntent().getStringExtra("AMOUNT") + "00";

        final String id = SharedData.getStr("DP_ID");
        String urlWithAmt = ApiClient.base_url + "api/showsubmitform?amount=" + amount + "&dp_id=" + id;

        // Shown before loading and hidden by onPageFinished in webViewInit.
        loader.showDialog();
        webViewInit(urlWithAmt);

    }

    private void webViewInit(String url) {
        // Enabled before the first load so scripts on the first page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every followed link inside this
                // view instead of handing it to another app.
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
        });

        webView.loadUrl(url);
    }

    /**
     * Back asks for confirmation; only the positive button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {
        new MaterialAlertDialogBuilder(this)
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_16)
                .setTitle(getString(R.string.exit_app))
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


}
