// Stand-in for an okhttp-internal route/connection finder that NfcManager's merged exchange code
// reports failures to; the report is not kept.
package connection;

import java.io.IOException;

public class Finder {

    public void trackFailure(IOException e) {
    }
}
