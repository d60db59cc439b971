// Stands in for the payment SDK's OCR kit (brick ocrkit): the bank-card scanner, a camera and
// recognition engine under a vendor licence. execute() starts the kit's scan page for a result;
// the page checks the licence first, and this build has no way to verify one, so the check refuses:
// the scan ends with the kit's licence error code and never opens the camera.
package com.netease.epay.brick.ocrkit;

import android.app.Activity;
import android.content.Intent;

public class ModelCopyTask {
    /** The request code of the kit's scan page. */
    public static final int REQUEST_SCAN = 0x0C8;
    private final Activity activity;
    private final String licPath;
    private String keeper;

    public ModelCopyTask(Activity activity, String licPath) {
        this.activity = activity;
        this.licPath = licPath;
    }

    /** The caller that bills each recognised card. */
    public ModelCopyTask bizNetCallerClazz(Class<?> callerClass) {
        return this;
    }

    /** The name of the card's keeper, checked against the card. */
    public ModelCopyTask bankCardKeeper(String keeper) {
        this.keeper = keeper;
        return this;
    }

    public void execute() {
        Intent intent = new Intent(activity, ScanCardActivity.class);
        intent.putExtra(ScanCardActivity.EXTRA_LICENSE_PATH, licPath);
        intent.putExtra(ScanCardActivity.EXTRA_KEEPER, keeper);
        activity.startActivityForResult(intent, REQUEST_SCAN);
    }
}
