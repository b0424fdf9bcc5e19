package com.evtevo.securecache;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int symmetric_cipher_config = 2131886097;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951715;

        private string() {
        }
    }
}
