/*
 * Drives a bank-card scan: camera permission is requested on create, and only when it is granted
 * does go2ScanBank run a ModelCopyTask with an optional stored license file and the caller's
 * keeper name. onActivityResult turns the returned result code and card number into one event code
 * plus message. It records the outcome and passes it to the shared BankScanController. Whenever
 * that controller is absent, the activity simply finishes. The back button records a click and
 * starts the scan again rather than leaving.
 */
package com.netease.epay.sdk.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.brick.ocrkit.ModelCopyTask;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.ocr.R;
import com.netease.epay.sdk.ocr.controller.BankScanController;
import com.netease.epay.sdk.ocr.net.OcrBillRequest;
import com.netease.epay.sdk.ocr.util.SpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BankCardResultActivity extends SdkActivity{
    private static final int REQ_CODE_BANKSCAN_CAMERA = 12;
    public static final String EXTRA_KEY_KEEPER_NAME = "keeper_name";
    public static final String EXTRA_KEY_ONLY_SCAN = "onlyScan";

    /**
     * Looked up once when the activity is constructed; it may be null, so every dispatch below
     * falls back to finish().
     */
    BankScanController controller = (BankScanController) ControllerRouter.getController("bankcardScan");


    private void go2ScanBank() {
        // The stored value is a file-name prefix, not a full path; an empty value leaves
        // licFilePath null. For a stored "X" the path becomes the senseTime2 directory, a
        // separator, then "X#SenseTime_Ocr.lic".
        String licPathConfig = SpUtil.readString(getApplicationContext(), "shared_st_ocr_lic_file_updatetime", "");
        String licFilePath = null;
        if(!TextUtils.isEmpty(licPathConfig)){
            licFilePath= FileUtil.getFilePath(getApplicationContext(),"senseTime2") + File.separator+licPathConfig + "#SenseTime_Ocr.lic";
        }
        //only use the stored license file if it actually exists
        licFilePath = TextUtils.isEmpty(licFilePath) ? null: (new File(licFilePath).exists()? licFilePath:null);

        String keeper = getIntent().getStringExtra(EXTRA_KEY_KEEPER_NAME);

        // A null license path is passed when no stored license file was found.
        ModelCopyTask task = new ModelCopyTask(this, licFilePath);
        task.bizNetCallerClazz(OcrBillRequest.class).bankCardKeeper(keeper).execute();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // Scanning is not started here; it waits for onSDKPermissionGranted, while cancel and deny
        // report FC0105 instead.
        requestSDKPermission(REQ_CODE_BANKSCAN_CAMERA, Manifest.permission.CAMERA);
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        go2ScanBank();
    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        BaseEvent event = new BaseEvent("FC0105", null, this);
        if(controller != null) {
            controller.deal(event);
        }else{
            finish();
        }
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String deniedPermission) {
        super.onSDKPermissionDenied(requestCode, deniedPermission);
        // Same code as a cancel, but with a fixed message naming the missing permission.
        BaseEvent event = new BaseEvent("FC0105", "未授予App相关权限", this);
        if(controller != null) {
            controller.deal(event);
        }else{
            finish();
        }
    }

    @Override
    protected boolean checkBasicDataLost() {
        return false;
    }

    /**
     * A non-empty error marks the event "fail" and carries the message; otherwise it is "success".
     * Either way the current business type is attached.
     */
    private void trackScanResultData(String result,String error) {
        Map<String, String> extraAttrs = new HashMap<>();
        if (!TextUtils.isEmpty(error)) {
            extraAttrs.put("result", "fail");
            extraAttrs.put("error", error);
        } else {
            extraAttrs.put("result", "success");
        }
        extraAttrs.put("bizType", CoreData.biz.getEpayNetReqVal(false));
        DATrackUtil.trackEvent(result, "bankCardOCR",  "bankCardScan", extraAttrs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults for a RESULT_OK that lacks a usable card number. A null finalFailInfo at the
        // end means success was already dispatched.
        String finalCode = "FC0103";
        String finalFailInfo = null;

        if(Activity.RESULT_OK == resultCode) {
            // The result layout is set and an entry data point recorded before the returned data
            // is checked.
            initViews();
            if (data == null) {
                finalFailInfo = getString(R.string.epaysdk_ocr_sdk_error_desc, resultCode);
            } else {
                String bankNumber = data.getStringExtra("extra_card_number");
                if(TextUtils.isEmpty(bankNumber)){
                    finalFailInfo = getString(R.string.epaysdk_ocr_bank_num_null);
                }else {
                    // Success carries the card number itself as the event message under code
                    // "000000".
                    BaseEvent event = new BaseEvent("000000", bankNumber, this);
                    if (controller != null) {
                        controller.deal(event);
                    } else {
                        finish();
                    }
                }
            }
        }else if(Activity.RESULT_CANCELED != resultCode){
                Watch.Builder watch = new SWBuilder();
                watch.action("EPayOCRError").errorCode(String.valueOf(resultCode)).errorDes("bankCardOCRError");
                PacManHelper.eat(watch.build());
            finalCode = String.valueOf(resultCode);
            finalFailInfo = getString(R.string.epaysdk_ocr_sdk_error_desc, resultCode);
        }else{
            // A user cancel gets its own code with a fixed message.
            finalCode = "FC0000";
            finalFailInfo = "用户手动退出该业务";
        }
        // Tracked for every outcome; a successful scan leaves finalFailInfo null and is recorded
        // as "success".
        trackScanResultData("scanResult",finalFailInfo);
        // Only failures are dispatched here, because the success path already called the
        // controller above.
        if (finalFailInfo != null) {
            BaseEvent event = new BaseEvent(finalCode, finalFailInfo, this);
            if (controller != null) {
                controller.deal(event);
            } else {
                finish();
            }
        }
    }


    private void initViews(){
        setContentView(R.layout.epaysdk_actv_bankcard_result);
        DataPointWrapper wrapper = new SdkDataPointWrapper();
        wrapper.category("bankOCR").eventId("enter").label("bankOCRVerify")
                .appendAttrs("bizType", "内嵌epaysdk");
        DataCollect.append(wrapper.build());
    }

    @Override
    public void back(View view) {
        DataPointWrapper wrapper = new SdkDataPointWrapper();
        wrapper.category("bankOCR").eventId("backButtonClicked").label("bankOCRVerify")
                .appendAttrs("bizType", "内嵌epaysdk");
        DataCollect.append(wrapper.build());

        // Back does not close the activity; it records the click and launches the scan again.
        go2ScanBank();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
}
