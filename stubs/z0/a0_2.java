// Stand-in for the AndroidX fragment-manager internal pending-request record whose requester id
// DelegateWrapper.onActivityResult reads; plain field only.
package z0;

public class a0_2 {

    public String f;
}
