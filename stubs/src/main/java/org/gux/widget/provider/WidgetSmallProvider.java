// Stand-in for the gux widget SDK (org.gux.widget): the small home-screen widget (see WidgetProvider).
package org.gux.widget.provider;

public abstract class WidgetSmallProvider extends WidgetProvider {
    @Override
    public String getSize() {
        return "small";
    }
}
