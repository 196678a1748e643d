// Stand-in for MoPub's NativeErrorCode (the one code the stand-in gives).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL(3);

    public final int intCode;

    NativeErrorCode(int intCode) {
        this.intCode = intCode;
    }
}
