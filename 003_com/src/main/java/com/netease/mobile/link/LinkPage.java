/*
 * Base fragment of the link pages. onCreateView uses the "page" argument to look up the PageModel
 * in the activity's router. It then inflates the subclass layout, wires close to the model's
 * callback, calls bind, and in landscape pads the root for the notch. post merges the account's
 * sign-in params, the flow's link_type and the page's params into one body, and reports back only
 * while the fragment is attached. sendCode builds the SMS countdown on post, and params turns
 * key/value pairs into JSON.
 */
package com.netease.mobile.link;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Base of the link pages: finds its PageModel in the router, binds close, sends the page's requests. */
public abstract class LinkPage extends Fragment {
    public static final String ARG_PAGE = "page";

    protected PageModel model;

    protected abstract int layout();

    protected abstract void bind(View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MobileLinkActivity activity = link();
        // requireArguments throws if the fragment was created without arguments, and an unknown
        // key gives a null model.
        model = activity.pageRouter.pageMap.get(requireArguments().getString(ARG_PAGE));
        View root = inflater.inflate(layout(), container, false);
        // 重建后的页面没有流程, 新流程的页面会替换它
        if (model == null) {
            // The page is returned without a close listener or bind, so nothing can reach the null
            // model.
            return root;
        }
        View close = root.findViewById(R.id.mobile_link__close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close is handed to the flow's callback; the page does not finish itself.
                    model.callback.onClose();
                }
            });
        }
        bind(root);
        // Padding is applied only in landscape, and skipped when getInstance returns null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            NotchScreenHelper helper = NotchScreenHelper.getInstance(activity);
            if (helper != null) {
                helper.applyNotchPadding(activity, activity.getWindow(),
                        new NotchScreenHelper.ViewEdge[] {new NotchScreenHelper.ViewEdge(root, 3)});
            }
        }
        return root;
    }

    protected MobileLinkActivity link() {
        return (MobileLinkActivity) requireActivity();
    }

    protected LinkAccount account() {
        return LinkSession.getInstance().account;
    }

    /** Posts to the link server with the account's sign-in; a failure shows the server's message. */
    protected void post(String path, JSONObject params, final RequestListener<JSONObject> onSuccess,
            final Runnable onFailure) {
        JSONObject body = account().authParams();
        try {
            // link_type is put first and the page's params are copied over after it. A page key
            // equal to link_type or an auth key therefore replaces that value.
            body.put("link_type", model.linkType.code);
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.put(key, params.get(key));
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        new LinkRequest<JSONObject>(path, body, new RequestListener<JSONObject>() {
            @Override
            public void onResult(ApiResult<JSONObject> result) {
                // An answer that arrives after the fragment is detached is dropped: no callback
                // runs and no toast shows.
                if (!isAdded()) {
                    return;
                }
                if (result.success) {
                    onSuccess.onResult(result);
                } else {
                    // onFailure runs before the toast, and an empty msg falls back to the generic
                    // request_failed text.
                    if (onFailure != null) {
                        onFailure.run();
                    }
                    ToastHelper.showToast(getActivity(), TextUtils.isEmpty(result.msg)
                            ? getString(R.string.mobile_link__request_failed) : result.msg);
                }
            }
        }).send();
    }

    /** Asks the server to text a code, then counts down on the send button before another. */
    protected void sendCode(final TextView send, JSONObject params) {
        // The button is disabled before the request so it cannot send twice. A failure re-enables
        // it, while a success keeps it disabled until the countdown finishes.
        send.setEnabled(false);
        post("/mobile_link/sms", params, new RequestListener<JSONObject>() {
            @Override
            public void onResult(ApiResult<JSONObject> result) {
                ToastHelper.showToast(getActivity(), getString(R.string.mobile_link__code_sent));
                CountDownSmsTimer timer = new CountDownSmsTimer(getActivity(), send,
                        new CountDownSmsTimer.TimerCallback() {
                            @Override
                            public void onCountDownFinish() {
                                send.setEnabled(true);
                                send.setText(R.string.mobile_link__send_code);
                            }
                        });
                // The timer is registered with ViewElementManager before it starts.
                ViewElementManager.getInstance().add(timer);
                timer.start();
            }
        }, new Runnable() {
            @Override
            public void run() {
                send.setEnabled(true);
            }
        });
    }

    protected static JSONObject params(String... keyValues) {
        JSONObject params = new JSONObject();
        try {
            // Arguments are read in pairs while i + 1 < length, so a trailing odd key is dropped;
            // for example, ("a", "1", "b") gives {"a":"1"}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return params;
    }
}
