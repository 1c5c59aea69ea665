package app.device;

import android.text.TextUtils;

import textfilter.TextFilter;
import textfilter.FilterState;

public final class ExactTextFilter implements TextFilter {
    public String expectedText;

    @Override
    public boolean accept(CharSequence source, int offset, int end, FilterState state) {
        // Rejects only a span whose text equals expectedText exactly; every other span passes, and
        // a null expectedText never matches.
        if (TextUtils.equals(source.subSequence(offset, end), expectedText)) {
            // Keep the two low bits and set bit 2 to flag the matched span.
            state.flags = state.flags & 3 | 4;
            return false;
        }
        return true;
    }

    @Override
    public Object asSelf() {
        return this;
    }
}
