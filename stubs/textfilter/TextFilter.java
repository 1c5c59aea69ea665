// Stand-in for the library-internal emoji exclusion callback that ExactTextFilter implements;
// both methods are the ones it overrides.
package textfilter;

public interface TextFilter {

    boolean accept(CharSequence source, int offset, int end, FilterState state);

    Object asSelf();
}
