// Stand-in for the Calldorado SDK's ad state holder (ads.mopub.AdState): whether a full ad is loading.
package ads.mopub;

public final class AdState {
    private static final AdState instance = new AdState();
    private boolean loading;

    public static AdState getInstance() {
        return instance;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
