// Stand-in for the emoji font config that ActionRunnable's merged loader code reads its metadata
// loader from; plain field only (emoji.DefaultConfigFactory puts a metadata.FontMetadataLoader there).
package fonts;

public class FontConfig {

    public Object loader;
}
