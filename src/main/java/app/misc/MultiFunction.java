package app.misc;

/**
 * Holds the kind it was created with; CrashHandler keeps one as fileOrder.
 */
public final class MultiFunction {
    public final int kind;

    public MultiFunction(int kind) {
        this.kind = kind;
    }
}
