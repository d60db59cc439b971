// Stand-in for the gux widget SDK (org.gux.widget): the large home-screen widget (see WidgetProvider).
package org.gux.widget.provider;

public abstract class WidgetLargeProvider extends WidgetProvider {
    @Override
    public String getSize() {
        return "large";
    }
}
