/*
 * A single static int, zero until some code assigns it.
 */
package app.config;

/** An int that the registration reads and leaves alone. */
public final class ConfigHolder {
    public static int mode;
}
