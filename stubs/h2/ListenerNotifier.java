// Stand-in for the library-internal listener-notifier interface that DelegateWrapper implements
// (location-availability notifier); notifyListener is the method it overrides.
package h2;

import app.alert.m_2;

public interface ListenerNotifier {

    void notifyListener(m_2 listener);
}
