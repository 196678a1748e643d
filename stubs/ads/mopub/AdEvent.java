// Stand-in for the Calldorado SDK's ad event record (ads.mopub.AdEvent).
package ads.mopub;

public final class AdEvent {
    private final String provider;
    private final String action;
    private final Integer errorCode;
    private final String errorName;
    private final String adUnitId;
    private final int adHash;

    public AdEvent(String provider, String action, Integer errorCode, String errorName, String adUnitId, int adHash) {
        this.provider = provider;
        this.action = action;
        this.errorCode = errorCode;
        this.errorName = errorName;
        this.adUnitId = adUnitId;
        this.adHash = adHash;
    }

    @Override
    public String toString() {
        return provider + " " + action + " " + errorCode + " " + errorName + " " + adUnitId + " #" + adHash;
    }
}
