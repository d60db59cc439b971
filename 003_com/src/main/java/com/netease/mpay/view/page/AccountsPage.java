/*
 * Lists the model's saved accounts as rows, each with its name and platform icon. Tapping a row
 * picks the account, a row's remove control asks for confirmation first, and another control opens
 * the methods page.
 */
package com.netease.mpay.view.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.view.login.panel.LoginPanel;

/**
 * The saved accounts, the last used first: one logs in again, or is removed from this device.
 */
public class AccountsPage extends Page {

    public AccountsPage(LoginPanel panel) {
        super(panel);
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_accounts;
    }

    @Override
    public int title() {
        return R.string.netease_mpay__choose_account;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        ViewGroup list = view.findViewById(R.id.netease_mpay__accounts);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // LoginPanel.refresh only places this page when the model's hasAccounts is true, so the
        // list is non-null and non-empty there; rows follow its order.
        for (final AccountRecord account : panel.getModel().accounts.accounts) {
            View row = inflater.inflate(R.layout.netease_mpay__item_account, list, false);
            ((TextView) row.findViewById(R.id.netease_mpay__name)).setText(account.name);
            panel.callback.bindPlatformIcon(row.findViewById(R.id.netease_mpay__icon), account.platform);
            row.setOnClickListener(v -> panel.callback.onAccountSelected(account));
            // Removal reaches onAccountRemoved only through the alert's positive button; the
            // cancel button carries no listener.
            row.findViewById(R.id.netease_mpay__remove).setOnClickListener(v -> panel.callback.showAlert(
                    v.getContext().getString(R.string.netease_mpay__remove_account_confirm, account.name),
                    v.getContext().getString(R.string.netease_mpay__remove),
                    (dialog, which) -> panel.callback.onAccountRemoved(account),
                    v.getContext().getString(R.string.netease_mpay__cancel), null, true));
            list.addView(row);
        }
        // The methods page goes on top of this one, so back returns to the account list.
        view.findViewById(R.id.netease_mpay__other_methods).setOnClickListener(v -> panel.push(new MethodsPage(panel)));
    }
}
