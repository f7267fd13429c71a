/*
 * Stand-in for Google Analytics' ecommerce product action: its fields go into the hit that
 * carries it.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    /**
     * Three of the library's action names; it also defines ACTION_ADD, ACTION_REMOVE,
     * ACTION_DETAIL, ACTION_REFUND and ACTION_CHECKOUT_OPTION.
     */
    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CHECKOUT = "checkout";

    private final Map<String, String> m_oFields = new HashMap<String, String>();

    public ProductAction(String action) {
        m_oFields.put("&pa", action);
    }

    private ProductAction set(String key, Object value) {
        m_oFields.put(key, String.valueOf(value));
        return this;
    }

    public ProductAction setTransactionId(String id) { return set("&ti", id); }
    public ProductAction setTransactionAffiliation(String affiliation) { return set("&ta", affiliation); }
    public ProductAction setTransactionRevenue(double revenue) { return set("&tr", revenue); }
    public ProductAction setTransactionTax(double tax) { return set("&tt", tax); }
    public ProductAction setTransactionShipping(double shipping) { return set("&ts", shipping); }
    public ProductAction setProductActionList(String list) { return set("&pal", list); }

    public void putInto(Map<String, String> params) {
        params.putAll(m_oFields);
    }
}
