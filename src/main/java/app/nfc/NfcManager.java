/*
 * Serves three separate roles, chosen by constructor, that reuse the same untyped fields: an NFC
 * reader and writer for DeviceInfoActivity, a holder of a fused location client for MainActivity,
 * and a stream error tracker for a connection Call. In the NFC role, attach must run before
 * startReading because it fills adapter and callback. startReading then hands tags to
 * TagReaderCallback, which uses the static text and write helpers here. In the connection role,
 * openStream creates streams through the codec, and handleIoError updates the shared Connection
 * counters under that connection's lock.
 */
package app.nfc;

import android.location.Location;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import app.bridge.DeviceInfoActivity;
import app.bridge.NfcLocationListener;
import app.bridge.ResultMapper;

import codec.StreamCodec;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.ixdaren.vgeepad.MainActivity;

import connection.Call;
import connection.Connection;
import connection.Finder;

import http.StreamBuilder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

import markers.Unset;

import streams.ErrorCode;
import streams.ResetException;
import streams.ShutdownException;

import values.ValueHolder;

public final class NfcManager {

    /**
     * Holds the NfcAdapter after attach, the FusedLocationProviderClient in the location role, or
     * the Finder in the connection role. In the NFC role it is null until attach, and it stays
     * null on devices without NFC.
     */
    public Object adapter;

    public final Object activity;

    /**
     * Holds the NfcCallback in the NFC role, a ValueHolder starting at Unset in the location role,
     * or the StreamCodec in the connection role.
     */
    public Object callback;

    /**
     * Holds the text to write to the next tag in the NFC role, the registered LocationCallback in
     * the location role, or the codec's Connection in the connection role.
     */
    public Object pendingText;
    /**
     * In the NFC role, true together with a set pendingText makes TagReaderCallback write instead
     * of read. handleIoError sets it to true and unregisterListener clears it.
     */
    public boolean reading;

    public NfcManager(MainActivity activity) {
        this.activity = activity;
        this.adapter = LocationServices.getFusedLocationProviderClient(activity);
        this.callback = new ValueHolder(Unset.INSTANCE);
    }

    public NfcManager(DeviceInfoActivity deviceInfoActivity) {
        this.activity = deviceInfoActivity;
    }

    public NfcManager(Call call, Finder finder, StreamCodec codec) {
        Intrinsics.checkNotNullParameter(finder, "finder");
        this.activity = call;
        this.adapter = finder;
        this.callback = codec;
        this.pendingText = codec.getConnection();
    }

    public final void attach(NfcCallback nfcCallback) {
        this.callback = nfcCallback;
        // The adapter is fetched again on every attach; a null result means the device has no NFC
        // hardware.
        this.adapter = NfcAdapter.getDefaultAdapter((DeviceInfoActivity) this.activity);
        NfcAdapter nfcAdapter = (NfcAdapter) this.adapter;
        if (nfcAdapter == null) {
            // The problem is reported through the callback instead of thrown; adapter stays null,
            // so startReading does nothing.
            nfcCallback.onError("设备不支持NFC功能");
        } else {
            if (nfcAdapter.isEnabled()) {
                // An enabled adapter needs no report. A disabled one is kept and reported, and
                // startReading skips it until NFC is switched on.
                return;
            }
            nfcCallback.onError("请在系统设置中开启NFC功能");
        }
    }

    public final StreamBuilder openStream(final boolean flag) {
        try {
            final StreamBuilder newS = ((StreamCodec) this.callback).createStream(flag);
            if (newS == null) {
                return newS;
            }
            newS.owner = this;
            return newS;
        } catch (Exception e) {
            // IOExceptions can arrive here without being declared
            if (e instanceof IOException) {
                handleIoError((IOException) e);
            }
            throw e;
        }
    }

