/*
 * Holds the FontLoader that a pending typeface request reports to.
 */
package typeface;

import fonts.FontLoader;

/** Holds the FontLoader that waits for a typeface. */
public final class TypefaceHolder {
    public FontLoader callback;
}
