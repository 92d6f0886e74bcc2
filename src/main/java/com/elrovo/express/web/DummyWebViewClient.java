/*
 * Routes link loads in a WebView and, when enabled, shows a progress dialog from page start until
 * page finish. The flag set by showLoadingDialog decides in each page callback whether the dialog
 * is managed here or the default client behaviour runs. shouldOverrideUrlLoading asks
 * isHandledBySelf whether to keep a URL in this WebView or hand it to another activity.
 */
package com.elrovo.express.web;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrovo.express.R;

public class DummyWebViewClient extends WebViewClient {
    private ProgressDialog mProgressDialog;
    private boolean  isShowLoadingDialog = false;

    /**
     * Returns this so it can be chained where the client is created; call it before loading starts
     * so onPageStarted sees the flag.
     */
    public DummyWebViewClient showLoadingDialog(){
        this.isShowLoadingDialog = true;
        return this;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (isShowLoadingDialog) {
            // A redirect starts the page again; the earlier dialog is closed before it is replaced.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(view.getContext());
            mProgressDialog.setMessage(view.getContext().getString(R.string.hint_loading));
            mProgressDialog.show();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (isShowLoadingDialog) {
            // Guards against a finish with no dialog, such as one that arrives before any start.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean consumed = true;
        if (isHandledBySelf(url)) {
            //inner address handle by current webView
            consumed = false;
        } else {
            //outer address handle by system
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            consumed = true;
        }
        return consumed;
    }


    /**
     * Returning true keeps every URL in the WebView; a subclass that returns false for a URL sends
     * it to an ACTION_VIEW activity instead.
     */
    protected boolean isHandledBySelf(String url){
        return true;
    }
}
