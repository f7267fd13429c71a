/*
 * Stand-in for Google Analytics' hit builders: each builds the parameter map of one hit.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> m_oParams = new HashMap<String, String>();
        private int m_iProducts = 0;

        protected HitBuilder(String hitType) {
            m_oParams.put("&t", hitType);
        }

        /**
         * Protected here, unlike the library's public set(String, String).
         */
        @SuppressWarnings("unchecked")
        protected T set(String key, Object value) {
            m_oParams.put(key, String.valueOf(value));
            return (T) this;
        }

        public T addProduct(Product product) {
            product.putInto(m_oParams, "&pr" + (++m_iProducts));
            return set("&prc", m_iProducts);
        }

        /**
         * Merges the action's fields in at once, so a second call keeps keys that only the first
         * action set; the library keeps a single action and a later call replaces it.
         */
        public T setProductAction(ProductAction action) {
            action.putInto(m_oParams);
            @SuppressWarnings("unchecked") T self = (T) this;
            return self;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(m_oParams);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { super("screenview"); }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() { super("screenview"); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
        public EventBuilder setValue(long value) { return set("&ev", value); }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() { super("timing"); }
        public TimingBuilder setCategory(String category) { return set("&utc", category); }
        public TimingBuilder setValue(long value) { return set("&utt", value); }
        public TimingBuilder setVariable(String variable) { return set("&utv", variable); }
        public TimingBuilder setLabel(String label) { return set("&utl", label); }
    }
}
