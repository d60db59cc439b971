package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

/**
 * What the cloud account's login answers with beside its code and message.
 */
public class CloudGameLoginData {
}
