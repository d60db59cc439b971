package com.netease.epay.sdk.base.api;

/** A page that checks the server's degrade rules when it opens. */
public interface IDemotePage {
}
