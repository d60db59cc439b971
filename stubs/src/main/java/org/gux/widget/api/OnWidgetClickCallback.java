// Stand-in for the gux widget SDK (org.gux.widget): the callback that WidgetApi.setOnWidgetClickCallback
// names; the widget provider makes one with its no-argument constructor at each click.
package org.gux.widget.api;

import android.content.Context;

public interface OnWidgetClickCallback {
    /** extraData: the "extraData" object of WidgetApi.setConfig's JSON, as text ("{}" when none). */
    void onWidgetClick(Context context, String appId, String extraData);
}
