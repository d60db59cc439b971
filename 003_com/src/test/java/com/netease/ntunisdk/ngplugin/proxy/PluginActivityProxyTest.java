/*
 * Starts a PluginActivityProxy subclass whose handler names a skin plug-in that the app lacks. It
 * checks that view lookup, layout inflation and resources behave as in a plain activity.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.race.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityProxyTest {

    /** A plug-in's activity: its skin key is set, but no plug-in manager is in the app. */
    public static class SkinnedActivity extends PluginActivityProxy {
        @Override
        public PluginHandler getPluginHandler() {
            // A dynamically registered handler with plug-in key "race_skin" and URL key
            // "race_texts"; the test expects neither to alter the activity's views or resources.
            return new PluginHandler() {
                @Override
                public String getPluginKey() {
                    return "race_skin";
                }

                @Override
                public boolean isDynamicRegister() {
                    return true;
                }

                @Override
                public String getUrlKey() {
                    return "race_texts";
                }
            };
        }

        @Override
        public boolean forceReset() {
            return false;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        }
    }

    /** S7-J31: with no plug-in present the activity inflates and finds its views as a plain one. */
    @Test
    public void inflatesAndFindsViewsWithNoPlugin() {
        // setup() runs the activity through create, start and resume, so onCreate has already set
        // activity_main before the lookup.
        SkinnedActivity activity = Robolectric.buildActivity(SkinnedActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.replies));
        View inflated = activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        assertNotNull(inflated.findViewById(R.id.replies));
        // assertSame needs the very same Resources object, not an equal one, so this shows that no
        // plug-in resources were put in place.
        assertSame(activity.getOriginResources(), activity.getResources());
    }
}
