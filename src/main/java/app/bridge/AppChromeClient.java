/*
 * Connects a WebView's chrome callbacks to MainActivity: page titles go to the action bar, console
 * messages are swallowed, window requests clear the cache, and file-chooser requests open a system
 * chooser. Before the chooser starts, the page's callback, a pending camera Uri and the current
 * orientation are stored on the activity. The activity's result handling then finishes the request
 * under fileChooserRequestCode.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.ixdaren.vgeepad.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.appcompat.app.ActionBar;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppChromeClient(MainActivity activity) { this.activity = activity; }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Intrinsics.checkNotNullParameter(consoleMessage, "consoleMessage");
        consoleMessage.message();
        consoleMessage.lineNumber();
        // Returning true tells WebView the message was handled, so it is not passed on to the
        // default console logging.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(resultMsg, "resultMsg");
        // Passing true also removes the cache's disk files, and returning true reports the window
        // request to WebView as handled.
        view.clearCache(true);
        return true;
    }

    /** 将网页标题同步到工具栏 */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            // Pages that give no accept types fall back to any MIME type.
            String[] strArr = {"*/*"};
            String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
            if (acceptTypes == null) {
                acceptTypes = strArr;
            }
            boolean isCaptureEnabled = fileChooserParams != null ? fileChooserParams.isCaptureEnabled() : false;
            ArrayList arrayList = new ArrayList();
            MainActivity mainActivity = activity;
            // Recorded before the intents are built because the capture branch reads it back from
            // the activity; 2 is Configuration.ORIENTATION_LANDSCAPE.
            int orientation = mainActivity.getResources().getConfiguration().orientation;
            mainActivity.orientationMode = orientation;
            // Answered in MainActivity.onActivityResult under fileChooserRequestCode.
            mainActivity.fileChooserCallback = filePathCallback;
            // Cleared on every request, so an earlier Uri is not left in place when this request
            // adds no camera entry.
            mainActivity.pendingImageUri = null;
            boolean acceptsImage = false;
            // Only scanned when capture is off, since capture alone already adds the camera entry.
            // The case-sensitive match stops at the first type starting with "image/": for
            // {"application/pdf","image/png"} it is found at index 1.
            if (!isCaptureEnabled) {
                int length = acceptTypes.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    String str = acceptTypes[index];
                    Intrinsics.checkNotNull(str);
                    if (StringsKt.startsWith(str, "image/", false)) {
                        acceptsImage = true;
                        break;
                    }
                    index++;
                }
            }
            // 要求拍摄或接受图片类型时，额外提供相机拍照入口
            if (isCaptureEnabled || acceptsImage) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Skipped when no installed app handles the capture intent, which leaves only the
                // document picker.
                if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
                    // The timestamped temp file is created in the app's external Pictures
                    // directory. The camera writes into it through the FileProvider content Uri
                    // passed as the output extra, and the activity keeps the same Uri for the
                    // result.
                    File createTempFile = File.createTempFile("VGIMG_" +
                                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + "_", ".jpg",
                            mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    Uri uriForFile = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", createTempFile);
                    Intrinsics.checkNotNullExpressionValue(uriForFile, "getUriForFile(...)");
                    intent.putExtra("output", uriForFile);
                    mainActivity.pendingImageUri = uriForFile;
                    // In landscape the capture intent also carries an orientation extra of 0.
                    if (mainActivity.orientationMode == 2) {
                        intent.putExtra("android.intent.extra.ORIENTATION", 0);
                    }
                    arrayList.add(intent);
                }
            }
            Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
            intent2.addCategory("android.intent.category.OPENABLE");
            // GET_CONTENT takes one MIME type, so only the first accept type is used, and an empty
            // array falls back to any type.
            intent2.setType(acceptTypes.length != 0 ? acceptTypes[0] : "*/*");
            arrayList.add(intent2);
            // The document picker is always last in the list, so it becomes the chooser's main
            // intent, and a camera intent, if one was added, is offered as an extra initial
            // choice.
            Intent createChooser = Intent.createChooser((Intent) CollectionsKt.last(arrayList), "选择文件");
            Object[] array = CollectionsKt.dropLast(arrayList, 1).toArray(new Intent[0]);
            createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) array);
            // The result comes back to the activity under fileChooserRequestCode, which hands it to the
            // page through filePathCallback.
            mainActivity.startActivityForResult(createChooser, mainActivity.fileChooserRequestCode);
            return true;
        } catch (IOException e) {
            // The IOException from createTempFile is rethrown unchanged instead of being wrapped.
            throw sneakyThrow(e);
        }
    }

    /** 不包装，直接抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T lets the compiler treat the checked exception as unchecked, so no throws
        // clause is needed; the RuntimeException return type allows the form throw sneakyThrow(e).
        throw (T) thrown;
    }
}
