package com.netease.epay.sdk.controller;

/** Receives the result of a routed business. */
public interface ControllerCallback {
    void dealResult(ControllerResult result);
}
