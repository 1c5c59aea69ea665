// Stand-in for an okhttp-internal stream error code enum; only the two codes NfcManager's merged
// exchange code compares against.
package streams;

public enum ErrorCode {
    REFUSED_STREAM,
    CANCEL
}
