package app.alert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android_serialport_api.SerialPort;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ixdaren.vgeepad.MainActivity;

import comm.CommService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The label printer of the "pda-601" model: its comm service, serial port and reader state, the
 * paced send queue that CommandTask 3 drains, and the ESC/POS and bitmap helpers the print tasks
 * use.
 */
public final class PrintUtil {
    public static MainActivity activity;
    public static CommService service;
    public static final PrinterServiceConnection serviceConnection = new PrinterServiceConnection();
    public static SerialPort serialPort;
    public static OutputStream outputStream;
    public static InputStream inputStream;

    // Main-looper handler for the reader's messages (1 data, -1 lost, 2 reply) and the send queue.
    public static final ScanHandler handler = new ScanHandler(Looper.getMainLooper(), 1);
    // Receives decoded printer replies (what 291).
    public static Handler uiHandler;
    public static final Handler timerHandler = new Handler(Looper.getMainLooper());
    public static final CommandTask pollRunnable = new CommandTask(2);
    public static int pollCount = 1;
    public static final StringBuffer receiveBuffer = new StringBuffer();
    public static String received;
    public static byte[] readBuffer;
    public static String decoded;
    public static Message pending;
    public static volatile boolean connected = false;
    public static boolean fastMode = false;

    public static final List<byte[]> chunks = Collections.synchronizedList(new ArrayList<>());
    public static int chunkIndex;
    public static int chunkCount;
    public static final CommandTask sendRunnable = new CommandTask(3);

    // The logo drawn beside codes printed at sizes other than 52.
    public static Bitmap pageBitmap;

    private PrintUtil() {
    }

    // Queues data for the serial port; CommandTask 3 sends the queue chunk by chunk.
    public static void write(byte[] data) {
        synchronized (chunks) {
            chunks.add(data);
            chunkCount = chunks.size();
        }
        handler.removeCallbacks(sendRunnable);
        handler.post(sendRunnable);
    }

    // ESC @: initialise the printer.
    public static void initPrinter() {
        write(new byte[]{0x1B, 0x40});
    }

    public static void handleBack() {
    }

    public static void printStyled(int size, int scale, int style, String text, boolean feed, boolean extraFeed) {
        new Handler().postDelayed(new TextPrintTask(size, scale, style, text, feed, extraFeed), 200L);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    // Bytes read from the port as hex text, e.g. {0x00, 0x1A} gives "00 1A ".
    public static String toHexString(byte[] buffer, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X ", buffer[i]));
        }
        return sb.toString();
    }

    /**
     * ESC/POS raster image "GS v 0": width in bytes and height in dots after the header, then the
     * rows, eight dots a byte with the leftmost dot in the high bit; a dark dot is 1.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        data[4] = (byte) (widthBytes & 0xFF);
        data[5] = (byte) ((widthBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int color = row[x];
                int gray = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
                if (gray < 128) {
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    // Turns the image half a turn, for the printer's feed direction.
    public static Bitmap rotate180(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(180f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // The margin image on the left, the code on the right, on white.
    public static Bitmap drawOnto(Bitmap margin, Bitmap code) {
        if (margin == null) {
            return code;
        }
        Bitmap result = Bitmap.createBitmap(margin.getWidth() + code.getWidth(),
                Math.max(margin.getHeight(), code.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(margin, 0f, 0f, null);
        canvas.drawBitmap(code, margin.getWidth(), 0f, null);
        return result;
    }

    // Cuts a matrix down to the rectangle that holds its set bits.
    public static BitMatrix trimMatrix(BitMatrix matrix) {
        int[] rect = matrix.getEnclosingRectangle();
        if (rect == null) {
            return matrix;
        }
        BitMatrix trimmed = new BitMatrix(rect[2], rect[3]);
        for (int y = 0; y < rect[3]; y++) {
            for (int x = 0; x < rect[2]; x++) {
                if (matrix.get(rect[0] + x, rect[1] + y)) {
                    trimmed.set(x, y);
                }
            }
        }
        return trimmed;
    }

    public static Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
