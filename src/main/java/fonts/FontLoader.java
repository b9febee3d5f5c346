/*
 * Callback that receives a typeface once it has loaded.
 */
package fonts;

import android.graphics.Typeface;

/** Told when a requested typeface has loaded. */
public interface FontLoader {
    void onTypefaceLoaded(Typeface typeface);
}
