package edu.evbetra.library.config;

/**
 * Settings of the library made by the app at start-up.
 */
public class LibraryConfig {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
