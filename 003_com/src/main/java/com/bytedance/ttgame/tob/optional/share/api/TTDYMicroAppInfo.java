/*
 * Plain mutable bean for the mini app a shared post links to. Each field stays null until its
 * setter runs, and no setter checks its value.
 */
package com.bytedance.ttgame.tob.optional.share.api;

/**
 * The mini app that a shared post links to.
 */
public class TTDYMicroAppInfo {
    /**
     * The four strings are independent, and this class requires none of them.
     */
    private String appId;
    private String appTitle;
    private String appUrl;
    private String description;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
