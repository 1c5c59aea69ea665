// Stand-in for the library-internal listener-notifier interface that DelegateWrapper implements
// (location-availability notifier); notifyListener is the method it overrides.
package h2;

import app.alert.m_2;

public interface l_2 {

    void notifyListener(m_2 listener);
}
