/*
 * Runs one printer-service job chosen by mode, working on PrintUtil's shared static state. Mode 0
 * disables the bound service and sends it four numbered commands, and mode 1 writes four fixed
 * sequences. Mode 2 waits for text in PrintUtil.receiveBuffer to settle, decodes it from hex and
 * reports it through the handlers. Mode 3 sends PrintUtil.chunks one at a time, waiting while the
 * service reports busy, and any other mode loads EmojiCompat when it is configured. Modes 2 and 3
 * keep going by reposting PrintUtil.pollRunnable and PrintUtil.sendRunnable.
 */
package app.alert;

import android.os.Message;
import android.os.Parcel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import androidx.core.os.TraceCompat;
import androidx.emoji2.text.EmojiCompat;
import comm.CommServiceProxy;

public final class CommandTask implements Runnable {
   public final int mode;

   public CommandTask(int mode) {
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            // Any exception is swallowed, including a failed cast or a null service, so this
            // startup step fails silently.
            try {
               ((CommServiceProxy) PrintUtil.service).setEnabled(false);
               // Command numbers are parsed from decimal strings, and each is sent with argument 1
               // in this fixed order.
               int command = Integer.parseInt("72");
               ((CommServiceProxy) PrintUtil.service).sendCommand(command, 1);
               command = Integer.parseInt("150");
               ((CommServiceProxy) PrintUtil.service).sendCommand(command, 1);
               command = Integer.parseInt("151");
               ((CommServiceProxy) PrintUtil.service).sendCommand(command, 1);
               command = Integer.parseInt("158");
               ((CommServiceProxy) PrintUtil.service).sendCommand(command, 1);
            } catch (Exception e) {
            }
            return;
         case 1:
            PrintUtil.write(new byte[]{});
            PrintUtil.write(new byte[]{});
            PrintUtil.write(new byte[]{});
            PrintUtil.write(new byte[]{});
            return;
         case 2: {
            // pollCount works as a settle counter. A pass with it at 1 or below bumps it and
            // reposts pollRunnable after 200 ms, so the buffer is processed only on a later pass,
            // once the count is above 1. Setting the count back to 1 and removing the pending
            // callback ends that wait.
            int polls = PrintUtil.pollCount;
            if (polls > 1) {
               PrintUtil.pollCount = 1;
               PrintUtil.timerHandler.removeCallbacks(PrintUtil.pollRunnable);
               Message message = new Message();
               message.what = 291;
               StringBuffer received = PrintUtil.receiveBuffer;
               // The first test marks the printer disconnected and sends message -1 on
               // PrintUtil.handler. Buffers holding 11, or equal to 00 followed by a space, send
               // nothing, but they are still cleared below.
               if (received.toString().contains("")) {
                  PrintUtil.connected = false;
                  (PrintUtil.pending = PrintUtil.handler.obtainMessage(-1)).sendToTarget();
               } else if (!received.toString().contains("11") && !received.toString().equals("00 ")) {
                  PrintUtil.connected = true;
                  if (received.toString().contains("")) {
                     (PrintUtil.pending = PrintUtil.handler.obtainMessage(2)).sendToTarget();
                  } else {
                     // An empty buffer returns here, which leaves receiveBuffer uncleared and
                     // sends no message.
                     if (received.toString().length() <= 0) {
                        return;
                     }

                     // the buffer holds space separated hex bytes
                     String[] tokens = received.toString().toLowerCase().split(" ");
                     byte[] bytes = new byte[tokens.length];

                     // Each token is two hex digits, high nibble first. For example, 4d gives 4
                     // shifted left 4 (64) OR 13, which is 77. split drops the trailing empty
                     // token left by a final space.
                     for (int index = 0; index < tokens.length; ++index) {
                        char[] digits = tokens[index].toCharArray();
                        int high = (byte) "0123456789abcdef".indexOf(digits[0]) << 4;
                        bytes[index] = (byte) ((byte) "0123456789abcdef".indexOf(digits[1]) | high);
                     }

                     try {
                        // The bytes are decoded with one charset and decoded again as UTF-8 when
                        // that result contains the checked text. The string is kept in
                        // PrintUtil.decoded.
                        if ((PrintUtil.decoded = new String(bytes, "")).contains("")) {
                           PrintUtil.decoded = new String(bytes, "UTF-8");
                        }
                     } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                     }

                     message.obj = PrintUtil.decoded;
                  }

                  // Message 291 goes to uiHandler even on the path that sent message 2, where obj
                  // stays unset.
                  PrintUtil.uiHandler.sendMessage(message);
               }

               PrintUtil.receiveBuffer.setLength(0);
            } else {
               PrintUtil.pollCount = polls + 1;
               PrintUtil.timerHandler.postDelayed(PrintUtil.pollRunnable, 200L);
            }
            return;
         }
         case 3:
            // Once the index reaches chunkCount, the index is reset, the list emptied and the
            // pending send dropped, which ends the loop.
            if (PrintUtil.chunkIndex >= PrintUtil.chunkCount) {
               PrintUtil.chunkIndex = 0;
               PrintUtil.chunks.clear();
               PrintUtil.handler.removeCallbacks(PrintUtil.sendRunnable);
            } else {
               try {
                  CommServiceProxy proxy = (CommServiceProxy) PrintUtil.service;
                  // transaction 2 of the service reports whether it is busy
                  Parcel request = Parcel.obtain();
                  Parcel reply = Parcel.obtain();
                  int status;
                  try {
                     request.writeInterfaceToken("com.sdk.ICommService");
                     // This is a raw binder call. readException rethrows a remote failure, and a
                     // status of 1 postpones this chunk by 10 ms.
                     proxy.remote.transact(2, request, reply, 0);
                     reply.readException();
                     status = reply.readInt();
                  } finally {
                     // The parcels are recycled even when the transaction throws.
                     reply.recycle();
                     request.recycle();
                  }

                  if (status == 1) {
                     PrintUtil.handler.postDelayed(PrintUtil.sendRunnable, 10L);
                  } else {
                     // A null chunk is skipped but still counted, and write failures are only
                     // logged. On this branch the index always advances and the next chunk is
                     // posted at once.
                     byte[] chunk = PrintUtil.chunks.get(PrintUtil.chunkIndex);
                     if (chunk != null) {
                        try {
                           PrintUtil.outputStream.write(chunk);
                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                     }

                     ++PrintUtil.chunkIndex;
                     PrintUtil.handler.postDelayed(PrintUtil.sendRunnable, 0L);
                  }
               } catch (Exception e) {
               }
            }
            return;
         default:
            try {
               // endSection runs on both the normal and the failing path, so the trace section is
               // closed before any Throwable is rethrown.
               TraceCompat.beginSection("EmojiCompat.EmojiCompatInitializer.run");
               if (EmojiCompat.isConfigured()) {
                  EmojiCompat.get().load();
               }
            } catch (Throwable e) {
               TraceCompat.endSection();
               throw e;
            }

            TraceCompat.endSection();
            return;
      }
   }
}
