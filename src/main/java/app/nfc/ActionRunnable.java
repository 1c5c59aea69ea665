/*
 * Defers one of two jobs to run() through untyped fields fixed at construction: kind 0 passes a
 * tag read to the NfcManager's callback, and any other kind starts loading emoji font metadata on
 * a supplied executor. TagReaderCallback builds the kind 0 form and posts it to the UI thread, so
 * the callback runs there.
 */
package app.nfc;

import android.content.Context;

import app.delegate.DelegateWrapper;

import emoji.DefaultConfigFactory;

import fonts.FontConfig;

import java.util.concurrent.ThreadPoolExecutor;

import androidx.emoji2.text.EmojiCompat;

import metadata.ExecutorLoadCallback;
import metadata.FontMetadataLoader;

/**
 * kind fixes how the three fields are cast: 0 expects NfcManager, data and tag id; any other value
 * expects DelegateWrapper, MetadataRepoLoaderCallback and ThreadPoolExecutor.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public ActionRunnable(Object obj, Object obj2, Object obj3, int i) {
    this.kind = i;
this.first = obj;
this.second = obj2;
this.third = obj3;
    }

    @Override
    public final void run() {
    switch(this.kind) {
        case 0:
                // Reports data read from a tag together with the tag id
                NfcManager nfcManager = (NfcManager) this.first;
                String tagData = (String)this.second;
                String tagId = (String)this.third;
                NfcCallback nfcCallback = (NfcCallback)nfcManager.callback;
                // Nothing is reported when no callback has been attached, and the read is dropped.
                if(nfcCallback != null) {
                    // Data and id are joined with '#', so data "abc" and id "XYZ" arrive as
                    // "abc#XYZ" with success true.
                    nfcCallback.onTagScanned(tagData + "#" + tagId, true);
                }
                return;
        default:
            // Loads the emoji font metadata on the given executor
            DelegateWrapper delegateWrapper = (DelegateWrapper) this.first;
            EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) this.second;
            ThreadPoolExecutor executorService = (ThreadPoolExecutor) this.third;
            try {

                Context context = (Context) delegateWrapper.delegate;
                FontConfig controller = DefaultConfigFactory.createConfig(context);
                // A missing font config is thrown so that it takes the same failure path as any
                // other error below.
                if (controller == null) {
                    throw new RuntimeException("EmojiCompat font provider " + "not available on this device.");
                }
                FontMetadataLoader loader = (FontMetadataLoader) controller.loader;
                // The executor is set under the loader's own lock, before load is called.
                synchronized (loader.lock) {
                    loader.executor = executorService;
                }
                final ExecutorLoadCallback metadataRepoLoader = new ExecutorLoadCallback(callback, executorService);
                loader.load(metadataRepoLoader);
            } catch (Throwable t) {
                // Any failure, including the missing config, is reported to the callback, and then
                // the executor is shut down.
                callback.onFailed(t);
                executorService.shutdown();
            }
            return;
    }
    }
}
