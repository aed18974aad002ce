/*
 * Shows a single web page in a WebView inside a fragment, with JavaScript and zoom controls
 * enabled, set up once when the view is created.
 */
package com.norlarex.orderconfirmation.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.norlarex.orderconfirmation.R;

public class SMSFragment extends Fragment {

    private WebView webView;
    private ProgressDialog mProgressBar;

    public SMSFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment takes no arguments, so the factory just calls the empty constructor.
     */
    public static SMSFragment newInstance() {
        return new SMSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_sms, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        webView = view.findViewById( R.id.webview );
        // WebViewClient keeps link navigation inside this WebView, and WebChromeClient handles
        // browser UI events such as JavaScript dialogs.
        webView.setWebChromeClient( new WebChromeClient() );
        webView.setWebViewClient( new WebViewClient() );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.loadUrl("https://messaging.example");
    }
}
