// Stand-in for the gux widget SDK (org.gux.widget): the medium home-screen widget (see WidgetProvider).
package org.gux.widget.provider;

public abstract class WidgetMediumProvider extends WidgetProvider {
    @Override
    public String getSize() {
        return "medium";
    }
}
