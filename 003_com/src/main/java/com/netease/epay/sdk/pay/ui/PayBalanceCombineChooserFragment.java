/*
 * Full-screen list for choosing which payment method to combine with balance. Tapping a usable
 * card stores its quick-pay id in PayData.combineQuickPayId, while tapping balance clears it to
 * null. Both a selection and back return by refreshing PayBalanceCombineFragment through
 * handleBackPressed.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

public class PayBalanceCombineChooserFragment extends SdkFragment implements IFullScreenDialogFragment, BackPressedListener, AdapterView.OnItemClickListener {
    private ListView lvPayments;
    private PayBalanceCombineChooserAdapter adapter;

    public static void showPayBalanceCombineFragment(FragmentActivity activity) {
        Fragment combineFragment = new PayBalanceCombineChooserFragment();
        LogicUtil.showFragmentInActivity(combineFragment, activity);
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, then wrapped in MockDialogFragmentLayout to present it as a
        // dialog-style page.
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_balance_combine_chooser, null);

        FragmentTitleBar ftb = v.findViewById(R.id.ftb);
        ftb.setTitle("选择组合方式");
        ftb.setSubtitleShow(false);
        ftb.setLogoVisibility(false);
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        lvPayments = v.findViewById(R.id.lv_payments_list);
        lvPayments.setOnItemClickListener(this);
        lvPayments.setHeaderDividersEnabled(false);

        adapter = new PayBalanceCombineChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
        // Called after the adapter is set so the list height can be sized to its rows.
        UiUtil.updateHeight(lvPayments);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    @Override
    public boolean handleBackPressed() {
        PayBalanceCombineFragment.updatePayBalanceCombineFragment(getActivity());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IPayChooser payChooser = adapter.getItem(position);
        // Unusable items are ignored with no feedback. A usable item that is neither a Card nor a
        // BalanceInfo leaves combineQuickPayId unchanged but still returns to the combine page.
        if (!payChooser.isUsable()) return;
        if (payChooser instanceof Card) {
            PayData.combineQuickPayId = ((Card) payChooser).getBankQuickPayId();
        } else if (payChooser instanceof BalanceInfo) {
            PayData.combineQuickPayId = null;
        }
        handleBackPressed();
    }
}
