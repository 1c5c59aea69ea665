// Stand-in for a library-internal named ThreadFactory that DelegateWrapper.load passes to its
// emoji-loading executor; threads get the given name.
package v0;

import java.util.concurrent.ThreadFactory;

public class a_2 implements ThreadFactory {

    private final String name;

    public a_2(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
