package app.alert

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Starts the update check whenever the main screen resumes, and drops the job with it. */
class UpdateLifecycleObserver : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        if (UpdateManager.job?.isActive != true && !UpdateManager.updating) {
            UpdateManager.check()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        UpdateManager.cancelJob()
        UpdateManager.activity = null
        UpdateManager.errorListener = null
    }
}
