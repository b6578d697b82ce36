// Stand-in for the AppLovin MAX SDK (not served here): the error a failed load reports.
package com.applovin.mediation;

public final class MaxError {

    /** Nothing to serve: no ad network is reachable from this build. */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error every load gets here. */
    public static MaxError noAdNetwork() {
        return new MaxError(NO_FILL, "No ad network is available");
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
