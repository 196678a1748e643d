// Stand-in for MoPub's MoPubLog (only the log levels the code names).
package com.mopub.common.logging;

public final class MoPubLog {
    public enum LogLevel {DEBUG, NONE}
}
