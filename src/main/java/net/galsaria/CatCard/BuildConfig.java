package net.galsaria.CatCard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
