package com.netease.epay.sdk.h5c;

/** Constants of the H5C pages. */
public class Constants {

    /** Why an H5C page closed (H5CWebViewActivity.setFinishReason). */
    public static class ActivityFinishReason {
        /** The user left the page (close, back on its first page). */
        public static final int USER_CLOSE = 0;
        /** The page could not open: its url or config was missing. */
        public static final int ERROR_PARAM = 1;
        /** The page failed to load and the user left from the error view. */
        public static final int ERROR_PAGE = 2;
    }
}
