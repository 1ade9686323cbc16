// An empty placeholder for an Android 16 class that Robolectric's wallpaper shadow refers to and
// android-all 15 lacks.
package android.app.wallpaper;

public final class WallpaperDescription
{
}
