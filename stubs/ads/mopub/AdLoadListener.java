// Stand-in for the Calldorado SDK's ad load listener (ads.mopub.AdLoadListener).
package ads.mopub;

public interface AdLoadListener {
    void onFailed(String error);

    void onLoaded(Object ad);
}
