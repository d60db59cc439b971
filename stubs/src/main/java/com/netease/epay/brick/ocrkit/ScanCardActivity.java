// Stands in for the OCR kit's scan page (brick ocrkit): before the camera opens, the vendor licence
// is checked. No licence file gives RESULT_LICENSE_MISSING; a licence file can't be verified in
// this build (the vendor's check is not here), so it is refused with RESULT_LICENSE_INVALID.
package com.netease.epay.brick.ocrkit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

public class ScanCardActivity extends Activity {
    public static final String EXTRA_LICENSE_PATH = "license_path";
    public static final String EXTRA_KEEPER = "keeper";
    public static final int RESULT_LICENSE_MISSING = 2;
    public static final int RESULT_LICENSE_INVALID = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String license = getIntent().getStringExtra(EXTRA_LICENSE_PATH);
        setResult(TextUtils.isEmpty(license) ? RESULT_LICENSE_MISSING : RESULT_LICENSE_INVALID);
        finish();
    }
}
