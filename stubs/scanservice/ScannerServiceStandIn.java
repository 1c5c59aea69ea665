// Stand-in for the handheld's vendor scanner service, which lives in another program on the device: a
// broadcast receiver that runs and tests register. It records where scan results are to be sent
// (SCAN_RESULT_BROADCAST: extras "resultAction" and "data" = the extra key), and answers a start-scan
// broadcast with a result broadcast carrying the code it was given (nextCode): START_BARCODE_RFID → the
// configured result action with the code under the configured key; ACTION_START_SCAN → the scanner
// service broadcast with the code under "scannerdata".
package scanservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScannerServiceStandIn extends BroadcastReceiver {
    public static final String RSCJA_RESULT_CONFIG = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST";
    public static final String ANDROID_RESULT_CONFIG = "android.intent.action.SCAN_RESULT_BROADCAST";
    public static final String RSCJA_START = "com.rscja.scanner.action.START_BARCODE_RFID";
    public static final String ANDROID_START = "android.intent.action.START_BARCODE_RFID";
    public static final String SERVICE_START = "com.android.server.scan.ACTION_START_SCAN";
    public static final String SERVICE_RESULT = "com.android.server.scannerservice.broadcast";
    public static final String SERVICE_RESULT_KEY = "scannerdata";

    // The code the next scan reads; null = nothing in front of the scanner, no result is sent.
    public volatile String nextCode;

    // The last result configuration received: the action and the extra key results are sent with.
    public volatile String resultAction;
    public volatile String resultKey;

    // Every action received, in order.
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RSCJA_RESULT_CONFIG);
        filter.addAction(ANDROID_RESULT_CONFIG);
        filter.addAction(RSCJA_START);
        filter.addAction(ANDROID_START);
        filter.addAction(SERVICE_START);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        received.add(action);
        String code = nextCode;
        switch (action) {
            case RSCJA_RESULT_CONFIG:
            case ANDROID_RESULT_CONFIG:
                resultAction = intent.getStringExtra("resultAction");
                resultKey = intent.getStringExtra("data");
                break;
            case RSCJA_START:
            case ANDROID_START:
                String target = resultAction;
                String key = resultKey;
                if (code != null && target != null && !target.isEmpty() && key != null) {
                    context.sendBroadcast(new Intent(target).putExtra(key, code));
                }
                break;
            case SERVICE_START:
                if (code != null) {
                    context.sendBroadcast(new Intent(SERVICE_RESULT).putExtra(SERVICE_RESULT_KEY, code));
                }
                break;
            default:
                break;
        }
    }
}
