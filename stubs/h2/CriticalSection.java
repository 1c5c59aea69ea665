// Stand-in for the library-internal critical-section callback that DelegateWrapper implements
// (transport-context scheduling); execute is the method it overrides.
package h2;

public interface CriticalSection {

    Object execute();
}
