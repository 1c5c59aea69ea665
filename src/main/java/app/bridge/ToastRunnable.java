package app.bridge;

import android.widget.Toast;

import com.ixdaren.vgeepad.MainActivity;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final o6.i_2 resultHolder;

    public ToastRunnable(MainActivity mainActivity, o6.i_2 resultHolder, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.resultHolder = resultHolder;
    }

 @Override
 public final void run() {
  switch(kind) {
   case 0:
    Toast.makeText(activity, (CharSequence) ((b6.c_2) this.resultHolder.g).g, 0).show();
    break;
   case 1:
    Toast.makeText(activity, (CharSequence) ((b6.c_2) this.resultHolder.g).g, 0).show();
    break;
   case 2:
    Toast.makeText(activity, (CharSequence) ((b6.c_2) this.resultHolder.g).g, 0).show();
    break;
   default:
    Toast.makeText(activity, (CharSequence) ((b6.c_2) this.resultHolder.g).g, 0).show();
   break;
  }
 }
}
