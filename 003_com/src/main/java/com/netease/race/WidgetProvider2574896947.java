/*
 * Supplies the medium widget provider base with three constants for this widget: its app id, the
 * name of its JSON file and its default snapshot layout resource.
 */
package com.netease.race;

import org.gux.widget.provider.WidgetMediumProvider;

public class WidgetProvider2574896947 extends WidgetMediumProvider {
    @Override
    public String getAppId() {
        return "2574896947";
    }

    @Override
    public String getFigmaFilePath() {
        return "2574896947.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_2574896947;
    }
}
