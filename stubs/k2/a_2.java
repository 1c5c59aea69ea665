// Stand-in for the Play services internal telemetry service proxy that DelegateWrapper.accept
// casts the client's service to; no members of its own.
package k2;

public class a_2 extends r2.a_2 {
}
