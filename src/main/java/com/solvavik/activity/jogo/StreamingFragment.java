/*
 * Displays a game's stream by loading the URL from its arguments into a WebView with JavaScript
 * enabled. getStreamingUrl and loadStream are protected, so subclasses can change where the URL
 * comes from or how it is loaded. Both run from onCreateView once the WebView exists. The WebView
 * is paused and resumed along with the fragment.
 */
package com.solvavik.activity.jogo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.solvavik.lhesp2020.R;

// Shows the streaming link of a game in a WebView
public class StreamingFragment extends Fragment {

    /**
     * Stream providers, each carrying its lowercase code.
     */
    public enum StreamingType {
        TWITCH("twitch"),
        FACEBOOK("facebook"),
        YOUTUBE("youtube"),
        MYCUJOO("mycujoo");

        private String code;

        StreamingType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.streaming_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.streaming_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links and redirects inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        loadStream();
        return rootView;
    }

    protected String getStreamingUrl() {
        // Returns null when there are no arguments or no streaming_url_key entry.
        return getArguments() != null ? getArguments().getString("streaming_url_key") : null;
    }

    protected void loadStream() {
        String url = getStreamingUrl();
        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, mirroring onResume, which resumes the WebView after super.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }
}
