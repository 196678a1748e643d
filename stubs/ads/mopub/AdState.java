// Stand-in for the Calldorado SDK's ad state holder (ads.mopub.AdState): the loading flag is set and never read.
package ads.mopub;

public final class AdState {
    private static final AdState instance = new AdState();

    public static AdState getInstance() {
        return instance;
    }

    public void setLoading(boolean loading) {
    }
}
