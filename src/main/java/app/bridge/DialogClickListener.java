/*
 * Acts as the click handler for several dialogs; kind picks the action and target holds what it
 * acts on. Kind 0 opens the system app-details settings for the MainActivity in target, and kind 1
 * finishes that activity's task affinity. Kind 2 starts a download for the string in target. Any
 * other kind dismisses the ProgressDialog in target and clears UpdateManager.updating. Kind 2
 * attaches a kind 3 listener to its Cancel button, so the two branches share the updating flag.
 */
package app.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.alert.UpdateDownload;
import app.alert.UpdateManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import com.ixdaren.vgeepad.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick. The type of target must match that branch, or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object obj = this.target;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                mainActivity.startActivity(intent);
                return;
            case 1:
                ((Activity) obj).finishAffinity();
                return;
            case 2:
                String str = (String) obj;
                Activity activity = UpdateManager.activity;
                // Ignored when no live activity is registered or a download is already running.
                // updating is set before any async work, so a repeated click is dropped.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !UpdateManager.updating) {
                    UpdateManager.updating = true;
                    ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("正在下载");
                    // A horizontal bar filled from 0 to the max of 100.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Not cancelable, so only the Cancel button closes it.
                    // That button's kind 3 listener also resets the updating flag.
                    progressDialog.setCancelable(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage("正在下载更新包... 0%");
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogClickListener(3, progressDialog));
                    progressDialog.show();
                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                    // UpdateDownload runs on the IO dispatcher in a new scope, with the string,
                    // the dialog and the activity.
                    CoroutineDispatcher scheduler = Dispatchers.getIO();
                    // A root Job is added only when the scheduler's context has none.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(scheduler.get(Job.Key) == null ? scheduler.plus(JobKt.Job(null)) : scheduler), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new UpdateDownload(str, progressDialog, activity, null));
                    break;
                }
                break;
            // Reached for kind 3 and any higher kind.
            default:
                ((ProgressDialog) obj).dismiss();
                UpdateManager.updating = false;
                return;
        }
    }
}
