package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayActivity;

/**
 * The input of an SDK page, carried in the extras of the Intent that starts the host activity with
 * the page's controller.
 */
public abstract class IntentData {

    /** Writes the page's input into the extras. */
    protected abstract void writeTo(Bundle extras);

    public Intent toIntent(Context context, Class<?> page) {
        Bundle extras = new Bundle();
        writeTo(extras);
        return new Intent(context, MpayActivity.class).putExtra(MpayActivity.EXTRA_PAGE, page.getName()).putExtras(extras);
    }

    /** Ends the page with the event as its result. */
    public void deliver(Activity activity, LoginEvent event) {
        activity.setResult(event.resultCode(), event.toIntent());
        activity.finish();
    }
}
