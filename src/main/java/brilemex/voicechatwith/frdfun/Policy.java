/*
 * Shows the privacy policy bundled in the app's assets in a full-screen WebView with JavaScript
 * enabled, behind a progress dialog. The WebViewClient keeps link navigation inside the WebView,
 * dismisses the dialog when a page finishes, and reports load errors in one reused alert. The back
 * arrow and the back key both finish the activity.
 */
package brilemex.voicechatwith.frdfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class Policy extends Activity {
    private static final String TAG = "Main";
    ImageView backarrow;
    private ProgressDialog progressBar;
    private WebView webview;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.policy);

        webview = findViewById(R.id.webview);
        backarrow = findViewById(R.id.backarrow);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });



        webview.getSettings().setJavaScriptEnabled(true);

        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Created once and reused for every error, so repeated errors show the same dialog with
        // the latest message.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Dismissed only from onPageFinished.
        progressBar = ProgressDialog.show(Policy.this, "Please Wait...", "Loading...");

        webview.setWebViewClient(new WebViewClient() {
            // Loads every clicked link in this WebView and returns true, so the system does not
            // pass the link to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                // The isShowing check lets later page finishes run without dismissing the dialog
                // again.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            // The OK button's empty listener still closes the dialog, because alert buttons
            // dismiss it by default.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);


                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.show();
            }
        });
        webview.loadUrl( "file:///android_asset/photofunways.html");

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
