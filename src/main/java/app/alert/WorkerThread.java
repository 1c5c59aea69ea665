/*
 * Runs one of three loops, chosen by the constructor used. The no-argument form reads
 * PrintUtil.inputStream forever, hex-encoding each read and sending it as message 1 on
 * PrintUtil.handler. The group-and-name form parks the thread forever at the lowest priority. The
 * name-only form serves okio's AsyncTimeout queue, calling timedOut on each expired timeout.
 */
package app.alert;

import com.ixdaren.vgeepad.MainActivity;

import java.io.IOException;

import okio.AsyncTimeout;

public final class WorkerThread extends Thread {
   public final int mode;

   public WorkerThread() {
      this.mode = 0;
   }

   public WorkerThread(ThreadGroup group, String name) {
      super(group, name);
      this.mode = 1;
   }

   public WorkerThread(String name) {
      super(name);
      this.mode = 2;
   }

   /**
    * The thread loops on wait, so any wakeup without an interrupt keeps it parked, and only an
    * interrupt returns.
    */
   private final void waitForever() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
      synchronized (this) {
         try {
            while (true) {
               this.wait();
            }
         } catch (InterruptedException e) {
         }
      }
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            // The no-argument constructor gives no Runnable, so super.run() does nothing here.
            super.run();

            while (true) {
               MainActivity activity = PrintUtil.activity;
               int available = 0;
               try {
                  // busy-wait until the stream has data
                  for (; available == 0; available = PrintUtil.inputStream.available()) {
                  }

                  // The buffer is sized to the available bytes, and the copy into
                  // PrintUtil.readBuffer keeps only what read returned.
                  byte[] buffer = new byte[available];
                  int read = PrintUtil.inputStream.read(buffer);
                  if (read > 0) {
                     System.arraycopy(buffer, 0, PrintUtil.readBuffer = new byte[read], 0, read);
                     byte[] readBuffer = PrintUtil.readBuffer;
                     PrintUtil.received = PrintUtil.toHexString(readBuffer, readBuffer.length);
                     // Any data read marks the printer connected, while an IOException ends the
                     // thread.
                     PrintUtil.connected = true;
                     (PrintUtil.pending = PrintUtil.handler.obtainMessage(1)).obj = PrintUtil.received;
                     PrintUtil.pending.sendToTarget();
                  }
               } catch (IOException e) {
                  e.printStackTrace();
                  return;
               }
            }
         case 1:
            this.waitForever();
            return;
         default:
            // An interrupt is caught outside the inner loop and the watchdog simply resumes.
            while (true) {
               try {
                  while (true) {
                     AsyncTimeout timedOut;
                     synchronized (AsyncTimeout.class) {
                        // This runs under the AsyncTimeout class lock. When awaitTimeout returns
                        // head, the watchdog clears head and exits. A null result means nothing
                        // has expired yet, so it waits again.
                        timedOut = AsyncTimeout.awaitTimeout();
                        if (timedOut == AsyncTimeout.head) {
                           AsyncTimeout.head = null;
                           return;
                        }
                     }

                     if (timedOut != null) {
                        timedOut.timedOut();
                     }
                  }
               } catch (InterruptedException e) {
               }
            }
      }
   }
}
