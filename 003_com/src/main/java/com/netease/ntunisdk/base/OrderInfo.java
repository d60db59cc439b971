package com.netease.ntunisdk.base;

/**
 * An order of the game; the channels here take no payment and only pass it on.
 */
public class OrderInfo {
}
