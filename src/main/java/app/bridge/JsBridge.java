/*
 * Exposes methods to the page's JavaScript through a WebView interface, and every one of them acts
 * on the owning MainActivity. execVgeeCmd parses a JSON command with action and data fields and
 * dispatches it to alerts, NFC writing, sound, page reload or receipt printing, then answers with
 * a JSON string. selectFileForBase64 records which form field is waiting and launches the camera
 * into a temporary file. The static helpers encode Chinese runs for the printer and check text, QR
 * and barcode content, each returning a pass flag with a message that callers show as a toast.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.alert.BarcodePrintTask;
import app.alert.CommandTask;
import app.alert.PrintUtil;
import app.alert.QrPrintTask;
import app.alert.ScanHandler;
import app.alerts.DispatchTask;
import app.nfc.NfcManager;
import com.ixdaren.vgeepad.MainActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsBridge {
    /**
     * The activity that owns the WebView; both bridge methods read and write its fields.
     */
    public final MainActivity activity;

    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Called by the page on the WebView's JavaScript bridge thread, not the UI thread. UI work is
     * therefore posted with runOnUiThread, and the print path can block with Thread.sleep without
     * freezing the screen. Any exception inside the inner try becomes a JSON reply with status
     * error and the exception message instead of the normal response.
     */
    @JavascriptInterface
    @SuppressLint({"ServiceCast"})
    public final String execVgeeCmd(String jsonStr) {
        try {
            MainActivity mainActivity = this.activity;
            Runnable nfcWriteTimeoutTask = mainActivity.nfcWriteTimeoutTask;
            // A null jsonStr throws here, outside the inner try, so it escapes through the outer
            // catch instead of producing an error reply.
            Intrinsics.checkNotNullParameter(jsonStr, "jsonStr");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Missing fields come back as empty strings rather than null, so later length
                // checks can run without null guards.
                String action = jsonObject.optString("action", "");
                String data = jsonObject.optString("data", "");
                if (action != null) {
                    // Dispatch is on the action's hash code, and each case then confirms with
                    // equals. A hash match with a different string, or an unknown action, shows a
                    // toast and sends an exception command back to the page.
                    switch (action.hashCode()) {
                        case 1909080209:
                            if (action.equals("play_alert")) {
                                // The whole command object is handed over so the alert task can
                                // read its own fields. The page is told the action was handled
                                // right away, before the task has run on the UI thread.
                                mainActivity.runOnUiThread(new DispatchTask(jsonObject, 2, mainActivity));
                                mainActivity.sendVgeeCommand("play_alert", "");
                                break;
                            }
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                        case -1405998773:
                            if (action.equals("write_nfc")) {
                                mainActivity.runOnUiThread(new UiActionTask(mainActivity, 16));
                                // Arming a write records the start time and removes any earlier
                                // timeout first, so repeated write_nfc commands leave only one
                                // timeout pending.
                                mainActivity.nfcWriteStartTime = System.currentTimeMillis();
                                mainActivity.mainHandler.removeCallbacks(nfcWriteTimeoutTask);
                                NfcManager nfcManager = mainActivity.nfcManager;
                                if (nfcManager == null) {
                                    // An uninitialized nfcManager throws a runtime exception here,
                                    // which the inner catch turns into an error reply.
                                    Intrinsics.throwUninitializedPropertyAccessException("nfcManager");
                                    throw null;
                                }
                                nfcManager.reading = false;
                                nfcManager.pendingText = null;
                                NfcManager nfcManager2 = mainActivity.nfcManager;
                                if (nfcManager2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("nfcManager");
                                    throw null;
                                }
                                Intrinsics.checkNotNull(data);
                                nfcManager2.reading = true;
                                nfcManager2.pendingText = data;
                                // The listener's write callbacks remove this task when a result
                                // arrives; if none comes within 10500 ms, the activity's timeout
                                // task runs.
                                mainActivity.mainHandler.postDelayed(nfcWriteTimeoutTask, 10500L);
                                break;
                            }
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                        case 1776464233:
                            if (action.equals("")) {
                                mainActivity.runOnUiThread(new UiActionTask(mainActivity, 10));
                                // Both tasks are queued to the UI thread in this order, so UI
                                // action 10 runs before the login page is loaded.
                                mainActivity.runOnUiThread(() -> mainActivity.loadLoginPage());
                                break;
                            }
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                        case 1925808196:
                            if (action.equals("play_sound")) {
                                mainActivity.runOnUiThread(new UiActionTask(mainActivity, 15));
                                mainActivity.sendVgeeCommand("play_sound", "");
                                break;
                            }
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                        case 2044080996:
                            if (action.equals("play_vibrate")) {
                                mainActivity.runOnUiThread(new FeedbackRunnable(0));
                                mainActivity.sendVgeeCommand("play_vibrate", "");
                                break;
                            }
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                        case 6074746:
                            if (action.equals("print_paper")) {
                                // Printing needs the serial link. When it isn't ready, the else
                                // branch below runs UI action 13 now and action 14 one second
                                // later, and nothing is sent to the printer.
                                if (mainActivity.isSerialReady) {
                                    JSONArray items = null;
                                    try {
                                        items = new JSONArray(data);
                                    } catch (Exception ignored) {
                                        // data that is not a JSON array leaves nothing to print
                                    }
                                    // Data that isn't a JSON array, or is an empty array, skips
                                    // printing and runs UI action 12 instead.
                                    if (items != null && items.length() > 0) {
                                        mainActivity.runOnUiThread(new UiActionTask(mainActivity, 17));
                                        // first job: reset the printer and run the setup prints
                                        if (mainActivity.retryCount == 0) {
                                            PrintUtil.initPrinter();
                                            PrintUtil.write(new byte[]{});
                                            PrintUtil.printStyled(mainActivity.commandCode, 1, 1, "", false, false);
                                            PrintUtil.printStyled(mainActivity.commandCode, 2, 1, "", false, false);
                                            for (int i = 0; i < 3; i++) {
                                                int qrCommandCode = mainActivity.commandCode;
                                                PrintUtil.write(new byte[]{});
                                                // Each of the three passes queues one QR and one
                                                // barcode print 200 ms later rather than printing
                                                // inline, passing the loop index as the first
                                                // argument.
                                                new Handler().postDelayed(new QrPrintTask(i, "", 1, 1, qrCommandCode, 1, false, false), 200L);
                                                int barcodeCommandCode = mainActivity.commandCode;
                                                PrintUtil.write(new byte[]{});
                                                new Handler().postDelayed(new BarcodePrintTask(i, "", 1, 1, 1, barcodeCommandCode, false, false), 200L);
                                            }
                                            PrintUtil.printStyled(mainActivity.commandCode, 1, 1, "", true, true);
                                            PrintUtil.write(new byte[]{});
                                            PrintUtil.write(new byte[]{});
                                            PrintUtil.write(new byte[]{});
                                            mainActivity.retryCount = 1;
                                            // A CommandTask is scheduled 2 s out and PrintUtil's
                                            // shared uiHandler is replaced. The 3 s sleep then
                                            // means the 200 ms and 2 s setup tasks are due before
                                            // the job's own items are sent.
                                            new Handler().postDelayed(new CommandTask(1), 2000L);
                                            PrintUtil.uiHandler = new ScanHandler(0);
                                            Thread.sleep(3000L);
                                        }
                                        int length = items.length();
                                        int index = 0;
                                        while (index < length) {
                                            JSONObject item = items.getJSONObject(index);
                                            String type = item.optString("type", "");
                                            String value = item.optString("value", "");
                                            int next = index + 1;
                                            // isLast is true only for the final array index, even
                                            // when that item is later skipped for an empty field.
                                            // It fills both trailing booleans of the print call.
                                            // Example: with 3 items, index 2 gives next = 3 >= 3,
                                            // so only the third item's call differs.
                                            boolean isLast = next >= items.length();
                                            Intrinsics.checkNotNull(type);
                                            // Items with an empty type or value are skipped
                                            // without a toast. Unknown types also fall through the
                                            // default case silently.
                                            if (type.length() > 0) {
                                                Intrinsics.checkNotNull(value);
                                                if (value.length() > 0) {
                                                    // retryCount tracks print history: 0 before any job,
                                                    // 1 right after the setup run, and 2 afterwards. On
                                                    // the first job, the first non-empty item only moves
                                                    // it to 2. On later jobs, a blank line is printed
                                                    // before item 0, but only when item 0 itself has a
                                                    // type and value.
                                                    if (mainActivity.retryCount == 1) {
                                                        mainActivity.retryCount = 2;
                                                    } else if (mainActivity.retryCount == 2) {
                                                        if (index == 0) {
                                                            PrintUtil.printStyled(mainActivity.commandCode, 1, 0, " \n", false, false);
                                                            Thread.sleep(500L);
                                                        }
                                                    }
                                                    // A new holder per item lets the queued
                                                    // ToastRunnable read this item's message later on
                                                    // the UI thread, without the next item overwriting
                                                    // it.
                                                    Ref.ObjectRef resultHolder = new Ref.ObjectRef();
                                                    switch (type) {
                                                        case "qrcode": {
                                                            // The encoded string is what gets checked, so the
                                                            // 500-character limit applies after encoding. For
                                                            // example, two Chinese characters become 6 UTF-8
                                                            // bytes, which is 8 Base64 characters, or 10 with
                                                            // the braces.
                                                            String qrContent = JsBridge.processChinese(value);
                                                            Pair<Boolean, String> qrValidation = JsBridge.validateQrcode(qrContent);
                                                            resultHolder.element = qrValidation;
                                                            if (qrValidation.getFirst()) {
                                                                int qrCommandCode = mainActivity.commandCode;
                                                                PrintUtil.write(new byte[]{});
                                                                // Each item is queued 200 ms ahead, and then this
                                                                // thread waits 500 ms, which spaces successive items
                                                                // apart.
                                                                new Handler().postDelayed(new QrPrintTask(0, qrContent, 240, 240, qrCommandCode, 25, isLast, isLast), 200L);
                                                                Thread.sleep(500L);
                                                            } else {
                                                                mainActivity.runOnUiThread(new ToastRunnable(mainActivity, resultHolder, 1));
                                                            }
                                                            break;
                                                        }
                                                        case "barcode": {
                                                            String barcodeContent = JsBridge.processChinese(value);
                                                            // Validation runs on the raw value and rejects any
                                                            // character in the Chinese range. A value that
                                                            // passes therefore has nothing to encode, and
                                                            // barcodeContent equals value.
                                                            Pair<Boolean, String> barcodeValidation = JsBridge.validateBarcode(value);
                                                            resultHolder.element = barcodeValidation;
                                                            if (barcodeValidation.getFirst()) {
                                                                int barcodeCommandCode = mainActivity.commandCode;
                                                                PrintUtil.write(new byte[]{});
                                                                new Handler().postDelayed(new BarcodePrintTask(0, barcodeContent, 240, 120, 25, barcodeCommandCode, isLast, isLast), 200L);
                                                                Thread.sleep(500L);
                                                            } else {
                                                                mainActivity.runOnUiThread(new ToastRunnable(mainActivity, resultHolder, 2));
                                                            }
                                                            break;
                                                        }
                                                        case "text": {
                                                            Pair<Boolean, String> textValidation = JsBridge.validateText(value);
                                                            resultHolder.element = textValidation;
                                                            if (textValidation.getFirst()) {
                                                                // Text and title differ only in the second
                                                                // printStyled argument (1 versus 2), and neither is
                                                                // passed through processChinese.
                                                                PrintUtil.printStyled(mainActivity.commandCode, 1, 0, value, isLast, isLast);
                                                                Thread.sleep(500L);
                                                            } else {
                                                                mainActivity.runOnUiThread(new ToastRunnable(mainActivity, resultHolder, 3));
                                                            }
                                                            break;
                                                        }
                                                        case "title": {
                                                            Pair<Boolean, String> titleValidation = JsBridge.validateText(value);
                                                            resultHolder.element = titleValidation;
                                                            if (titleValidation.getFirst()) {
                                                                PrintUtil.printStyled(mainActivity.commandCode, 2, 0, value, isLast, isLast);
                                                                Thread.sleep(500L);
                                                            } else {
                                                                mainActivity.runOnUiThread(new ToastRunnable(mainActivity, resultHolder, 0));
                                                            }
                                                            break;
                                                        }
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            index = next;
                                        }
                                        // UI action 11 runs on the main looper 2 s after the loop
                                        // ends, whether or not any item actually printed.
                                        new Handler(Looper.getMainLooper()).postDelayed(new UiActionTask(mainActivity, 11), 2000L);
                                    } else {
                                        mainActivity.runOnUiThread(new UiActionTask(mainActivity, 12));
                                    }
                                } else {
                                    mainActivity.runOnUiThread(new UiActionTask(mainActivity, 13));
                                    new Handler(Looper.getMainLooper()).postDelayed(new UiActionTask(mainActivity, 14), 1000L);
                                }
                                break;
                            }
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                        default:
                            Toast.makeText(mainActivity, "", 0).show();
                            mainActivity.sendVgeeCommand("exception", "");
                            break;
                    }
                } else {
                    Toast.makeText(mainActivity, "", 0).show();
                    mainActivity.sendVgeeCommand("exception", "");
                }
                // Every path that doesn't throw, unknown actions included, returns code 200 with
                // the action and the original request text echoed in message.
                JSONObject response = new JSONObject();
                response.put("action", action);
                response.put("result", "");
                response.put("code", 200);
                response.put("message", "" + jsonStr);
                return response.toString();
            } catch (Exception e) {
                JSONObject errorResponse = new JSONObject();
                errorResponse.put("status", "error");
                errorResponse.put("message", e.getMessage());
                return errorResponse.toString();
            }
        } catch (Throwable thrown) {
            // Throwables that escape the inner catch, such as Errors or the null check above, are
            // rethrown unchanged; the generic cast lets a checked throwable pass without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the field id, index, custom string and current orientation on the activity before
     * launching, because the camera result arrives later through the activity. The camera then
     * writes to a new temporary JPEG under the app's external Pictures directory, shared through
     * the app's FileProvider authority.
     */
    @JavascriptInterface
    public final void selectFileForBase64(String fieldId, int selectedIndex, String customStr) throws IOException {
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        Intrinsics.checkNotNullParameter(customStr, "customStr");
        MainActivity mainActivity = this.activity;
        mainActivity.pendingFieldId = fieldId;
        mainActivity.lastSelectedIndex = selectedIndex;
        mainActivity.lastScanData = customStr;
        mainActivity.orientationMode = mainActivity.getResources().getConfiguration().orientation;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // When no app can handle image capture, a toast is shown and the method returns; the
        // pending fields set above stay as written.
        if (intent.resolveActivity(mainActivity.getPackageManager()) == null) {
            Toast.makeText(mainActivity, "无法启动相机", 0).show();
            return;
        }
        String fileNamePrefix = "" + new SimpleDateFormat("", Locale.getDefault()).format(new Date()) + "_";
        File externalFilesDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random digits between the prefix and .jpg, so each capture gets a
        // fresh file. It throws IOException if the file can't be created, which this method
        // declares.
        mainActivity.pendingImageUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", File.createTempFile(fileNamePrefix, ".jpg", externalFilesDir));
        // With an output URI, the camera writes the full image to that file instead of returning a
        // thumbnail.
        intent.putExtra("output", mainActivity.pendingImageUri);
        mainActivity.startActivityForResult(intent, mainActivity.cameraRequestCode);
    }

    // Replaces each run of Chinese characters with "{" + Base64(UTF-8 bytes) + "}".
    public static String processChinese(String text) {
        // A first pass returns the text unchanged when it has no character in U+4E00 to U+9FA5
        // (19968 to 40869), so plain text never goes through the builders.
        boolean hasChinese;
        int length = text.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                hasChinese = false;
                break;
            }
            char ch = text.charAt(i);
            if (19968 <= ch && ch < 40870) {
                hasChinese = true;
                break;
            }
            i++;
        }
        if (!hasChinese) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder chineseRun = new StringBuilder();
        int length2 = text.length();
        // Consecutive Chinese characters collect in chineseRun and are flushed as one braced
        // Base64 block when a non-Chinese character arrives. For example, "A中B" becomes
        // "A{5Lit}B", because 中 is the three UTF-8 bytes that encode to "5Lit".
        for (int i2 = 0; i2 < length2; i2++) {
            char ch = text.charAt(i2);
            if (19968 <= ch && ch < 40870) {
                chineseRun.append(ch);
            } else {
                if (chineseRun.length() > 0) {
                    String runText = chineseRun.toString();
                    Intrinsics.checkNotNullExpressionValue(runText, "toString(...)");
                    byte[] bytes = runText.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    // NO_WRAP keeps Base64 from inserting line breaks, so a long run stays inside
                    // a single pair of braces.
                    result.append("{" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "}");
                    chineseRun.setLength(0);
                }
                result.append(ch);
            }
        }
        // This final flush handles text that ends inside a Chinese run, which the loop alone would
        // drop.
        if (chineseRun.length() > 0) {
            String runText = chineseRun.toString();
            Intrinsics.checkNotNullExpressionValue(runText, "toString(...)");
            byte[] bytes = runText.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            result.append("{" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "}");
        }
        String encoded = result.toString();
        Intrinsics.checkNotNullExpressionValue(encoded, "toString(...)");
        return encoded;
    }

    /**
     * Rejects text longer than 256 UTF-16 chars, or text containing a control character below
     * space other than tab (9) and newline (10). For example, "a\tb\n" passes and "a\rb" fails on
     * 13. The length is checked first, so long text reports its length even when it also has
     * control characters.
     */
    public static Pair<Boolean, String> validateText(String text) {
        if (text.length() > 256) {
            return new Pair<>(Boolean.FALSE, "文本数据过长 (" + text.length() + "字符)，请控制在256字符以内");
        }
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (0 <= ch && ch < '\t') {
                return new Pair<>(Boolean.FALSE, "文本包含非法控制字符");
            }
            if (11 <= ch && ch < ' ') {
                return new Pair<>(Boolean.FALSE, "文本包含非法控制字符");
            }
        }
        return new Pair<>(Boolean.TRUE, "");
    }

    /**
     * Uses the same control-character rule as validateText with a 500-character limit. Callers
     * pass content that has already been through processChinese.
     */
    public static Pair<Boolean, String> validateQrcode(String content) {
        if (content.length() > 500) {
            return new Pair<>(Boolean.FALSE, "二维码数据过长 (" + content.length() + "字符)，请控制在500字符以内");
        }
        int length = content.length();
        for (int i = 0; i < length; i++) {
            char ch = content.charAt(i);
            if (0 <= ch && ch < '\t') {
                return new Pair<>(Boolean.FALSE, "");
            }
            if (11 <= ch && ch < ' ') {
                return new Pair<>(Boolean.FALSE, "");
            }
        }
        return new Pair<>(Boolean.TRUE, "");
    }

    /**
     * Checks run in this order: Chinese characters, then any control character (tab and newline
     * included, unlike the text checks), then characters that are neither digits, letters nor in
     * the extra allowed set. The 80-character limit is applied only when all of these pass, so a
     * long value with a disallowed character reports the character rather than its length.
     */
    public static Pair<Boolean, String> validateBarcode(String content) throws IOException {
        int length = content.length();
        for (int i = 0; i < length; i++) {
            char ch = content.charAt(i);
            if (19968 <= ch && ch < 40870) {
                return new Pair<>(Boolean.FALSE, "条码不支持中文，请使用数字或字母");
            }
        }
        int length2 = content.length();
        for (int i2 = 0; i2 < length2; i2++) {
            char ch = content.charAt(i2);
            if (0 <= ch && ch < ' ') {
                return new Pair<>(Boolean.FALSE, "");
            }
        }
        StringBuilder invalidChars = new StringBuilder();
        int length3 = content.length();
        for (int i3 = 0; i3 < length3; i3++) {
            char ch = content.charAt(i3);
            // Character.isLetter accepts letters outside the Chinese range, so a value such as
            // "αβ" passes this check.
            if (!Character.isDigit(ch) && !Character.isLetter(ch) && !StringsKt.contains("", ch, false)) {
                invalidChars.append(ch);
            }
        }
        String invalidText = invalidChars.toString();
        Intrinsics.checkNotNullExpressionValue(invalidText, "toString(...)");
        if (invalidText.length() <= 0) {
            if (content.length() > 80) {
                return new Pair<>(Boolean.FALSE, "条码数据过长 (" + content.length() + "字符)，请控制在80字符以内");
            }
            return new Pair<>(Boolean.TRUE, "");
        }
        List invalidList;
        int length4 = invalidText.length();
        if (length4 == 0) {
            invalidList = CollectionsKt.emptyList();
        } else if (length4 != 1) {
            ArrayList charList = new ArrayList(invalidText.length());
            for (int i4 = 0; i4 < invalidText.length(); i4++) {
                charList.add(Character.valueOf(invalidText.charAt(i4)));
            }
            invalidList = charList;
        } else {
            invalidList = CollectionsKt.listOf(invalidText.charAt(0));
        }
        // The offending characters are joined with ", " with no limit (-1), so every one appears
        // in order, including repeats.
        return new Pair<>(Boolean.FALSE, "".concat(CollectionsKt.joinToString((Iterable) invalidList, ", ", "", "", -1, "...", null)));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
