/*
 * Covers the bank-card scan. Without a licence the card page hides both scan entries even though
 * OCR support reports true. A scan started without a usable licence ends with code "2" or "3", and
 * a denied camera ends with FC0105. Each test routes through ControllerRouter and reads the result
 * CardPages captured.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.ocr.ui.BankCardResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** S4-J4: the card scan behind its licence and the camera permission. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        BaseData.identityInfo = null;
    }

    @Test
    public void withoutALicenceTheCardPageHasNoScan() throws Exception {
        CardPages pages = CardPages.route("card", "{\"userCredentials\":{\"cookie\":\"j4-page\"}}");

        // OCR support alone is not enough: with no licence both scan entries stay GONE.
        assertTrue(ControllerRouter.isSupportBankOcr());
        assertEquals(View.GONE, pages.find(R.id.ll_camera_scan_outside).getVisibility());
        assertEquals(View.GONE, pages.find(R.id.ll_camera_scan).getVisibility());
    }

    @Test
    public void theLicenceCheckEndsTheScan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera is granted first so that the run reaches the licence check rather than the
        // permission request.
        CardPages pages = CardPages.route("bankcardScan", "{\"keeperName\":\"张三\",\"userCredentials\":{\"cookie\":\"j4\"}}");
        assertEquals("2", pages.result.code);
        assertEquals("银行卡识别失败（2）", pages.result.msg);

        // a licence file of its own is not one the kit accepts
        File dir = new File(FileUtil.getFilePath(RuntimeEnvironment.getApplication(), "senseTime2"));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // The empty file's name begins with the same "v1" that is written to preferences as the
        // update time. With both in place the scan ends with "3" instead of "2".
        assertTrue(new File(dir, "v1#SenseTime_Ocr.lic").createNewFile());
        SharedPreferencesUtil.writeString(RuntimeEnvironment.getApplication(), "shared_st_ocr_lic_file_updatetime", "v1");
        pages = CardPages.route("bankcardScan", "{\"userCredentials\":{\"cookie\":\"j4\"}}");
        assertEquals("3", pages.result.code);
    }

    @Test
    public void aDeniedCameraEndsWithItsError() throws Exception {
        CardPages pages = CardPages.route("bankcardScan", "{\"userCredentials\":{\"cookie\":\"j4-denied\"}}");
        BankCardResultActivity scan = (BankCardResultActivity) pages.top();
        // Nothing grants the camera in this test, so the denial is fed straight into the
        // activity's permission callback with request code 12.
        scan.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        pages.run();

        assertEquals("FC0105", pages.result.code);
        assertEquals(1, pages.running.size());
    }
}
