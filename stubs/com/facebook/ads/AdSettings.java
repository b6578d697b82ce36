// Stand-in for the Meta Audience Network SDK (not served here): its global ad settings.
package com.facebook.ads;

public final class AdSettings {

    private static String[] dataProcessingOptions = new String[0];

    private AdSettings() {
    }

    /** Data-use options for the ad network (the app passes none: no limited data use). */
    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
