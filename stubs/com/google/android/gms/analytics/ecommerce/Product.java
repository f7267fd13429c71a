/*
 * Stand-in for Google Analytics' ecommerce product: its fields go into the hit that carries it.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> m_oFields = new HashMap<String, String>();

    private Product set(String key, Object value) {
        m_oFields.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Only these five setters exist here; the library's Product also has setBrand, setVariant,
     * setPosition and setCouponCode.
     */
    public Product setId(String id) { return set("id", id); }
    public Product setName(String name) { return set("nm", name); }
    public Product setCategory(String category) { return set("ca", category); }
    public Product setPrice(double price) { return set("pr", price); }
    public Product setQuantity(int quantity) { return set("qt", quantity); }

    public void putInto(Map<String, String> params, String prefix) {
        for (Map.Entry<String, String> field : m_oFields.entrySet())
            params.put(prefix + field.getKey(), field.getValue());
    }
}
