// Stand-in for the Calldorado SDK's configs: getDebug() debug logging, getAdEvents() ad-event logging;
// both off in the stand-in.
package com.calldorado.configs;

public final class Configs {
    private final Flag debug = new Flag();
    private final Flag adEvents = new Flag();

    public static final class Flag {
        private boolean on;

        public boolean isEnabled() {
            return on;
        }
    }

    /** Nothing to fetch: the stand-in's configs live in memory. */
    public void reload() {
    }

    public Flag getDebug() {
        return debug;
    }

    public Flag getAdEvents() {
        return adEvents;
    }
}
