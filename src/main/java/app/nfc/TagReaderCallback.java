/*
 * Handles each tag found in reader mode. It decides from the shared NfcManager state whether to
 * read or write the tag and posts every outcome to the activity's UI thread. A read collects the
 * tag id and the NDEF text through messageToText; a write sends pendingText through writeTag.
 */
package app.nfc;

import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import app.alerts.DispatchTask;
import app.bridge.DeviceInfoActivity;
import app.bridge.NfcTagRunnable;
import app.bridge.ResultMapper;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import runnables.CodedTask;

public final class TagReaderCallback implements NfcAdapter.ReaderCallback {

    public final NfcManager manager;

    public TagReaderCallback(NfcManager nfcManager) {
        this.manager = nfcManager;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        NfcManager nfcManagerInstance = this.manager;
        boolean isWriteMode = nfcManagerInstance.reading;
        DeviceInfoActivity activity = (DeviceInfoActivity) nfcManagerInstance.activity;
        // Writing happens only when reading is true and pendingText is set; in every other case
        // the tag is read.
        if (!isWriteMode || nfcManagerInstance.pendingText == null) {
            Intrinsics.checkNotNull(tag);
            byte[] id = tag.getId();
            Intrinsics.checkNotNullExpressionValue(id, "getId(...)");
            String tagId = ArraysKt.joinToString(id, "", "", "", -1, "...", new ResultMapper(3));

            Ndef ndefTag = Ndef.get(tag);
            String tagData = "";
            if (ndefTag != null) {
                try {
                    ndefTag.connect();
                    if (ndefTag.isConnected()) {
                        // The message cached at discovery is used first, and getNdefMessage, which
                        // reads the tag again, is the fallback. A tag with no message leaves
                        // tagData empty.
                        NdefMessage ndefMessage = ndefTag.getCachedNdefMessage();
                        if (ndefMessage != null) {
                            String text = NfcManager.messageToText(ndefMessage);
                            ndefTag.close();
                            tagData = text;
                        } else {
                            ndefMessage = ndefTag.getNdefMessage();
                            if (ndefMessage == null) {
                                ndefTag.close();
                            } else {
                                String text = NfcManager.messageToText(ndefMessage);
                                ndefTag.close();
                                tagData = text;
                            }
                        }
                    }
                } catch (Exception exception) {
                    // A read error closes the tag without any report and leaves tagData empty, so
                    // it is handled like a tag with no data.
                    try {
                        ndefTag.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Non-empty data goes to the callback as "data#id" through ActionRunnable kind 0;
            // otherwise only the tag id is passed on in a DispatchTask.
            if (tagData.length() > 0) {
                activity.runOnUiThread(new ActionRunnable(nfcManagerInstance, tagData, tagId, 0));
            } else {
                activity.runOnUiThread(new DispatchTask(nfcManagerInstance, 4, tagId));
            }
        } else {
            Intrinsics.checkNotNull(tag);
            String targetTextToWrite = (String) nfcManagerInstance.pendingText;
            if (targetTextToWrite == null) {
                activity.runOnUiThread(new CodedTask(7, nfcManagerInstance));
            } else {
                try {
                    // The write result, success or not, is posted together with the tag; if an
                    // exception is thrown, it is posted instead in a DispatchTask.
                    boolean writeSuccessful = NfcManager.writeTag(tag, targetTextToWrite);
                    activity.runOnUiThread(new NfcTagRunnable(writeSuccessful, nfcManagerInstance, tag));
                } catch (Exception exception) {
                    activity.runOnUiThread(new DispatchTask(nfcManagerInstance, 5, exception));
                }
            }
        }
    }
}
