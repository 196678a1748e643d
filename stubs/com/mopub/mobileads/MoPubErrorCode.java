// Stand-in for MoPub's MoPubErrorCode (the one code the stand-in gives).
package com.mopub.mobileads;

public enum MoPubErrorCode {NO_FILL}
