package app.config;

/** An int that the web view set-up and the registration read and leave alone. */
public final class ConfigHolder {
    public static int mode;
}
