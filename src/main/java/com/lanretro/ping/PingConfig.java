package com.lanretro.ping;

/**
 * Object used to configure the Ping library. To configure,
 * use {@link PingConfig.Builder}.
 */
public class PingConfig {
    /**
     * All three constraints are false here, so the default config puts no network, roaming or
     * battery limits on uploads.
     */
    public static final PingConfig DEFAULT = new Builder().build();

    private final boolean wifiOnly;
    private final boolean requiresNotRoaming;
    private final boolean requiresBatteryNotLow;

    /**
     * Package-private getters: only this package reads the constraints.
     */
    boolean isWifiOnly() {
        return this.wifiOnly;
    }

    boolean isRequiresBatteryNotLow() {
        return this.requiresBatteryNotLow;
    }

    boolean isRequiresNotRoaming() {
        return this.requiresNotRoaming;
    }

    /**
     * Copies the builder's values, so changing the builder after build() does not touch this
     * config.
     */
    private PingConfig(PingConfig.Builder builder) {
        this.wifiOnly = builder.wifiOnly;
        this.requiresNotRoaming = builder.requiresNotRoaming;
        this.requiresBatteryNotLow = builder.requiresBatteryNotLow;
    }

    /**
     * Builder class for PingConfig object
     */
    public static final class Builder {
        private boolean wifiOnly;
        private boolean requiresNotRoaming;
        private boolean requiresBatteryNotLow;

        /**
         * Constructs a PingConfig object
         *
         * @return PingConfig
         */
        public PingConfig build() {
            return new PingConfig(this);
        }

        /**
         * Sets roaming constraint
         *
         * @param requiresNotRoaming - boolean
         * @return The same object for chaining calls
         */
        public Builder setRequiresNotRoaming(boolean requiresNotRoaming) {
            this.requiresNotRoaming = requiresNotRoaming;
            return this;
        }

        /**
         * Sets battery status constraint
         *
         * @param requiresBatteryNotLow - boolean
         * @return The same object for chaining calls
         */
        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        /**
         * Sets wifi constraint
         *
         * @param wifiOnly - boolean
         * @return The same object for chaining calls
         */
        public Builder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }
    }

}
