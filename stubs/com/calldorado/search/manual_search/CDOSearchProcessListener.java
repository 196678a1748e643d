// Stand-in for the Calldorado SDK's CDOSearchProcessListener (obfuscated names the code implements):
// w() search sent, f(boolean) search succeeded, C(String) search failed with a message, u(String).
package com.calldorado.search.manual_search;

public interface CDOSearchProcessListener {
    void u(String phoneNumber);

    void f(boolean success);

    void C(String message);

    void w();
}
