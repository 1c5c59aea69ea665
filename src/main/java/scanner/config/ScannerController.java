/*
 * Drives an external scanner service by broadcasting Intents, and also encodes barcodes, both as a
 * ZXing Writer and as a Data Matrix encoder step. Each configuration method builds one Intent with
 * a fixed action string and fixed extras, calls setPackage on it and sends it through the given
 * activity or context. The class has no instance fields, so the code itself imposes no call order,
 * though enableFunction blocks its caller after sending. A shared instance is created lazily by
 * getInstance.
 */
package scanner.config;

import android.content.Context;
import android.content.Intent;

import androidx.profileinstaller.ProfileInstaller;

import app.bridge.DeviceInfoActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import datamatrix.Encoder;
import datamatrix.EncoderContext;
import datamatrix.EncodingCheck;

import java.util.Map;

import scanner.ScannerListener;

// Sends configuration broadcasts to the scanner service and picks barcode writers by format.
public final class ScannerController implements ScannerListener, ProfileInstaller.DiagnosticsCallback, Writer, Encoder {

    public static ScannerController instance;
    public static ScannerController secondaryInstance;

    public static ScannerController getInstance() {
        // Checked once without the lock and again inside it, so threads racing through getInstance
        // create only one instance.
        if(instance==null) {
            synchronized (ScannerController.class) {
                if(instance==null) {
                    instance = new ScannerController();
                }
            }
        }
        return instance;
    }

