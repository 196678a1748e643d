// Stand-in for the Calldorado SDK's configs (names the code calls: l().O() debug
// logging on, j().d() ad-event logging on; both off in the stand-in).
package com.calldorado.configs;

public final class Configs {
    private final Flag debug = new Flag();
    private final Flag adEvents = new Flag();

    public static final class Flag {
        private boolean on;

        public boolean O() {
            return on;
        }

        public boolean d() {
            return on;
        }
    }

    /** Nothing to fetch: the stand-in's configs live in memory. */
    public void reload() {
    }

    public Flag l() {
        return debug;
    }

    public Flag j() {
        return adEvents;
    }
}
