/*
 * Prints data as a QR code followed by the same text as a caption, but only while
 * PrintUtil.connected is set. run encodes with QRCodeWriter and PrintUtil.trimMatrix, falling back
 * first to PrintUtil.encodeBitmap and then to a blank white bitmap. It rotates the image for style
 * 0 and, except at size 52, draws it onto the shared PrintUtil.pageBitmap. The caption is laid out
 * at textSize within width, and both images go through PrintUtil.toBytes into one framed write.
 */
package app.alert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class QrPrintTask implements Runnable {
   public final boolean extraFeed;
   public final boolean feed;
   public final int height;
   public final int size;
   public final int textSize;
   public final int width;
   public final int style;
   public final String data;

   /**
    * textSize is the caption's text size in pixels, and size picks the page placement of the code.
    */
   public QrPrintTask(int style, String data, int width, int height, int size, int textSize, boolean feed, boolean extraFeed) {
      this.style = style;
      this.data = data;
      this.width = width;
      this.height = height;
      this.size = size;
      this.textSize = textSize;
      this.feed = feed;
      this.extraFeed = extraFeed;
   }

   @Override
   public final void run() {
      BarcodeFormat format = BarcodeFormat.QR_CODE;
      String data = this.data;
      if (PrintUtil.connected) {
         PrintUtil.write(new byte[]{});
         int style = this.style;
         // Style 0 writes two extra sequences, styles 1 and 2 write one each, and any other value
         // writes none.
         switch (style) {
            case 0:
               PrintUtil.write(new byte[]{});
               PrintUtil.write(new byte[]{});
               break;
            case 1:
               PrintUtil.write(new byte[]{});
               break;
            case 2:
               PrintUtil.write(new byte[]{});
         }

         int width = this.width;
         int height = this.height;
         Bitmap fallback = null;
         Bitmap qrCode;
         try {
            // Empty data skips encoding and goes straight to the fallback path.
            if (!"".equals(data) && data.length() >= 1) {
               Hashtable hints = new Hashtable<>();
               hints.put(EncodeHintType.CHARACTER_SET, "");
               // The trimmed matrix sets the image size. Each set module becomes a black pixel
               // (0xFF000000), and every other pixel is white (-1).
               BitMatrix matrix = PrintUtil.trimMatrix(new QRCodeWriter().encode(data, format, width, height, hints));
               int matrixWidth = matrix.getWidth();
               int matrixHeight = matrix.getHeight();
               int[] pixels = new int[matrixWidth * matrixHeight];
               for (int y = 0; y < matrixHeight; ++y) {
                  for (int x = 0; x < matrixWidth; ++x) {
                     if (matrix.get(x, y)) {
                        pixels[y * matrixWidth + x] = -16777216;
                     } else {
                        pixels[y * matrixWidth + x] = -1;
                     }
                  }
               }

               qrCode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
               qrCode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            } else {
               qrCode = null;
            }
         } catch (WriterException e) {
            e.printStackTrace();
            qrCode = null;
         }

         // The fallback uses encodeBitmap with the same format, and a failure there leaves qrCode
         // null.
         if (qrCode == null) {
            try {
               fallback = PrintUtil.encodeBitmap(data, format, width, height);
            } catch (WriterException e) {
               e.printStackTrace();
            }

            qrCode = fallback;
         }

         // The last resort is an all-white width by height bitmap, so the job still prints.
         if (qrCode == null) {
            qrCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            (new Canvas(qrCode)).drawColor(-1);
         }

         Bitmap bitmap = qrCode != null && style == 0 ? PrintUtil.rotate180(qrCode) : qrCode;

         // Page placement matches the barcode job: 100 pixels wide for size 40, none for size 52,
         // and 180 for any other size.
         switch (this.size) {
            case 40:
               PrintUtil.pageBitmap = PrintUtil.scaleBitmap(PrintUtil.pageBitmap, 100, bitmap.getHeight());
               bitmap = PrintUtil.drawOnto(PrintUtil.pageBitmap, bitmap);
               break;
            case 52:
               break;
            default:
               PrintUtil.pageBitmap = PrintUtil.scaleBitmap(PrintUtil.pageBitmap, 180, bitmap.getHeight());
               bitmap = PrintUtil.drawOnto(PrintUtil.pageBitmap, bitmap);
         }

         float textSize = (float) this.textSize;
         TextPaint paint = new TextPaint();
         paint.setColor(-16777216);
         paint.setTextSize(textSize);
         // The caption wraps at width pixels with normal alignment and no extra line spacing. The
         // bitmap adds 20 pixels of height, and the shift of 10 leaves a 10 pixel white margin
         // above the text.
         StaticLayout layout = new StaticLayout(data, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
         Bitmap textBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight() + 20, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(textBitmap);
         canvas.translate(10.0F, 10.0F);
         canvas.drawColor(-1);
         layout.draw(canvas);
         byte[] image = PrintUtil.toBytes(bitmap);
         // the caption prints below the code
         byte[] bytes = PrintUtil.concat(PrintUtil.concat(new byte[]{}, image), PrintUtil.toBytes(textBitmap));
         // The feed is added only outside fast mode, and extraFeed appends one more sequence
         // before the closing one.
         if (this.feed && !PrintUtil.fastMode) {
            bytes = PrintUtil.concat(bytes, new byte[]{});
         }

         PrintUtil.write(PrintUtil.concat(this.extraFeed ? PrintUtil.concat(bytes, new byte[]{}) : bytes, new byte[]{}));
      }

   }
}
