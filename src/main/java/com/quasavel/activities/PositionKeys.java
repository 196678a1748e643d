/*
 * Holds one eagerly created instance that hands out the preference key name "position".
 */
package com.quasavel.activities;

public final class PositionKeys {
    private static final String positionKey="position";
    public static final PositionKeys INSTANCE;


    public final String getPosition() {
        return positionKey;
    }


    private PositionKeys() {
    }

    static  {
        INSTANCE = new PositionKeys();
    }
}
