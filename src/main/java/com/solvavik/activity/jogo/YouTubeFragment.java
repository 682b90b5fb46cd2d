package com.solvavik.activity.jogo;

import android.net.Uri;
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

// Plays a YouTube streaming link in a WebView, through the YouTube embed page
public class YouTubeFragment extends Fragment {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView webView;
    private boolean playerRequested = false;

    public YouTubeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.youtube_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.youtube_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // a restored fragment had its player initialized before
        if (playerRequested || savedInstanceState != null) {
            initYouTubePlayer();
        }
        return rootView;
    }

    // May be called before the view exists; the link is then loaded once the view is created
    public void initYouTubePlayer() {
        playerRequested = true;
        String url = getArguments() != null ? getArguments().getString("streaming_url_key") : null;
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(buildEmbedUrl(url));
        }
    }

    private static String buildEmbedUrl(String url) {
        Uri uri = Uri.parse(url);
        String videoId;
        if (uri.getHost() != null && uri.getHost().contains("youtu.be")) {
            videoId = uri.getLastPathSegment();
        } else {
            videoId = uri.getQueryParameter("v");
        }
        return TextUtils.isEmpty(videoId) ? url : EMBED_URL + videoId;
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
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }
}
