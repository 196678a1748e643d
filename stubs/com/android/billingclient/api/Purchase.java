// Stand-in for Play Billing's com.android.billingclient.api.Purchase (obfuscated names the code
// calls: a() = purchase token, e() = product ids). Nothing creates one but a test's own call.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final String purchaseToken;
    private final ArrayList<String> products;

    public Purchase(String purchaseToken, ArrayList<String> products) {
        this.purchaseToken = purchaseToken;
        this.products = products;
    }

    public String a() {
        return purchaseToken;
    }

    public ArrayList<String> e() {
        return products;
    }
}