    @Override
    public void enableFunction(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID").putExtra("function", 2);
        // Every sender in this class calls setPackage with the same argument before sending, so
        // all of its broadcasts share that delivery setting.
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
        try {
            // Blocks the calling thread for 100 ms after the broadcast. An interrupt is caught and
            // printed, and the method still returns normally.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {

    }

    @Override
    public void onResultReceived(int code, Object data) {
    }

    @Override
    public void startScan(Context context) {
        // Only this sender returns early on a null receiver. The others call sendBroadcast on
        // their argument directly and would throw NullPointerException for null.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.rscja.scanner.action.START_BARCODE_RFID").putExtra("function", 2);
        intent.setPackage("");
        context.sendBroadcast(intent);
    }

    @Override
    public void openScanner(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.OPEN_BARCODE_RFID");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }
    @Override
    public void setFormat(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.FORMAT_BARCODE").putExtra("format", 0);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setSuffix(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.SUFFIX_CHARACTER_BARCODE_RFID");
        intent.putExtra("suffix", "");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }
    @Override
    public void setTrimRight(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID").putExtra("num", 0);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setPrefix(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID");
        intent.putExtra("prefix", "");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setFilterChars(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.FILTER_CHARACTER_BARCODE_RFID");
        intent.putExtra("chars", "");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setFailureBroadcast(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.SCAN_FAILURE_BROADCAST").putExtra("enable", true);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }


    @Override
    public void setTab(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID").putExtra("tab", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setVibrate(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.VIBRATE_BARCODE_RFID").putExtra("vibrate", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setReleaseScan(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.SCAN_RELEASESCAN").putExtra("enable", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setEnterKey(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID").putExtra("enter", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScan(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID").putExtra("isContinuous", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setOutputMode(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.OUTPUT_BARCODE_RFID").putExtra("mode", 2);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void requestScanResult(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.SCAN_RESULT_BROADCAST");
        // Sends resultAction "com.scanner.broadcast" and data "data". Code that looks for these
        // strings must change along with them.
        intent.putExtra("resultAction", "com.scanner.broadcast");
        intent.putExtra("data", "data");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setSuccessSound(DeviceInfoActivity deviceInfoActivity, boolean z) {
        // The only setter whose extra comes from the caller; setFailureSound, for example, always
        // sends false.
        Intent intent = new Intent("com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID").putExtra("successSound", z);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setFailureSound(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID").putExtra("failureSound", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setTrimLeft(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID").putExtra("num", 0);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Passes null hints, so the chosen writer uses its own defaults.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        Writer writer;

        // Dispatches on ZXing's BarcodeFormat ordinal, so the result depends on that enum's
        // declaration order. For example, QR_CODE at 11 selects QRCodeWriter and UPC_E at 15
        // selects UPCEWriter.
        int ordinal = format.ordinal();
        switch (ordinal) {
            case 0:
                writer = new AztecWriter();
                break;
            case 1:
                writer = new CodaBarWriter();
                break;
            case 2:
                writer = new Code39Writer();
                break;
            case 3:
                writer = new Code93Writer();
                break;
            case 4:
                writer = new Code128Writer();
                break;
            case 5:
                writer = new DataMatrixWriter();
                break;
            case 6:
                writer = new EAN8Writer();
                break;
            case 7:
                writer = new EAN13Writer();
                break;
            case 8:
                writer = new ITFWriter();
                break;
            default:
                // Ordinals 9, 12 and 13, and any above 15, fall through to the exception; a null
                // format fails earlier, at ordinal().
                switch (ordinal) {
                    case 10:
                        writer = new PDF417Writer();
                        break;
                    case 11:
                        writer = new QRCodeWriter();
                        break;
                    case 14:
                        writer = new UPCAWriter();
                        break;
                    case 15:
                        writer = new UPCEWriter();
                        break;
                    default:
                        throw new IllegalArgumentException("No encoder available for format " + format);
                }
        }
        // A new writer is built on each call and receives the original format and hints.
        return writer.encode(contents, format, width, height, hints);
    }

    @Override
    public void encode(EncoderContext encoderContext) {
        StringBuilder sb = new StringBuilder();
        // Slot 0 holds a placeholder for the length header, which is filled in later or left as 0.
        sb.append((char) 0);
        // Consumes characters one at a time. It stops once lookAheadTest at the advanced position
        // no longer returns 5 and sets newEncoding to 0; the character just appended stays in the
        // output.
        while (encoderContext.hasMoreCharacters()) {
            sb.append(encoderContext.getCurrentChar());
            encoderContext.pos++;
            if (EncodingCheck.lookAheadTest(encoderContext.msg, encoderContext.pos, 5) != 5) {
                encoderContext.newEncoding = 0;
                break;
            }
        }
        // length counts only the data characters, while currentSize adds one codeword for a
        // one-byte header. For example, 10 existing codewords and 20 characters give 31.
        int length = sb.length() - 1;
        int currentSize = encoderContext.codewords.length() + length + 1;
        encoderContext.updateSymbolInfo(currentSize);
        int remaining = encoderContext.symbolInfo.dataCapacity - currentSize;
        // The header is written when input remains or the symbol has spare capacity. When the data
        // exactly fills the symbol, the placeholder 0 stays.
        if (encoderContext.hasMoreCharacters() || remaining > 0) {
            // Up to 249 characters fit in one header byte, and 250 to 1555 need two. For example,
            // 300 gives 300/250 + 249 = 250, followed by 300 % 250 = 50.
            if (length <= 249) {
                sb.setCharAt(0, (char) length);
            } else if (length > 1555) {
                // 1555 is the largest length whose first byte, 1555/250 + 249 = 255, still fits in
                // a byte.
                throw new IllegalStateException("Message length not in valid ranges: " + length);
            } else {
                sb.setCharAt(0, (char) ((length / 250) + 249));
                sb.insert(1, (char) (length % 250));
            }
        }
        int length3 = sb.length();
        for (int i2 = 0; i2 < length3; i2++) {
            // Randomise each codeword by its position in the output.
            int codeword = sb.charAt(i2) + (((encoderContext.codewords.length() + 1) * 149) % 255) + 1;
            // The added term is between 1 and 255, so one subtraction of 256 keeps any input from
            // 0 to 255 within a byte.
            if (codeword > 255) {
                codeword -= 256;
            }
            encoderContext.writeCodeword((char) codeword);
        }
    }


}
