package sk.dorvaro.ccalcpluss;

public final class BuildConfig {
    public final static boolean debug = false;
}
