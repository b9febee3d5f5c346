/*
 * Holds one double array per thread, null on each thread until set.
 */
package app.color;

/** A per-thread array that colour conversions work in. */
public final class ColorCache {
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();
}
