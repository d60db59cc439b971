/*
 * Shows the account's bound mobile, or a line saying none is bound. A single button opens the
 * Update flow: its label reads update when a mobile is bound, and bind when none is.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Shows the bound mobile (or none) and offers to change or bind it. */
public final class StatusPageFragment extends LinkPage {
    @Override
    protected int layout() {
        return R.layout.mobile_link__page_status;
    }

    @Override
    protected void bind(View root) {
        String mobile = account().linkMobile;
        boolean bound = !TextUtils.isEmpty(mobile);
        ((TextView) root.findViewById(R.id.mobile_link__status)).setText(
                bound ? getString(R.string.mobile_link__bound_mobile, mobile) : getString(R.string.mobile_link__no_mobile));
        Button update = root.findViewById(R.id.mobile_link__update);
        update.setText(bound ? R.string.mobile_link__update : R.string.mobile_link__bind);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PageFactory opens the verify page when a mobile is bound and the bind page when
                // none is. The back key is this page's key, so going back returns here.
                link().pageRouter.navigate(PageFactory.create(LinkType.Update, model.key, model.callback));
            }
        });
    }
}
