package com.lanvitor.android.sdk.dataupload.upload.network.entity;

/**
 * One plugin's strategy as the server gives it (GET v1/strategy).
 */
public class StrategyDTO {

    public String code;
    public Cache cache;
    public Upload upload;
    public Collect collect;

    public static class Cache {
        public long lifetime;
    }

    public static class Upload {
        public int barrier;
        /**
         * Read as milliseconds. 0 or less means upload as soon as the barrier is reached.
         */
        public int barrierTimeout;
        /**
         * The name must stay "Qos", since Gson maps JSON keys to field names.
         */
        public int Qos;
        public boolean wifiOnly;
    }

    public static class Collect {
        public String[] onEvent;
        public long interval;
    }
}
