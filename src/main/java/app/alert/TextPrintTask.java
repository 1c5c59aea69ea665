/*
 * Prints data as plain text, but only while PrintUtil.connected is set. run breaks the text into
 * fixed-width indented lines chosen by size and writes the style and copies selectors. It then
 * writes the encoded text framed by fixed sequences, with optional feeds.
 */
package app.alert;

import java.io.UnsupportedEncodingException;

public final class TextPrintTask implements Runnable {
   public final boolean extraFeed;
   public final boolean feed;
   public final int copies;
   public final int size;
   public final int style;
   public final String data;

   /**
    * Size 52 gives 24 characters per line, 40 gives 18 and any other value 12. copies also picks
    * the indent at size 52 and a selector in run.
    */
   public TextPrintTask(int size, int copies, int style, String data, boolean feed, boolean extraFeed) {
      this.size = size;
      this.copies = copies;
      this.data = data;
      this.style = style;
      this.feed = feed;
      this.extraFeed = extraFeed;
   }

   @Override
   public final void run() {
      if (PrintUtil.connected) {
         int copies = this.copies;
         int size = this.size;
         String indent;
         int lineLength;
         if (size == 52) {
            if (copies <= 1) {
               indent = "  ";
            } else {
               indent = " ";
            }
            lineLength = 24;
         } else if (size == 40) {
            indent = "        ";
            lineLength = 18;
         } else {
            lineLength = 12;
            indent = "             ";
         }

         String data = this.data;
         boolean empty = data.isEmpty();
         String[] lines;
         if (!empty) {
            // split the text into indented lines of lineLength characters
            int length = data.length();
            // This is ceiling division. For example, 30 characters at 12 per line gives (30 + 11)
            // / 12 = 3 lines covering 0-12, 12-24 and 24-30, with the last cut at length.
            int count = (length + lineLength - 1) / lineLength;
            lines = new String[count];
            int index = 0;
            int start = 0;
            while (index < count) {
               int end = start + lineLength;
               lines[index] = indent + data.substring(start, Math.min(end, length)) + "\n";
               ++index;
               start = end;
            }
         } else {
            lines = new String[0];
         }

         StringBuffer buffer = new StringBuffer();

         for (int index = 0; index < lines.length; ++index) {
            buffer.append(lines[index]);
         }

         // trim removes the first line's indent and the final newline, so the indent is added back
         // once, and the breaks between lines stay. Empty data prints only the indent.
         String text = indent + buffer.toString().trim();
         PrintUtil.write(new byte[]{});
         switch (this.style) {
            case 0:
               PrintUtil.write(new byte[]{});
               break;
            case 1:
               PrintUtil.write(new byte[]{});
               break;
            case 2:
               PrintUtil.write(new byte[]{});
         }

         // Values 1 and 2 each write their own selector, and any other value writes none.
         switch (copies) {
            case 1:
               PrintUtil.write(new byte[]{});
               break;
            case 2:
               PrintUtil.write(new byte[]{});
         }

         try {
            // An encoding failure is only logged, and nothing further is written, though the style
            // and copies sequences have already gone out.
            byte[] textBytes = (text + "\n").getBytes("");
            byte[] bytes = PrintUtil.concat(new byte[]{}, textBytes);
            if (this.feed && !PrintUtil.fastMode) {
               bytes = PrintUtil.concat(bytes, new byte[]{});
            }

            PrintUtil.write(PrintUtil.concat(this.extraFeed ? PrintUtil.concat(bytes, new byte[]{}) : bytes, new byte[]{}));
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }

   }
}
