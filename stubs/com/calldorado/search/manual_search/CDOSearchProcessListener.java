// Stand-in for the Calldorado SDK's CDOSearchProcessListener: onSearchSent(), onSearchSuccess(boolean),
// onSearchFailed(String) with a message, and u(String), which the stand-in never calls.
package com.calldorado.search.manual_search;

public interface CDOSearchProcessListener {
    void u(String phoneNumber);

    void onSearchSuccess(boolean success);

    void onSearchFailed(String message);

    void onSearchSent();
}
