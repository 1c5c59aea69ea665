// Stand-in for the AndroidX fragment-manager internals that DelegateWrapper.onActivityResult reads:
// the queue of pending permission requests and the store it looks the requester up in (finds
// nothing here).
package z0;

import java.util.ArrayDeque;

public class d0_2 {

    public ArrayDeque<Object> C = new ArrayDeque<>();

    public Store c = new Store();

    // The lookup DelegateWrapper calls by the requester's id.
    public static class Store {

        public void f(String who) {
        }
    }
}
