/*
 * Base for server request tasks: holds the typed result callback, and subclasses send their
 * request in execute().
 */
package com.netease.ntunisdk.netease_douyinlink.task;

abstract class BaseTask<Data> {

    protected ServerApiCallback<Data> mCallback;

    BaseTask(ServerApiCallback<Data> callback) {
        mCallback = callback;
    }

    public abstract void execute();
}
