package com.netease.ntunisdk.netease_douyinlink.task.net;

/**
 * 可以用POST请求
 */
public interface Post {
}
