// Stand-in for the library-internal font metadata loader whose lock and executor ActionRunnable's
// merged loader code sets. It wraps the FontRequestEmojiCompatConfig from
// DefaultEmojiCompatConfig.create and hands loading on to that config's own loader, on the
// executor set here. The config exposes its loader only to subclasses (protected
// getMetadataRepoLoader), so it is fetched by reflection.
package metadata;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class FontMetadataLoader implements EmojiCompat.MetadataRepoLoader {

    public final Object lock = new Object();

    public Executor executor;

    private final FontRequestEmojiCompatConfig config;

    public FontMetadataLoader(FontRequestEmojiCompatConfig config) {
        this.config = config;
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        synchronized (lock) {
            if (executor != null) {
                config.setLoadingExecutor(executor);
            }
        }
        EmojiCompat.MetadataRepoLoader repoLoader;
        try {
            Method getter = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
            getter.setAccessible(true);
            repoLoader = (EmojiCompat.MetadataRepoLoader) getter.invoke(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        repoLoader.load(callback);
    }
}
