/*
 * Shows the bank's card kinds as a full-screen dialog built from the JSON string argument, with
 * one tappable row for each object entry. A tap broadcasts that entry's JSON before the dialog
 * closes. The static callback is read into a local before closing, because onDialogBackPressed
 * clears it. Every close dismisses the dialog and finishes its hosting activity too.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_card.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The card kinds of the bank picked (a JSON array of {bankId, bankName, cardType}): the kind tapped
 * goes to the card-number step as a local broadcast (ACTION_CARD_TYPE_CHOSEN, its JSON), then the
 * bank list closes too (Callback.onExit). Closing the dialog keeps the bank list.
 */
public class ChooseCardTypeDialogFragment extends SdkFragment implements IFullScreenDialogFragment {
    public static final String ACTION_CARD_TYPE_CHOSEN = "com.netease.epaysdk.addcard.choose.card.type";
    public static final String KEY_CARD_TYPE_JSON = "epay_bundle_card_type_json";
    private static final String KEY_CARD_TYPES = "cardTypes";
    /** Static like the other dialogs' callbacks: the arguments carry only the JSON. */
    private static Callback callback;

    public interface Callback {
        void onExit();
    }

    public static ChooseCardTypeDialogFragment newInstance(Callback callback, String cardTypesJson) {
        // The callback is static, so a later newInstance replaces the callback of any dialog still
        // open.
        ChooseCardTypeDialogFragment.callback = callback;
        ChooseCardTypeDialogFragment fragment = new ChooseCardTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CARD_TYPES, cardTypesJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_choose_card_type, null);
        root.findViewById(R.id.iv_frag_close_c).setOnClickListener(v -> onDialogBackPressed());
        LinearLayout list = root.findViewById(R.id.ll_content);
        JSONArray types;
        try {
            // With missing arguments or JSON that does not parse, the array is empty and the
            // dialog shows no rows instead of failing.
            types = new JSONArray(getArguments() == null ? "[]" : getArguments().getString(KEY_CARD_TYPES, "[]"));
        } catch (Exception e) {
            types = new JSONArray();
        }
        for (int i = 0; i < types.length(); i++) {
            final JSONObject type = types.optJSONObject(i);
            // Entries that are not JSON objects, such as a bare string or number in the array, are
            // skipped.
            if (type == null) {
                continue;
            }
            // The row gets the list's layout params but is not attached by the inflate call, so
            // the explicit addView below adds it once.
            View row = inflater.inflate(R.layout.epaysdk_item_card_type, list, false);
            ((TextView) row.findViewById(R.id.tv_item_cards_card_name)).setText(
                    type.optString("bankName") + Card.getCardDesFromCardType(type.optString("cardType")));
            row.setOnClickListener(v -> choose(type));
            list.addView(row);
        }
        return new MockDialogFragmentLayout(getContext(), root);
    }

    private void choose(JSONObject type) {
        Intent intent = new Intent(ACTION_CARD_TYPE_CHOSEN).putExtra(KEY_CARD_TYPE_JSON, type.toString());
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        // Copied first because onDialogBackPressed sets the field to null, and reading it
        // afterwards would skip onExit.
        Callback exit = callback;
        onDialogBackPressed();
        if (exit != null) {
            exit.onExit();
        }
    }

    @Override
    public boolean onDialogBackPressed() {
        // Cleared so that a closed dialog leaves no static reference to the caller's callback.
        callback = null;
        dismissAllowingStateLoss();
        // getActivity is null once the fragment is detached, so the hosting page is finished only
        // while it is still attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }
}
