// Stand-in for MoPub's PersonalInfoManager: consent is only recorded.
package com.mopub.common;

public final class PersonalInfoManager {
    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }
}
