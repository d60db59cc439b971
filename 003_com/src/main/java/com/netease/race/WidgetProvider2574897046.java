/*
 * Supplies the small widget provider base with three constants for this widget: its app id, the
 * name of its JSON file and its default snapshot layout resource.
 */
package com.netease.race;

import org.gux.widget.provider.WidgetSmallProvider;

public class WidgetProvider2574897046 extends WidgetSmallProvider {
    @Override
    public String getAppId() {
        return "2574897046";
    }

    @Override
    public String getFigmaFilePath() {
        return "2574897046.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_2574897046;
    }
}
