/*
 * Toasts the result of a JavaScript evaluation unless it is null or looks blank: an empty string,
 * the text null, or two single quotes.
 */
package app.bridge;

import android.webkit.ValueCallback;
import android.widget.Toast;

import com.ixdaren.vgeepad.MainActivity;

public final class ToastValueCallback implements ValueCallback {
    public final MainActivity activity;

    public ToastValueCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        MainActivity mainActivity = this.activity;
        if (str != null) {
            if (!str.equals("") && !str.equals("null") && !str.equals("''") && !str.equals("")) {
                Toast.makeText(mainActivity, str, 0).show();
            }
        }
        // Cleared on every result, including null, so another exclusive event can be sent.
        mainActivity.exclusiveCallPending = false;
    }
}
