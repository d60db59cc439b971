/*
 * Supplies the medium widget provider base with three constants: an empty app id, a JSON file name
 * matching the class suffix, and a default snapshot layout resource.
 */
package com.netease.race;

import org.gux.widget.provider.WidgetMediumProvider;

public class WidgetProvider3267042782 extends WidgetMediumProvider {
    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return "3267042782.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3267042782;
    }
}
