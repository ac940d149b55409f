/*
 * Pairs each stored value's key string with the name of the preferences file that holds it.
 * Callers open the file by prefName and then read or write by key.
 */
package com.xk.span.zutuan.common.constants;

/**
 * Stored values: each key with the preferences file that holds it.
 */
public class PrefKeys {

    public enum LoginKey {
        BOOLEAN_IS_LOGIN("isLogin"),
        STRING_OPENID("openid");

        public final String key;
        public final String prefName = "login";

        LoginKey(String key) {
            this.key = key;
        }
    }

    public enum OrderKey {
        LONG_ORDER_COMMIT_TIME("orderCommitTime");

        public final String key;
        public final String prefName = "order";

        OrderKey(String key) {
            this.key = key;
        }
    }
}
