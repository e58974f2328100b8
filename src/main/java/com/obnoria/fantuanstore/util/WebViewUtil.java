package com.obnoria.fantuanstore.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows HTML fragments (rich text, goods details) in a WebView and reports taps on its images.
 */
public class WebViewUtil {
    // <img ... src="..."> with double, single or no quotes
    private static final Pattern IMG_SRC = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
            Pattern.CASE_INSENSITIVE);

    // Adds an onclick to every image that hands its literal src attribute to the Java side, so the
    // value matches what getImageUrlsFromHtml reads from the same HTML.
    private static final String IMAGE_CLICK_JS = "(function(){"
            + "var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){"
            + "imgs[i].onclick=function(){window.imageListener.openImage(this.getAttribute('src'));};"
            + "}})()";

    /**
     * JavaScript must be on for IMAGE_CLICK_JS to run. The name "imageListener" must match
     * window.imageListener in that script. listener must not be null, because openImage calls it
     * without a check.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void initView(WebView webView, final WebViewCallBackLisener listener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(new ImageClickInterface(listener), "imageListener");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, because a new page replaces the images and loses
                // their onclick handlers.
                view.evaluateJavascript(IMAGE_CLICK_JS, null);
            }
        });
    }

    /**
     * Wraps the fragment in a page whose images fit the screen width.
     */
    public static void InitData(WebView webView, String html) {
        // A null fragment gives an empty body.
        String page = "<html><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}</style>"
                + "</head><body>"
                + (html == null ? "" : html)
                + "</body></html>";
        // With a null base URL, relative src values have nothing to resolve against, so images
        // need full addresses.
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /**
     * Every img src of the HTML in document order, as the attribute reads in the page (character
     * references such as &amp;amp; decoded).
     */
    public static String[] getImageUrlsFromHtml(String html) {
        List<String> urls = new ArrayList<>();
        if (html != null) {
            Matcher matcher = IMG_SRC.matcher(html);
            while (matcher.find()) {
                // Only one group is set for each match: 1 for double quotes, 2 for single quotes,
                // 3 for no quotes.
                String src = matcher.group(1) != null ? matcher.group(1)
                        : matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
                urls.add(unescape(src));
            }
        }
        // No match, or null html, gives an empty array, never null.
        return urls.toArray(new String[0]);
    }

    private static String unescape(String value) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return value.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * Called by the page's script on the JavaBridge thread; the listener gets the URL on the main
     * thread.
     */
    private static class ImageClickInterface {
        private final WebViewCallBackLisener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        ImageClickInterface(WebViewCallBackLisener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void openImage(final String url) {
            // Listeners may touch views, which is only allowed on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.callBack(url);
                }
            });
        }
    }

    public interface WebViewCallBackLisener {
        void callBack(String url);
    }
}
