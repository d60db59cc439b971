package com.netease.mobile.link;

/** One page of a flow: its fragment class (also its key in the router), the page back leads to. */
public final class PageModel {
    public final LinkType linkType;
    public final String key;
    public final String backKey;
    public final LinkCallback callback;
    /** The page's argument, such as a web page's URL. */
    public String extra;

    public PageModel(LinkType linkType, String fragmentName, String backKey, LinkCallback callback) {
        this.linkType = linkType;
        this.key = fragmentName;
        this.backKey = backKey;
        this.callback = callback;
    }
}
