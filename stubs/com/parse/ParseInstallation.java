package com.parse;

/**
 * Stand-in for this device's Parse installation record (see ParseObject).
 */
public class ParseInstallation extends ParseObject {

    private static final ParseInstallation currentInstallation = new ParseInstallation();

    private ParseInstallation() {
        super("_Installation");
    }

    public static ParseInstallation getCurrentInstallation() {
        return currentInstallation;
    }
}
