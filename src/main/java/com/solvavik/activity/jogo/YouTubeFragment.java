package com.solvavik.activity.jogo;

import android.net.Uri;
import android.text.TextUtils;

// Plays a YouTube streaming link in a WebView, through the YouTube embed page
public class YouTubeFragment extends StreamingFragment {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    public YouTubeFragment() {
    }

    @Override
    protected void loadStream() {
        initYouTubePlayer();
    }

    // May be called before the view exists; the link is then loaded once the view is created
    public void initYouTubePlayer() {
        String url = getStreamingUrl();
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
}
