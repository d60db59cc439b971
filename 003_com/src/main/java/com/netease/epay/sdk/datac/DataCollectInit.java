package com.netease.epay.sdk.datac;

/** How data points are collected: on or off, where to, with which key, in batches or one by one. */
public class DataCollectInit {
    public final boolean enable;
    public final String url;
    public final String key;
    public final boolean batch;
    public final int batchSize;
    public final Class<?> wrapperClass;
    public boolean debug;

    public DataCollectInit(boolean enable, String url, String key, boolean batch, int batchSize, Class<?> wrapperClass) {
        this.enable = enable;
        this.url = url;
        this.key = key;
        this.batch = batch;
        this.batchSize = batchSize;
        this.wrapperClass = wrapperClass;
    }

    public DataCollectInit debug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
