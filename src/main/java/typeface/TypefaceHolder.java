package typeface;

/** Holds the FontLoader that waits for a typeface. */
public final class TypefaceHolder {
    public Object callback;
}
