package scanner.config;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;

import androidx.profileinstaller.ProfileInstaller;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import androidx.emoji2.text.EmojiSpan;

import datamatrix.EncodingCheck;
import datamatrix.Encoder;
import datamatrix.EncoderContext;

import app.bridge.DeviceInfoActivity;

import scanner.ScannerListener;

import android.view.inputmethod.InputConnection;

public class ScannerCommandSender implements ScannerListener, ProfileInstaller.DiagnosticsCallback, MenuPresenter.Callback, Encoder {

    public static ScannerCommandSender instance;

    public static ScannerCommandSender getInstance() {
        if (instance == null) {
            synchronized (ScannerCommandSender.class) {
                if (instance == null) {
                    instance = new ScannerCommandSender();
                }
            }
        }
        return instance;
    }

    public static boolean deleteSurroundingText(InputConnection inputConnection, Editable editable,
                                                int leftLength, int rightLength, boolean isFilterText) {
        // Valid parameters?
        if (editable != null && leftLength >= 0 && rightLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            //1.光标位置有效并且没有选中内容
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int blockStart;
                int blockEnd;
                if (isFilterText) {
                    //2.按码点向前查找起点，-1 表示遇到不完整的代理对
                    blockStart = -1;
                    int backCount = Math.max(leftLength, 0);
                    int textLength = editable.length();
                    if (selectionStart >= 0 && textLength >= selectionStart && backCount >= 0) {
                        int index = selectionStart;
                        boolean waitingHighSurrogate = false;
                        while (true) {
                            if (backCount == 0) {
                                blockStart = index;
                                break;
                            }
                            if (--index < 0) {
                                // 到达开头时，如果还在等待高代理则无效
                                if (!waitingHighSurrogate) {
                                    blockStart = 0;
                                }
                                break;
                            }
                            char b = editable.charAt(index);
                            if (waitingHighSurrogate) {
                                if (!Character.isHighSurrogate(b)) {
                                    break;
                                }
                                waitingHighSurrogate = false;
                                backCount--;
                            } else if (!Character.isSurrogate(b)) {
                                backCount--;
                            } else if (Character.isHighSurrogate(b)) {
                                break;
                            } else {
                                waitingHighSurrogate = true;
                            }
                        }
                    }

                    //3.按码点向后查找终点，-1 表示遇到不完整的代理对
                    blockEnd = -1;
                    int forwardCount = Math.max(rightLength, 0);
                    textLength = editable.length();
                    if (selectionEnd >= 0 && textLength >= selectionEnd && forwardCount >= 0) {
                        int index = selectionEnd;
                        boolean waitingLowSurrogate = false;
                        while (true) {
                            if (forwardCount == 0) {
                                blockEnd = index;
                                break;
                            }
                            if (index >= textLength) {
                                // 到达末尾时，如果还在等待低代理则无效
                                if (!waitingLowSurrogate) {
                                    blockEnd = textLength;
                                }
                                break;
                            }
                            char c = editable.charAt(index);
                            if (waitingLowSurrogate) {
                                if (!Character.isLowSurrogate(c)) {
                                    break;
                                }
                                waitingLowSurrogate = false;
                                forwardCount--;
                                ++index;
                            } else if (!Character.isSurrogate(c)) {
                                forwardCount--;
                                ++index;
                            } else if (Character.isLowSurrogate(c)) {
                                break;
                            } else {
                                ++index;
                                waitingLowSurrogate = true;
                            }
                        }
                    }

                    if (blockStart == -1 || blockEnd == -1) {
                        return false;
                    }
                } else {
                    //4.不过滤时直接按字符数计算区间
                    blockStart = Math.max(selectionStart - leftLength, 0);
                    blockEnd = Math.min(selectionEnd + rightLength, editable.length());
                }
                //5.查找区间内的 span
                EmojiSpan[] spans = editable.getSpans(blockStart, blockEnd, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    int spanCount = spans.length;

                    for (int i = 0; i < spanCount; ++i) {
                        //6.把区间扩展到覆盖整个 span
                        EmojiSpan span = spans[i];
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        blockStart = Math.min(spanStart, blockStart);
                        blockEnd = Math.max(spanEnd, blockEnd);
                    }
                    blockStart = Math.max(blockStart, 0);
                    blockEnd = Math.min(blockEnd, editable.length());
                    //7.开始批量编辑模式
                    inputConnection.beginBatchEdit();
                    //8.删除指定位置
                    editable.delete(blockStart, blockEnd);
                    //9.结束批量编辑
                    inputConnection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    public static void emitTriplet(EncoderContext context, StringBuilder buffer) {
        // Encoding is as follows
        //   c1= 1600*triplet0 + 40*triplet1 + triplet2 + 1
        //    c2 = c1/256
        //    c3 = c1%256
        char[] c = new char[2];
        int c1 = 1600 * buffer.charAt(0) + 40 * buffer.charAt(1) + buffer.charAt(2) + 1;
        c[0] = (char) (c1 / 256);

        c[1] = (char) (c1 % 256);
        // All 3 values were read, so push them.
        context.codewords.append(new String(c));
        buffer.delete(0, 3);
    }

    @Override
    public void setSuffix(final DeviceInfoActivity activity) {
        final Intent intent = new Intent("android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID");
        intent.putExtra("suffix", "");
        activity.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScan(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID").putExtra("isContinuous", false));
    }

    @Override
    public void setOutputMode(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.OUTPUT_BARCODE_RFID").putExtra("mode", 2));
    }

    @Override
    public void setFormat(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.FORMAT_BARCODE").putExtra("format", 0));
    }

    @Override
    public void setTrimLeft(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID").putExtra("num", 0));
    }

    @Override
    public void setTrimRight(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID").putExtra("num", 0));
    }

    @Override
    public void setFilterChars(final DeviceInfoActivity activity) {
        final Intent intent = new Intent("android.intent.action.FILTER_CHARACTER_BARCODE_RFID");
        intent.putExtra("chars", "");
        activity.sendBroadcast(intent);
    }

    @Override
    public void openScanner(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.OPEN_BARCODE_RFID"));
    }

    @Override
    public void enableFunction(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.ENABLE_FUNCTION_BARCODE_RFID").putExtra("function", 2));
        //延时100毫秒
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReleaseScan(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.SCAN_RELEASESCAN").putExtra("enable", false));
    }

    @Override
    public void startScan(final Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent("android.intent.action.START_BARCODE_RFID").putExtra("function", 2));
    }

    @Override
    public void setTab(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.ENABLE_TAB_BARCODE_RFID").putExtra("tab", false));
    }

    @Override
    public void setEnterKey(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.ENABLE_ENTER_BARCODE_RFID").putExtra("enter", false));
    }

    @Override
    public void setVibrate(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.VIBRATE_BARCODE_RFID").putExtra("vibrate", false));
    }

    @Override
    public void setSuccessSound(DeviceInfoActivity activity, boolean success) {
        activity.sendBroadcast(new Intent("android.intent.action.SUCCESS_SOUND_BARCODE_RFID").putExtra("successSound",
                success));
    }

    @Override
    public void setFailureSound(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.FAIL_SOUND_BARCODE_RFID").putExtra("failureSound", false));
    }

    @Override
    public void setFailureBroadcast(final DeviceInfoActivity activity) {
        activity.sendBroadcast(new Intent("android.intent.action.SCAN_FAILURE_BROADCAST").putExtra("enable", true));
    }

    @Override
    public void requestScanResult(final DeviceInfoActivity activity) {
        final Intent intent = new Intent("android.intent.action.SCAN_RESULT_BROADCAST");
        intent.putExtra("resultAction", "com.scanner.broadcast");
        intent.putExtra("data", "data");
        activity.sendBroadcast(intent);
    }

    @Override
    public void setPrefix(final DeviceInfoActivity activity) {
        final Intent intent = new Intent("android.intent.action.PREFIX_CHARACTER_BARCODE_RFID");
        intent.putExtra("prefix", "");
        activity.sendBroadcast(intent);
    }

    @Override
    public void onResultReceived(final int code, final Object data) {
        if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || code == ProfileInstaller.RESULT_IO_EXCEPTION || code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            final Throwable t = (Throwable) data;
        }
    }

    @Override
    public void onDiagnosticReceived(final int code, final Object data) {
    }

    @Override
    public boolean onOpenSubMenu(final MenuBuilder subMenu) {
        return false;
    }

    // C40 encodation
    public int getMode() {
        return 1;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();

        while (context.hasMoreCharacters()) {
            final char c = context.getCurrentChar();
            context.pos++;

            int charsWritten = encodeChar(c, buffer);

            int currentSize = (buffer.length() / 3) * 2 + context.codewords.length();
            context.updateSymbolInfo(currentSize);
            int available = context.symbolInfo.dataCapacity - currentSize;

            if (!context.hasMoreCharacters()) {
                // Backtrack characters that cannot be completed to a triplet at the end
                StringBuilder removed = new StringBuilder();
                if (buffer.length() % 3 == 2 && available != 2) {
                    // remove it
                    buffer.delete(buffer.length() - charsWritten, buffer.length());
                    // and fallback
                    context.pos--;
                    charsWritten = encodeChar(context.getCurrentChar(), removed);
                    context.symbolInfo = null;
                }

                while (buffer.length() % 3 == 1 && (charsWritten > 3 || available != 1)) {
                    // Remove the last encoded char and step back
                    buffer.delete(buffer.length() - charsWritten, buffer.length());
                    context.pos--;
                    charsWritten = encodeChar(context.getCurrentChar(), removed);
                    context.symbolInfo = null;
                }
                break;
            }

            if (buffer.length() % 3 == 0
                    && EncodingCheck.lookAheadTest(context.msg, context.pos, getMode()) != getMode()) {
                // Encode the rest as ASCII
                context.newEncoding = 0;
                break;
            }
        }

        finishEncoding(context, buffer);
    }

    public void finishEncoding(EncoderContext context, StringBuilder buffer) {
        int currentSize = (buffer.length() / 3) * 2 + context.codewords.length();
        context.updateSymbolInfo(currentSize);
        //符号中剩余可用的码字数
        int codeRemain = context.symbolInfo.dataCapacity - currentSize;
        int charDiff = buffer.length() % 3;
        if (charDiff == 2) {
            //补一个 0 凑满三元组
            buffer.append('\u0000');
            while (buffer.length() >= 3) {
                emitTriplet(context, buffer);
            }
            //还有数据时写入解锁码字回到 ASCII
            if (context.hasMoreCharacters()) {
                context.writeCodeword('\u00fe');
            }
        } else if (codeRemain == 1 && charDiff == 1) {
            while (buffer.length() >= 3) {
                emitTriplet(context, buffer);
            }

            if (context.hasMoreCharacters()) {
                context.writeCodeword('\u00fe');
            }
            //最后一个字符退回给 ASCII 编码
            context.pos--;
        } else {
            if (charDiff != 0) {
                throw new IllegalStateException("Unexpected case. Please report!");
            }

            while (buffer.length() >= 3) {
                emitTriplet(context, buffer);
            }

            if (codeRemain > 0 || context.hasMoreCharacters()) {
                context.writeCodeword('\u00fe');
            }
        }
        context.newEncoding = 0;
    }

    /**
     * Encode a char using the C40 encoding.
     *
     * @param c the char to encode
     * @param sb the String builder that will contain the result of the encoding, including
     *           any shift characters that are needed
     * @return the number of characters written to the string builder
     */
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\3');
            return 1;
        } else if (c >= '0' && c <= '9') {
            sb.append((char) (c - 44));
            return 1;
        } else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 51));
            return 1;
        } else if (c < ' ') {
            sb.append('\0'); // Shift 1 Set
            sb.append(c);
            return 2;
        } else if (c <= '/') {
            sb.append('\1'); // Shift 2 Set
            sb.append((char) (c - 33));
            return 2;
        } else if (c <= '@') {
            sb.append('\1'); // Shift 2 Set
            sb.append((char) (c - 43));
            return 2;
        } else if (c <= '_') {
            sb.append('\1'); // Shift 2 Set
            sb.append((char) (c - 69));
            return 2;
        } else if (c <= 127) {
            sb.append('\2'); // Shift 3 Set
            sb.append((char) (c - '`'));
            return 2;
        } else {
            sb.append("\1\u001e"); // Shift 2, Upper Shift
            return 2 + encodeChar((char) (c - 128), sb);
        }
    }

}
