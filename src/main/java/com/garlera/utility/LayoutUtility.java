/*
 * String helpers for the price and discount labels of catalog cells.
 */
package com.garlera.utility;

public class LayoutUtility {

    /**
     * The price and its currency, e.g. 900 and "руб" give "900 руб".
     */
    public static String formatPrice(long price, String currency) {
        return price + " " + currency;
    }

    /**
     * The discount in whole percent, e.g. 900 of 1000 gives "-10%".
     */
    public static String formatSale(long price, long oldPrice) {
        // The result is rounded: 15900 of 19900 gives 4000 * 100 / 19900 = 20.1, so "-20%".
        return "-" + Math.round((oldPrice - price) * 100.0 / oldPrice) + "%";
    }
}
