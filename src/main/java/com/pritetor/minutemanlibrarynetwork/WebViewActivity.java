/*
 * Opens the curbside web service signed in as a chosen patron account. The account arrives as JSON
 * in the "CHOSENACCOUNT" extra and is parsed with Gson. Its barcode and password, a logMethod
 * extra and an organization code are POSTed as a form to the service page. The WebViewClient shows
 * one progress dialog as each page starts, dismisses it when the page finishes, and reports load
 * errors as toasts; the back key walks the page history before leaving.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.google.gson.Gson;

import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends CTBaseActivity {

    WebView webView;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_webview);
        stub.inflate();
        screenName = "Curbside";
        super.onCreate(savedInstanceState);
        // The dialog is created already showing, and onPageStarted shows it again for each later
        // page, so one instance serves the whole session.
        pd = ProgressDialog.show(this, "Loading Curbside", "", true);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // The toast shows only the error description, not the failing URL.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this.getBaseContext(), description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            public void onPageStarted(WebView view, String url, Bitmap icon) {
                pd.show();
            }

            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
            }

        });

        // logMethod defaults to "0" when the extra is absent, but the intent must carry some
        // extras or getExtras returns null here.
        String logMethod = getIntent().getExtras().getString("logMethod", "0");
        Gson gson = new Gson();
        CTPatronAccount chosenAccount = gson.fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        // Uri.encode percent-encodes the barcode and password, so characters such as & or = in
        // them cannot split the form fields; logMethod is inserted unencoded.
        String postData = "barcode=" + Uri.encode(chosenAccount.barcode) + "&password=" + Uri.encode(chosenAccount.password) + "&logMethod=" + logMethod + "&orgCode=YOUR_ORG_CODE";
        webView.postUrl("https://curbside.example/?code=YOUR_ORG_CODE&mobile=1", EncodingUtils.getBytes(postData, "UTF-8"));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and finishes only when there is no earlier
        // page; in both cases the key is consumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
