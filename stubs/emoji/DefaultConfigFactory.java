// Stand-in for the library-internal default-config factory that ActionRunnable's merged loader
// code calls. Hands on to androidx.emoji2's DefaultEmojiCompatConfig.create and wraps its result
// so that FontConfig.loader is a metadata.FontMetadataLoader; null when no font provider is found.
package emoji;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import fonts.FontConfig;
import metadata.FontMetadataLoader;

public final class DefaultConfigFactory {

    public static FontConfig createConfig(Context context) {
        FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
        if (config == null) {
            return null;
        }
        FontConfig fontConfig = new FontConfig();
        fontConfig.loader = new FontMetadataLoader(config);
        return fontConfig;
    }
}
