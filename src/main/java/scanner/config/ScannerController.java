package scanner.config;

import a5.g;

import android.content.Context;
import android.content.Intent;

import g1.ReaderAction;

import app.bridge.DeviceInfoActivity;

import java.util.Map;

import m5.ScannerListener;

import a0.StringJoiner;

import t4.f_2;

import u2.IntentHelper;

import z4.h_2;

// Sends configuration broadcasts to the scanner service and picks barcode writers by format.
public final class ScannerController implements ScannerListener, ReaderAction, t4.e_2, z4.b_2 {

    public static ScannerController instance;
    public static ScannerController secondaryInstance;

    public static ScannerController getInstance() {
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
        Intent intent = IntentHelper.create("com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID", 2, "function");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(int i, Object obj) {

    }

    @Override
    public void startScan(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = IntentHelper.create("com.rscja.scanner.action.START_BARCODE_RFID", 2, "function");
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
        Intent intent = IntentHelper.create("com.rscja.scanner.action.FORMAT_BARCODE", 0, "format");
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
        Intent intent = IntentHelper.create("com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID", 0, "num");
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
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.SCAN_FAILURE_BROADCAST", "enable", true);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }


    @Override
    public void setTab(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID", "tab", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setVibrate(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.VIBRATE_BARCODE_RFID", "vibrate", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setReleaseScan(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.SCAN_RELEASESCAN", "enable", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setEnterKey(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID", "enter", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScan(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID", "isContinuous", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setOutputMode(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = IntentHelper.create("com.rscja.scanner.action.OUTPUT_BARCODE_RFID", 2, "mode");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void requestScanResult(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = new Intent("com.rscja.scanner.action.SCAN_RESULT_BROADCAST");
        intent.putExtra("resultAction", "com.scanner.broadcast");
        intent.putExtra("data", "data");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setSuccessSound(DeviceInfoActivity deviceInfoActivity, boolean z) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID", "successSound", z);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setFailureSound(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = r4.IntentFactory.create("com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID", "failureSound", false);
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public void setTrimLeft(DeviceInfoActivity deviceInfoActivity) {
        Intent intent = IntentHelper.create("com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID", 0, "num");
        intent.setPackage("");
        deviceInfoActivity.sendBroadcast(intent);
    }

    @Override
    public w4.b_2 s(String str, t4.a_2 format, int i, int i2, Map map) throws f_2 {
        t4.e_2 writer;

        int ordinal = format.ordinal();
        switch (ordinal) {
            case 0:
                writer = new x5.b_2(4);
                break;
            case 1:
                writer = new a5.b_2();
                break;
            case 2:
                writer = new g(2);
                break;
            case 3:
                writer = new g(3);
                break;
            case 4:
                writer = new g(1);
                break;
            case 5:
                writer = new f2.g();
                break;
            case 6:
                writer = new a5.f_2(1);
                break;
            case 7:
                writer = new a5.f_2(0);
                break;
            case 8:
                writer = new g(0);
                break;
            default:
                switch (ordinal) {
                    case 10:
                        writer = new x5.b_2(1);
                        break;
                    case 11:
                        writer = new k5.a_2(0);
                        break;
                    case 14:
                        writer = new n5.a_2(1);
                        break;
                    case 15:
                        writer = new a5.f_2(2);
                        break;
                    default:
                        throw new IllegalArgumentException("No encoder available for format " + format);
                }
        }
        return writer.s(str, format, i, i2, map);
    }

    @Override
    public void t(z4.c_2 encoderContext) {
        StringBuilder sb = new StringBuilder();
        sb.append((char) 0);
        while (encoderContext.b()) {
            sb.append(encoderContext.a());
            encoderContext.d++;
            if (h_2.m(encoderContext.a, encoderContext.d, 5) != 5) {
                encoderContext.e = 0;
                break;
            }
        }
        int length = sb.length() - 1;
        int length2 = encoderContext.c.length() + length + 1;
        encoderContext.c(length2);
        int i = encoderContext.f.b - length2;
        if (encoderContext.b() || i > 0) {
            if (length <= 249) {
                sb.setCharAt(0, (char) length);
            } else if (length > 1555) {
                throw new IllegalStateException(StringJoiner.join("Message length not in valid ranges: ", length));
            } else {
                sb.setCharAt(0, (char) ((length / 250) + 249));
                sb.insert(1, (char) (length % 250));
            }
        }
        int length3 = sb.length();
        for (int i2 = 0; i2 < length3; i2++) {
            // Randomise each codeword by its position in the output.
            int codeword = sb.charAt(i2) + (((encoderContext.c.length() + 1) * 149) % 255) + 1;
            if (codeword > 255) {
                codeword -= 256;
            }
            encoderContext.d((char) codeword);
        }
    }


}
