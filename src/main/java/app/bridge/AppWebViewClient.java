/*
 * Drives the WebView page lifecycle for MainActivity. Each page start hides the view and resets
 * the activity's load state. Each finish cancels the load timeout and, for remote pages, reads
 * document.title through PageLoadCallback. Main-frame errors swap in the activity's error HTML,
 * SSL errors cancel the load, and every link navigation is reloaded in the same view.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdaren.vgeepad.MainActivity;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) { this.activity = activity; }

    /**
     * 页面加载完成后取消加载超时任务，并对非本地页面读取 document.title
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Stops the activity's loadTimeoutTask from running on mainHandler once the page has
        // finished; nothing happens if it already ran or was never posted.
        activity.mainHandler.removeCallbacks(activity.loadTimeoutTask);
        // onPageFinished在主线程，可直接调用getUrl()
        String currentUrl = activity.getWebView().getUrl();
        // Pages under the app's asset folder count as local and skip the title script; a null URL
        // counts as remote, but view must also be non-null.
        final boolean isLocalPage = currentUrl != null
                && StringsKt.startsWith(currentUrl, "file:///android_asset/", false);
        if (!isLocalPage && view != null) { // 只在远程页面执行JS读取标题
            view.evaluateJavascript("document.title", new PageLoadCallback(activity));
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // 页面加载开始时隐藏 WebView
        activity.getWebView().setVisibility(View.INVISIBLE);
        // pageLoaded and pendingCallbacks are reset together, so state from the previous page does
        // not carry into this load.
        activity.pageLoaded = false;
        activity.pendingCallbacks.clear(); // 清空旧的回调队列
    }

    /**
     * 主框架加载出错时隐藏 WebView 并加载本地错误页面内容
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed subresources such as images or scripts are ignored; only a failed main document
        // swaps in the error page.
        if (request != null && request.isForMainFrame()) {
            Objects.toString(error != null ? error.getDescription() : null);
            activity.getWebView().setVisibility(View.INVISIBLE);
            // The asset base URL lets relative references in errorPageHtml resolve to bundled
            // assets.
            activity.getWebView().loadDataWithBaseURL("file:///android_asset/", activity.errorPageHtml, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(errorResponse, "errorResponse");
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(error, "error");
        // Every certificate error aborts the request, and no error type is allowed to proceed.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Returning true after loadUrl keeps every navigation inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String.valueOf(request != null ? request.getUrl() : null);
        // The default implementation returns null, so WebView loads each request itself.
        return super.shouldInterceptRequest(view, request);
    }
}
