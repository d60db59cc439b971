package com.netease.ntunisdk.netease_douyinlink.task.net;

/**
 * 可以用GET请求
 */
public interface Get {
}
