/*
 * Turns the binder of a bound service into a CommService and stores it in PrintUtil.service. When
 * the result is not null, it schedules the mode-0 startup command job 500 ms later.
 */
package app.alert;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import comm.CommService;
import comm.CommServiceProxy;

public final class PrinterServiceConnection implements ServiceConnection {
   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      CommService service;
      if (binder == null) {
         service = null;
      } else {
         // A same-process binder yields its own CommService. Otherwise a CommServiceProxy wraps
         // the remote binder.
         IInterface local = binder.queryLocalInterface("com.sdk.ICommService");
         if (local != null && local instanceof CommService) {
            service = (CommService) local;
         } else {
            CommServiceProxy proxy = new CommServiceProxy();
            service = proxy;
            proxy.remote = binder;
         }
      }

      PrintUtil.service = service;
      // new Handler() uses the looper of the thread delivering this callback.
      if (service != null) {
         (new Handler()).postDelayed(new CommandTask(0), 500L);
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
   }
}
