/*
 * Stand-in for Google Play in-app billing, which can't be had here: it answers unpaid. Nothing
 * is ever bought through it; only a test's own call to setPurchasedForTest marks a product as
 * bought.
 */
package com.android.vending.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class InAppBilling {

    private static final Set<String> purchased = new HashSet<String>();

    public static boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /**
     * Asks for a purchase; returns whether the product is bought afterwards.
     */
    public static boolean purchase(Activity activity, String productId) {
        return isPurchased(productId);
    }

    public static void setPurchasedForTest(String productId, boolean bought) {
        if (bought) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }
}
