/*
 * One click handler serves several SettingsActivity buttons, and action picks the behaviour. 0
 * opens a fixed website in a browser, 1 opens system accessibility settings, 2 handles the
 * infrared button according to its current label, and any other value checks NFC. Each branch
 * reports its outcome with a toast or a dialog, and failures to start an external screen are
 * caught and shown as toasts.
 */
package app.bridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaren.vgeepad.R;
import com.ixdaren.vgeepad.SettingsActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch(action) {
            case 0:
                try {
                    // Starting the browser throws when no app handles the link, and the catch
                    // turns that into a toast.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example")));
                    Toast.makeText(activity, "正在打开官网", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.getMessage();
                    Toast.makeText(activity, "无法打开浏览器，请检查网络", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                try {
                    activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                    // The app name from resources is quoted in the toast so the user can find this
                    // app in the accessibility list.
                    Toast.makeText(activity, "请找到并开启 \"" + activity.getString(R.string.app_name) + "\" 的无障碍服务", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "无法打开无障碍设置", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                TextView irButton = activity.btnIr;
                // btnIr must be assigned by the activity before clicks arrive; otherwise this
                // throws UninitializedPropertyAccessException.
                if (irButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnIr");
                    throw null;
                }
                CharSequence text = irButton.getText();
                // The button's label picks the branch: "配置说明" shows setup steps, "前往设置" checks
                // infrared support and permission, and any other text reports infrared as ready.
                if (Intrinsics.areEqual(text, "配置说明")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    // 依次设置标题、正文、确认按钮文字和按钮监听
                    builder.setTitle("📋 快速配置Wedge应用说明");
                    // trimIndent removes the common leading indentation and the blank first and
                    // last lines. The steps embed this app's package name, the broadcast action
                    // com.vgee.irscan and the extra key data_string.
                    builder.setMessage(StringsKt.trimIndent("\n            请手动打开DataWedge或InfoWedge：\n            \n            1️⃣ 在系统中找到\"Wedge\"应用并打开\n            2️⃣ 点击\"+\"新建配置文件（vendor）\n            3️⃣ 关联应用：" + activity.getPackageName() + "\n            4️⃣ 找到并启用 Intent输出（广播）\n            5️⃣ Intent操作：com.vgee.irscan\n            5️⃣ Intent交付：广播Intent\n            6️⃣ Intent参数：data_string\n            \n            保存并退出后激活红外IR即可识别数据\n        "));
                    builder.setPositiveButton("我知道了", null);
                    builder.show();
                } else if (Intrinsics.areEqual(text, "前往设置")) {
                    // Checked in order: first whether infrared hardware is missing, then whether
                    // TRANSMIT_IR is already granted; only when both fail does it open this app's
                    // details screen so the user can grant the permission.
                    if (!activity.getPackageManager().hasSystemFeature("android.hardware.consumerir")) {
                        Toast.makeText(activity, "此设备不支持红外功能", Toast.LENGTH_SHORT).show();
                    } else if (activity.checkSelfPermission("android.permission.TRANSMIT_IR") == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, "红外功能可用", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: Uri opens the details screen for this app instead of
                            // the app list.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                            Toast.makeText(activity, "请在应用权限中授予红外权限", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, "请在系统设置中手动授予红外权限", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "红外IR功能已就绪", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                // A null default adapter means the device has no NFC hardware.
                if (nfcAdapter == null) {
                    Toast.makeText(activity, "此设备不支持NFC", Toast.LENGTH_SHORT).show();
                } else if (!nfcAdapter.isEnabled()) {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    } catch (Exception e) {
                        // When the NFC settings screen cannot be started, the general wireless
                        // settings screen is opened instead.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                } else {
                    Toast.makeText(activity, "NFC功能正常，可刷卡使用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
