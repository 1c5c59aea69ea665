package scanner;

import android.content.Context;

import app.bridge.DeviceInfoActivity;

/**
 * A hardware scanner backend: each call sends one configuration or control broadcast to the
 * vendor scanner service.
 */
public interface ScannerListener {
    void enableFunction(DeviceInfoActivity activity);

    void startScan(Context context);

    void openScanner(DeviceInfoActivity activity);

    void setFormat(DeviceInfoActivity activity);

    void setSuffix(DeviceInfoActivity activity);

    void setTrimRight(DeviceInfoActivity activity);

    void setPrefix(DeviceInfoActivity activity);

    void setFilterChars(DeviceInfoActivity activity);

    void setFailureBroadcast(DeviceInfoActivity activity);

    void setTab(DeviceInfoActivity activity);

    void setVibrate(DeviceInfoActivity activity);

    void setReleaseScan(DeviceInfoActivity activity);

    void setEnterKey(DeviceInfoActivity activity);

    void setContinuousScan(DeviceInfoActivity activity);

    void setOutputMode(DeviceInfoActivity activity);

    void requestScanResult(DeviceInfoActivity activity);

    void setSuccessSound(DeviceInfoActivity activity, boolean enabled);

    void setFailureSound(DeviceInfoActivity activity);

    void setTrimLeft(DeviceInfoActivity activity);
}
