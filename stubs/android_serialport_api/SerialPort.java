// Stand-in for the serial-port library (JNI, not available here): opens a serial device as a pair of
// byte streams. With the system property "serialport.dir" set, a device under /dev is mapped to files in
// that directory: /dev/ttyS1 reads from <dir>/ttyS1.rx (bytes appended later are read too) and appends
// what is written to <dir>/ttyS1.tx, so no run touches /dev. Without the property the device path itself
// is opened.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    public static final String DIR_PROPERTY = "serialport.dir";

    private static final long POLL_MILLIS = 20L;

    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SerialPort(File device) throws SecurityException, IOException {
        String dir = System.getProperty(DIR_PROPERTY);
        String path = device.getPath();
        if (dir != null && !dir.isEmpty() && path.startsWith("/dev/")) {
            String name = path.substring("/dev/".length()).replace('/', '_');
            File rx = new File(dir, name + ".rx");
            File tx = new File(dir, name + ".tx");
            rx.createNewFile();
            FileInputStream in = new FileInputStream(rx);
            try {
                outputStream = new FileOutputStream(tx, true);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            inputStream = new PortInputStream(in);
        } else {
            FileInputStream in = new FileInputStream(device);
            try {
                outputStream = new FileOutputStream(device);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            inputStream = in;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    // Reads a file that another party keeps appending to, like a line that stays open: available()
    // waits a little when nothing is there, read() waits until at least one byte has come.
    private static final class PortInputStream extends InputStream {
        private final FileInputStream in;
        private volatile boolean closed;

        PortInputStream(FileInputStream in) {
            this.in = in;
        }

        @Override
        public int available() throws IOException {
            checkOpen();
            int count = in.available();
            if (count == 0) {
                pause();
                count = in.available();
            }
            return count;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int count = read(one, 0, 1);
            return count < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            while (true) {
                checkOpen();
                int count = in.read(buffer, offset, length);
                if (count > 0) {
                    return count;
                }
                pause();
            }
        }

        @Override
        public void close() throws IOException {
            closed = true;
            in.close();
        }

        private void checkOpen() throws IOException {
            if (closed) {
                throw new IOException("serial port closed");
            }
        }

        private static void pause() throws IOException {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while waiting for serial data", e);
            }
        }
    }
}
