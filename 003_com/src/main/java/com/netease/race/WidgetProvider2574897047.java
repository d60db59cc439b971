/*
 * Supplies the large widget provider base with three constants for this widget: its app id, the
 * name of its JSON file and its default snapshot layout resource.
 */
package com.netease.race;

import org.gux.widget.provider.WidgetLargeProvider;

public class WidgetProvider2574897047 extends WidgetLargeProvider {
    @Override
    public String getAppId() {
        return "2574897047";
    }

    @Override
    public String getFigmaFilePath() {
        return "2574897047.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_2574897047;
    }
}
