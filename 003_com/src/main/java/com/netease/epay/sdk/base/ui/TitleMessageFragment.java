/*
 * A cancelable explanation dialog, 300dp wide: the Builder stores title and message in the
 * fragment arguments, and onCreateView reads them back into the layout shared with
 * OnlyMessageFragment. OK only dismisses it; no result is reported to anyone.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/** An explanation: an optional title, the message and an OK button that closes it. */
public class TitleMessageFragment extends SdkFragment {

    public static class Builder {
        private String title;
        private String msg;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Each build makes a new fragment; a title or message never set is stored as null.
         */
        public TitleMessageFragment build() {
            TitleMessageFragment fragment = new TitleMessageFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("msg", msg);
            fragment.setArguments(args);
            return fragment;
        }

        /** Shows it over the activity's dialogs. */
        public TitleMessageFragment show(FragmentActivity activity) {
            TitleMessageFragment fragment = build();
            // The class's simple name is the fragment tag.
            LogicUtil.showFragmentKeepAll(fragment, TitleMessageFragment.class.getSimpleName(), activity);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_onlymsg, container, false);
        // Missing arguments fall back to an empty bundle, so both reads give null instead of
        // throwing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = view.findViewById(R.id.tv_title);
        // The title view is made visible only for a non-empty title; for null or empty it stays as
        // the layout sets it.
        if (!TextUtils.isEmpty(args.getString("title"))) {
            title.setText(args.getString("title"));
            title.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.tv_msg)).setText(args.getString("msg"));
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the window at 300dp wide with wrap-content height; getDialog is null when the
            // fragment is shown as a page rather than a dialog.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
