package com.netease.ntunisdk.netease_douyinlink.task.net;

/**
 * One query parameter. NetUtils encodes a null value as an empty string.
 */
public interface NameValuePair {
    /**
     * Get the name.
     */
    String getName();

    /**
     * Get the value.
     */
    String getValue();
}
