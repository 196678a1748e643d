/*
 * Holds two fixed int constants.
 */
package app.resource;

public final class ResourceIds {
    public static final int firstResId = 2131886695;
    public static final int secondResId = 2131886696;


}
