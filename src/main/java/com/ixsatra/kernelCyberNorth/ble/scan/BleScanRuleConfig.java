/*
 * Holds the scan timeout that BleManager reads at the start of each scan; build copies the
 * Builder's value into a new instance.
 */
package com.ixsatra.kernelCyberNorth.ble.scan;

/**
 * 扫描规则：scanTimeOut 毫秒后停止扫描，0 或负数表示不自动停止
 */
public class BleScanRuleConfig {
    private long scanTimeOut;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        /**
         * Defaults to 10000 ms, while a config made with new instead of the Builder has 0, which
         * means no timeout.
         */
        private long scanTimeOut = 10000;

        public Builder setScanTimeOut(long scanTimeOut) {
            this.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
