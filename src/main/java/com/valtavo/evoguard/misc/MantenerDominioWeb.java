package com.valtavo.evoguard.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MantenerDominioWeb extends WebViewClient {
private WebView webView;
public ProgressBar progressBarT4;

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Hosts are matched by suffix, so subdomains stay in this WebView, while URLs with no host
    // skip this check and go to an external app.
    if (Uri.parse(url).getHost() != null && (Uri.parse(url).getHost().endsWith("lfcchile.com") || Uri.parse(url).getHost().endsWith("thisisanfield.com") || Uri.parse(url).getHost().endsWith("liverpoolecho.co.uk") || Uri.parse(url).getHost().endsWith("liverpoolfc.com"))) {

    // One of the allowed domains, so do not override; let the WebView load the page

    return false;

    }

    // Other links are sent out as ACTION_VIEW, and returning true stops this WebView from loading
    // them itself; a link that no app opens is dropped.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

    try {
        view.getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }

    return true;

}
}
