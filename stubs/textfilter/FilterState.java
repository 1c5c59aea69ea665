// Stand-in for the library-internal match state whose flags ExactTextFilter updates; plain field
// only.
package textfilter;

public class FilterState {

    public int flags;
}