    public final void startReading() {
        NfcAdapter nfcAdapter = (NfcAdapter) this.adapter;
        // Does nothing, without any report, before attach, on devices without NFC, or while NFC is
        // switched off.
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            return;
        }
        try {
            NfcAdapter nfcAdapter2 = (NfcAdapter) this.adapter;
            if (nfcAdapter2 != null) {
                // Reader mode sends every discovered tag of NFC-A, B, F or V type to a new
                // TagReaderCallback, and no extras bundle is passed.
                nfcAdapter2.enableReaderMode((DeviceInfoActivity) this.activity, new TagReaderCallback(this),
                        NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B |
                                NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V, null);
            }
        } catch (Exception ignored) {
        }
    }

    public final void stopReading() {
        try {
            NfcAdapter nfcAdapter = (NfcAdapter) this.adapter;
            if (nfcAdapter != null) {
                nfcAdapter.disableReaderMode((DeviceInfoActivity) this.activity);
            }
        } catch (Exception ignored) {
        }
    }

    public void unregisterListener() {
        // Here pendingText holds the registered LocationCallback; it is cleared whether or not
        // one was set.
        this.reading = false;
        if (this.pendingText != null) {
            ((FusedLocationProviderClient) this.adapter).removeLocationUpdates((LocationCallback) this.pendingText);
        }
        this.pendingText = null;
    }

    // Hands a fix to the listener; the last known location may be null.
    public final void deliverLocation(Location location, NfcLocationListener listener) {
        if (location != null) {
            listener.updateLocation(location);
        }
    }

    public void handleIoError(final IOException e) {
        this.reading = true;
        ((Finder) this.adapter).trackFailure(e);
        Connection conn = ((StreamCodec) this.callback).getConnection();
        Call owner = (Call) this.activity;
        // Counters and flags on the shared connection change only while its lock is held.
        synchronized (conn) {
            if (e instanceof ResetException) {
                // A refused stream is tolerated once. The first refusal only raises
                // refusedStreamCount to 1; the second raises it to 2, stops new streams and counts
                // a failure.
                if (((ResetException) e).errorCode == ErrorCode.REFUSED_STREAM) {
                    conn.refusedStreamCount++;
                    if (conn.refusedStreamCount > 1) {
                        conn.noNewStreams = true;
                        conn.failureCount++;
                    }
                } else if (((ResetException) e).errorCode != ErrorCode.CANCEL || !owner.canceled) {
                    conn.noNewStreams = true;
                    conn.failureCount++;
                }
            } else if (conn.multiplexed == null || (e instanceof ShutdownException)) {
                conn.noNewStreams = true;
                if (conn.successCount == 0) {
                    Connection.connectFailed(owner.client, conn.route, e);
                    conn.failureCount++;
                }
            }
        }
    }

    public static String messageToText(NdefMessage ndefMessage) {
        NdefRecord[] ndefRecordRecord = ndefMessage.getRecords();
        int length = ndefRecordRecord.length;
        if (ndefRecordRecord.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each record is decoded to text, and the non-empty results are joined with '|': records
        // giving "abc", "" and "def" yield "abc|def".
        for (NdefRecord ndefRecord : ndefRecordRecord) {
            ndefRecord.getTnf();
            byte[] type = ndefRecord.getType();
            Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
            ArraysKt.joinToString(type, "", "", "", -1, "...", new ResultMapper(3));
            String s = "";
            try {
                short tnf2 = ndefRecord.getTnf();
                // TNF 1 is well-known, and only its Text and URI types are decoded; other
                // well-known types give an empty string and are skipped.
                if (tnf2 == 1) {
                    if (Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                        s = decodeTextRecord(ndefRecord);
                    } else if (Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_URI)) {
                        s = decodeUriRecord(ndefRecord);
                    }
                } else if (tnf2 == 3) {
                    byte[] payload = ndefRecord.getPayload();
                    Intrinsics.checkNotNullExpressionValue(payload, "getPayload(...)");
                    s = new String(payload, StandardCharsets.UTF_8);
                } else {
                    byte[] payload = ndefRecord.getPayload();
                    Intrinsics.checkNotNullExpressionValue(payload, "getPayload(...)");
                    s = new String(payload, StandardCharsets.UTF_8);
                }
            } catch (Exception ignored) {

            }
            // A decoding exception leaves s empty, so that record is dropped.
            if (s.length() > 0) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static String decodeTextRecord(NdefRecord ndefRecord) {
        try {
            byte[] payload = ndefRecord.getPayload();
            Intrinsics.checkNotNull(payload);
            if (payload.length == 0) {
                return "";
            }
            boolean utf8 = false;
            byte b = payload[0];
            CharsKt.checkRadix(16);
            Intrinsics.checkNotNullExpressionValue(Integer.toString(b & 255, 16), "toString(...)");
            // Bit 7 of the status byte selects UTF-16, the low six bits hold the language code length
            if ((b & 128) == 0) {
                utf8 = true;
            }
            // The text starts after the status byte and the language code: status 0x02 with
            // language "en" puts it at index 3.
            int i = (b & 63) + 1;
            // A payload holding only the status byte and the language code gives an empty string,
            // as does any exception.
            if (i < payload.length) {
                byte[] data = ArraysKt.copyOfRange(payload, i, payload.length);
                if (utf8) {
                    return new String(data, StandardCharsets.UTF_8);
                }
                return new String(data, StandardCharsets.UTF_16BE);
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String decodeUriRecord(NdefRecord ndefRecord) {
        String text = "";
        try {
            byte[] payload = ndefRecord.getPayload();
            Intrinsics.checkNotNull(payload);
            if (payload.length != 0) {
                String uriPrefix = "";
                switch (payload[0] & 0xff) {
                    case 1: {
                        uriPrefix = "http://www.";
                        break;
                    }
                    case 2: {
                        uriPrefix = "https://www.";
                        break;
                    }
                    case 3: {
                        uriPrefix = "http://";
                        break;
                    }
                    case 4: {
                        uriPrefix = "https://";
                        break;
                    }
                }
                // A payload holding only the code byte yields the bare prefix.
                if (payload.length <= 1) {
                    return uriPrefix;
                }
                byte[] payloadRemainder = ArraysKt.copyOfRange(payload, 1, payload.length);
                Intrinsics.checkNotNullExpressionValue(StandardCharsets.UTF_8, "UTF_8");
                String text2 = new String(payloadRemainder, StandardCharsets.UTF_8);
                uriPrefix += text2;
                text = uriPrefix;
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    public static boolean writeTag(Tag tag, String str) {
        NdefRecord ndefRecord;
        try {
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            Charset ASCII = StandardCharsets.US_ASCII;
            Intrinsics.checkNotNullExpressionValue(ASCII, "US_ASCII");
            byte[] languageBytes = "en".getBytes(ASCII);
            Intrinsics.checkNotNullExpressionValue(languageBytes, "getBytes(...)");
            // Text record payload: language code length, language code, text
            byte[] payload = new byte[languageBytes.length + 1 + bytes.length];
            payload[0] = (byte) languageBytes.length;
            System.arraycopy(languageBytes, 0, payload, 1, languageBytes.length);
            System.arraycopy(bytes, 0, payload, languageBytes.length + 1, bytes.length);
            ndefRecord = new NdefRecord((short) 1, NdefRecord.RTD_TEXT, new byte[0], payload);
        } catch (Exception ignored) {
            ndefRecord = null;
        }
        if (ndefRecord == null) {
            return false;
        }
        NdefMessage ndefMessage = new NdefMessage(ndefRecord);
        try {
            // A tag that already holds NDEF is written in place. Otherwise, a tag that can take
            // NDEF formatting is formatted with the message.
            Ndef ndefTag = Ndef.get(tag);
            if (ndefTag != null) {
                try {
                    ndefTag.connect();
                    if (!ndefTag.isConnected()) {
                        return false;
                    }
                    // A read-only tag, or a message larger than the tag's capacity, is closed and
                    // refused with false.
                    if (!ndefTag.isWritable()) {
                        ndefTag.close();
                        return false;
                    }
                    int size = ndefMessage.toByteArray().length;
                    if (size > ndefTag.getMaxSize()) {
                        ndefTag.getMaxSize();
                        ndefTag.close();
                        return false;
                    }
                    ndefTag.writeNdefMessage(ndefMessage);
                    ndefTag.close();
                } catch (Exception exception) {
                    // Any write error closes the tag and returns false. An error from close itself
                    // reaches the outer catch and also gives false.
                    ndefTag.close();
                    return false;
                }
            } else {
                NdefFormatable ndefFormat = NdefFormatable.get(tag);
                if (ndefFormat == null) {
                    return false;
                }
                try {
                    ndefFormat.connect();
                    ndefFormat.format(ndefMessage);
                    ndefFormat.close();
                } catch (Exception exception2) {
                    ndefFormat.close();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


}
