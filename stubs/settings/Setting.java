// Stand-in for the library-internal menu type that settings.Configurable's methods take; no
// members are used.
package settings;

public interface Setting {
}
