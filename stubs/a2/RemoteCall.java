// Stand-in for the library-internal two-argument remote-call interface that DelegateWrapper
// implements (telemetry call); accept is the method it overrides.
package a2;

public interface RemoteCall {

    void accept(Object client, Object taskSource);
}
