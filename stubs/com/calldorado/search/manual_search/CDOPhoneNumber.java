// Stand-in for the Calldorado SDK's CDOPhoneNumber: the number a manual caller-ID search looks up.
package com.calldorado.search.manual_search;

public class CDOPhoneNumber {
    final String number;

    public CDOPhoneNumber(String number) {
        this.number = number;
    }
}
