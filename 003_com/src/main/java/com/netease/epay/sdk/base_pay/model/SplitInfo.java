package com.netease.epay.sdk.base_pay.model;

/** The mark that the order is paid in parts (SplitPayMarkBiz); the order is the session's. */
public class SplitInfo {
}
