/*
 * Handles messages in one of two roles fixed by type. Type 0 takes message 291, drops known status
 * texts, broadcasts the rest as scanned data and then clears PrintUtil.receiveBuffer. Type 1 turns
 * messages -1 and 2 into broadcasts carrying 1 and 0. For message 1 it appends the text to the
 * receive buffer and restarts PrintUtil.pollRunnable. Any other type falls back to Handler's
 * default handling.
 */
package app.alert;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdaren.vgeepad.MainActivity;

public class ScanHandler extends Handler {
   public final int type;

   public ScanHandler(int type) {
      this.type = type;
   }

   public ScanHandler(Looper looper, int type) {
      super(looper);
      this.type = type;
   }

   public ScanHandler(Looper looper, Callback callback, int type) {
      super(looper, callback);
      this.type = type;
   }

   @Override
   public void handleMessage(Message message) {
      switch (this.type) {
         case 0:
            if (message.what == 291) {
               if (message.obj != null) {
                  String text = "" + message.obj;
                  // Text matching any listed marker, such as start or MM, is ignored and leaves
                  // the receive buffer untouched.
                  if (!text.trim().contains("##56") && !text.trim().contains("") && !text.trim().contains("##55") && !text.trim().equals("start") && !text.trim().equals("") && !text.trim().equals("") && !text.trim().contains("") && !text.trim().contains("") && !text.trim().contains("") && !text.trim().contains("find bl end err") && !text.trim().equals("") && !text.trim().equals("11 ") && !text.trim().equals("MM")) {
                     // Fixed substrings are stripped before the text goes out as the data extra.
                     text = text.replace("", "");
                     text = text.replace("", "").replace("", "");
                     Intent intent = new Intent();
                     intent.setAction("com.qs.scancode");
                     intent.putExtra("data", text);
                     PrintUtil.activity.sendBroadcast(intent);
                     PrintUtil.receiveBuffer.setLength(0);
                  }
               }
            }
            return;
         case 1: {
            int what = message.what;
            if (what != -1) {
               if (what != 1) {
                  if (what == 2) {
                     Intent intent = new Intent("com.qs.getmassage");
                     intent.putExtra("message", 0);
                     PrintUtil.activity.sendBroadcast(intent);
                  }
               } else {
                  String text = (String) message.obj;
                  if (text.trim() != "") {
                     MainActivity activity = PrintUtil.activity;
                     // Text that is empty after trimming, equals start, or contains ##55 is not
                     // buffered.
                     if (!text.trim().contains("##55") && !text.trim().equals("start") && text.trim().length() != 0) {
                        PrintUtil.receiveBuffer.append(text);
                        // Resetting pollCount to 1 and reposting pollRunnable at once restarts the
                        // settle wait, so each new piece of text delays processing of the buffer.
                        PrintUtil.pollCount = 1;
                        Handler timer = PrintUtil.timerHandler;
                        CommandTask poll = PrintUtil.pollRunnable;
                        timer.removeCallbacks(poll);
                        timer.post(poll);
                     }
                  }
               }
            } else {
               Intent intent = new Intent("com.qs.getmassage");
               intent.putExtra("message", 1);
               PrintUtil.activity.sendBroadcast(intent);
            }
            return;
         }
         default:
            super.handleMessage(message);
      }

   }
}
