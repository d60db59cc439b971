/*
 * Five constants, one for each kind of content a share can carry.
 */
package com.bytedance.ttgame.tob.optional.share.api;

/**
 * 分享内容的类型
 */
public enum TTShareContentType {
    H5,
    IMAGE,
    VIDEO,
    IMAGE_VIDEO,
    MINI_APP
}
