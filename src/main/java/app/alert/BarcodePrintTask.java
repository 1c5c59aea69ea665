/*
 * Renders data as a CODE_128 barcode and writes it to the printer as one image job, but only while
 * PrintUtil.connected is set. run encodes the barcode with PrintUtil.encodeBitmap, converts it to
 * gray and trims the white margins on all four sides. It then scales the rest to width by height
 * and rotates it 180 degrees for style 0. Except at size 52, it draws the image onto the shared
 * PrintUtil.pageBitmap. The image bytes are framed with fixed byte sequences, plus optional feed
 * sequences, and sent in a single write, and each job replaces PrintUtil.pageBitmap with a
 * rescaled copy.
 */
package app.alert;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public final class BarcodePrintTask implements Runnable {
   public final boolean extraFeed;
   public final boolean feed;
   public final int height;
   public final int size;
   public final int style;
   public final String data;
   public final int width;

   /**
    * reserved is accepted but not stored. size picks the page placement in run (40, 52 or any
    * other value), and feed and extraFeed each add a trailing sequence.
    */
   public BarcodePrintTask(int style, String data, int width, int height, int reserved, int size, boolean feed, boolean extraFeed) {
      this.style = style;
      this.data = data;
      this.width = width;
      this.height = height;
      this.size = size;
      this.feed = feed;
      this.extraFeed = extraFeed;
   }

   @Override
   public final void run() {
      int height = this.height;
      int width = this.width;
      String data = this.data;
      // Nothing is written while the printer is not marked connected.
      if (PrintUtil.connected) {
         PrintUtil.write(new byte[]{});
         int style = this.style;
         // Style 0 writes one sequence and styles 1 and 2 share another, both before the image.
         // Any other style writes nothing here.
         switch (style) {
            case 0:
               PrintUtil.write(new byte[]{});
               break;
            case 1:
            case 2:
               PrintUtil.write(new byte[]{});
         }

         BarcodeFormat format = BarcodeFormat.CODE_128;
         Bitmap barcode;
         try {
            barcode = PrintUtil.encodeBitmap(data, format, width, height);
         } catch (WriterException | IllegalArgumentException e) {
            // data the encoder cannot take prints nothing
            e.printStackTrace();
            return;
         }

         int barcodeWidth = barcode.getWidth();
         int[] pixels = new int[barcode.getHeight() * barcodeWidth];
         barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
         int imageWidth = barcode.getWidth();
         int imageHeight = barcode.getHeight();

         // convert every pixel to gray
         for (int y = 0; y < imageHeight; ++y) {
            for (int x = 0; x < imageWidth; ++x) {
               int index = imageWidth * y + x;
               int color = pixels[index];
               // Luma weights are 0.3 for red, 0.59 for green and 0.11 for blue, so black gives 0
               // and is stored back as 0xFF000000.
               int gray = (int) ((float) (color & 0xff) * 0.11
                     + ((float) ((0xff00 & color) >> 8) * 0.59 + (float) ((0xff0000 & color) >> 16) * 0.3));
               // The gray value fills all three colour channels with full alpha, which keeps the
               // image strictly gray for the margin scans below.
               pixels[index] = gray | (gray << 16 | 0xff000000 | gray << 8);
            }
         }

         Bitmap grayscale = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
         grayscale.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

         // count the white rows and columns on each side
         int row = 0;
         // Each scan counts whole lines made only of -1 (opaque white) pixels and stops at the
         // first line holding any other pixel. For example, a 200 by 100 image with 10 white rows
         // on top, 5 below and 20 white columns on each side is cut to 160 by 85.
         int top = 0;
         topScan:
         while (row < grayscale.getHeight()) {
            int x = 0;
            while (true) {
               if (x >= grayscale.getWidth()) {
                  ++top;
                  ++row;
                  continue topScan;
               }

               if (grayscale.getPixel(x, row) != -1) {
                  break;
               }

               ++x;
            }
            break;
         }

         int column = 0;
         int left = 0;
         leftScan:
         while (column < grayscale.getWidth()) {
            int y = 0;
            while (true) {
               if (y >= grayscale.getHeight()) {
                  ++left;
                  ++column;
                  continue leftScan;
               }

               if (grayscale.getPixel(column, y) != -1) {
                  break;
               }

               ++y;
            }
            break;
         }

         // The right and bottom scans walk inward from the last column and the last row.
         int rightColumn = grayscale.getWidth() - 1;
         int right = 0;
         rightScan:
         while (rightColumn >= 0) {
            int y = 0;
            while (true) {
               if (y >= grayscale.getHeight()) {
                  ++right;
                  --rightColumn;
                  continue rightScan;
               }

               if (grayscale.getPixel(rightColumn, y) != -1) {
                  break;
               }

               ++y;
            }
            break;
         }

         int bottomRow = grayscale.getHeight() - 1;
         int bottom = 0;
         bottomScan:
         while (bottomRow >= 0) {
            int x = 0;
            while (true) {
               if (x >= grayscale.getWidth()) {
                  ++bottom;
                  --bottomRow;
                  continue bottomScan;
               }

               if (grayscale.getPixel(x, bottomRow) != -1) {
                  break;
               }

               ++x;
            }
            break;
         }

         int croppedHeight = grayscale.getHeight() - bottom - top;
         int croppedWidth = grayscale.getWidth() - left - right;
         int[] cropped = new int[croppedWidth * croppedHeight];
         int offset = 0;
         // Copies the kept rectangle row by row into cropped, with offset running on across rows.
         for (int y = top; y < top + croppedHeight; ++y) {
            int x = left;
            while (x < left + croppedWidth) {
               cropped[offset] = grayscale.getPixel(x, y);
               ++x;
               ++offset;
            }
         }

         // The cropped image is stretched back to the requested width and height, and for style 0
         // it is then rotated 180 degrees.
         Bitmap bitmap = PrintUtil.scaleBitmap(Bitmap.createBitmap(cropped, croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888), width, height);
         if (bitmap != null && style == 0) {
            bitmap = PrintUtil.rotate180(bitmap);
         }

         // Size 40, and any size other than 52, first resizes PrintUtil.pageBitmap to 100 or 180
         // pixels wide at the barcode's height and draws the barcode onto it. Size 52 prints the
         // barcode alone.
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

         // Fast mode suppresses the normal feed, while extraFeed appends one more sequence. A
         // closing sequence always ends the single write.
         byte[] bytes = PrintUtil.concat(new byte[]{}, PrintUtil.toBytes(bitmap));
         if (this.feed && !PrintUtil.fastMode) {
            bytes = PrintUtil.concat(bytes, new byte[]{});
         }

         PrintUtil.write(PrintUtil.concat(this.extraFeed ? PrintUtil.concat(bytes, new byte[]{}) : bytes, new byte[]{}));
      }

   }
}
