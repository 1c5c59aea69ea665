// Stand-in for the library-internal menu-presenter callback that ScannerCommandSender implements;
// both methods are the ones it overrides.
package settings;

public interface Configurable {

    void onSettingChanged(Setting setting, boolean triggerScan);

    boolean isSupported(Setting setting);
}
