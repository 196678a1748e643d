// Stand-in for MoPub's PersonalInfoManager: there is no ad network to tell of the consent.
package com.mopub.common;

public final class PersonalInfoManager {
    public void grantConsent() {
    }
}
