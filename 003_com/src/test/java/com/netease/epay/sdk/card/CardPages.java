package com.netease.epay.sdk.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.race.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A business routed on the launcher as the wallet and the cashier route it, with the device's part:
 * each activity it starts is run (the one below paused, and resumed when it finishes; a result goes
 * back to its starter), after the server's answers came in.
 */
public final class CardPages {
    public final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<Activity> starters = new ArrayList<>();
    public ControllerResult result;

    public static CardPages route(String key, String params) throws Exception {
        CardPages pages = new CardPages();
        pages.running.add(Robolectric.buildActivity(MainActivity.class).setup());
        pages.starters.add(null);
        ControllerRouter.route(key, pages.top(), new JSONObject(params), r -> pages.result = r);
        pages.run();
        return pages;
    }

    public Activity top() {
        return running.get(running.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page() {
        return (T) ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(com.netease.epay.sdk.base0.R.id.fragment_content);
    }

    /** The dialog fragment of the kind shown on the top activity. */
    public <T extends DialogFragment> T dialog(Class<T> type) {
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Lets the answers come in, runs what was started and ends what finished, until it settles. */
    public void run() throws Exception {
        for (int round = 0; round < 40; round++) {
            EpayTestSupport.settleFor(150);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                continue; // the system's own page (the permission dialog) is not run here
            }
            if (next != null) {
                Activity starter = top();
                running.get(running.size() - 1).pause();
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                running.add(Robolectric.buildActivity(type, next).setup());
                starters.add(starter);
                continue;
            }
            if (!finishTop()) {
                return;
            }
        }
    }

    private boolean finishTop() {
        for (int i = running.size() - 1; i > 0; i--) {
            Activity activity = running.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> done = running.remove(i);
                Activity starter = starters.remove(i);
                done.pause().stop().destroy();
                try {
                    shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code
                }
                if (i == running.size() && !running.get(i - 1).get().isFinishing()) {
                    running.get(i - 1).resume();
                }
                return true;
            }
        }
        return false;
    }

    /** The view of the id on the screen: in the newest shown fragment that has it, else in the activity. */
    public <T extends View> T find(int id) {
        if (top() instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) top()).getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                View root = fragments.get(i).getView();
                if (root != null && !fragments.get(i).isHidden() && root.findViewById(id) != null) {
                    return root.findViewById(id);
                }
            }
        }
        return top().findViewById(id);
    }

    public void type(int id, String text) throws Exception {
        ((EditText) find(id)).setText(text);
        run();
    }

    public void click(View view) throws Exception {
        view.performClick();
        run();
    }

    public void click(int id) throws Exception {
        click(find(id));
    }

    /** Taps the shown text (a TextView of the newest fragment or of the activity), or the row it is in. */
    public void clickText(String text) throws Exception {
        View found = null;
        if (top() instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) top()).getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0 && found == null; i--) {
                View root = fragments.get(i).getView();
                found = root == null || fragments.get(i).isHidden() ? null : withText(root, text);
            }
        }
        View view = found != null ? found : withText(top().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a list whose text is given (the row's view made as the list shows it). */
    public void clickRow(ListView list, int clickableId, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && text(row).contains(text)) {
                click(clickableId == 0 ? row : row.findViewById(clickableId));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The visible text of a view tree. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
