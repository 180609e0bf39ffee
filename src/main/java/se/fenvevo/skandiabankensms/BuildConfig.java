package se.fenvevo.skandiabankensms;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
