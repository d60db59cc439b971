/*
 * Holds the string and int constants used for share event reporting, plus two lookups that turn
 * API values into those strings. getContentTypeName maps a TTShareContentType to a content label.
 * getShareStatus maps an SDK error code plus the share item type to "success", "cancel" or "fail",
 * which DouYinEntryActivity passes to ShareEventReporter.
 */
package jaldalix.optional.share;

import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ShareConstants {

    public static final String DOUYIN = "douyin";
    /**
     * 分享结果
     */
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String CANCEL = "cancel";

    /**
     * getShareStatus reads RESULT_OK and RESULT_CANCEL for the DY item type.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = -2;
    public static final int RESULT_ERROR_THREE = -3;
    public static final int RESULT_ERROR_FOUR = -4;
    public static final int RESULT_UNKNOWN = -1;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_SIX = 6;
    public static final int STATUS_SEVEN = 7;
    public static final int STATUS_EIGHT = 8;

    /**
     * 打点常量
     */
    public static final String SHARE_REQUEST = "share_request";
    public static final String SHARE_RESULT = "share_result";
    public static final String DOUYIN_DOWNLOAD_WEB_OPEN = "douyin_download_web_open";
    public static final String RESULT = "result";
    public static final String REASON = "reason";

    public static final String USER_ID = "user_id";
    public static final String CLIENT_KEY = "client_key";
    public static final String SHARE_TYPE = "share_type";
    public static final String SHARE_OBJECT_TYPE = "share_object_type";
    public static final String ANCHOR_TYPE = "anchor_type";
    public static final String FAIL_STATUS = "fail_status";

    /**
     * 分享状态参数
     */
    public static final String DOUYIN_IM = "douyin_im";
    public static final String DOUYIN_CAPTURE = "douyin_capture";

    public static final String VIDEO = "video";
    public static final String LINK = "link";
    public static final String IMAGE = "image";
    public static final String MIXED = "mixed";

    public static final String CODE_TEN = "10";
    public static final String CODE_13005 = "13005";

    public static ChangeQuickRedirect changeQuickRedirect;

    public static String getContentTypeName(TTShareContentType type) {
        // A hot patch result, when present, replaces the whole lookup, including the null check
        // below.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{type}, null, changeQuickRedirect, true,
                "71b9dca3507d6a2c179cea0337b322b7");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        // Null input and any enum value not listed in the switch both give null, so callers must
        // accept a null label.
        if (type == null) {
            return null;
        }
        switch (type) {
            case H5:
                return ShareConstants.LINK;
            case IMAGE:
                return ShareConstants.IMAGE;
            case VIDEO:
                return ShareConstants.VIDEO;
            case IMAGE_VIDEO:
                return ShareConstants.MIXED;
        }
        return null;
    }

    /**
     * The status starts as "fail" and changes only for recognised codes; unlike
     * getContentTypeName, this method has no PatchProxy check.
     */
    public static String getShareStatus(int errCode, TTShareItemType shareItemType) {
        String shareStatus = ShareConstants.FAIL;
        if (shareItemType == TTShareItemType.DY) {
            if (errCode == RESULT_OK) {
                shareStatus = ShareConstants.SUCCESS;
            } else if (errCode == RESULT_CANCEL) {
                shareStatus = ShareConstants.CANCEL;
            }
        } else if (shareItemType == TTShareItemType.DY_IM
                || shareItemType == TTShareItemType.DY_CAPTURE) {
            // Both item types accept 20000 and 0 as success. For example, DY_CAPTURE with 20013
            // gives "cancel", and with 20001 it stays "fail".
            if (errCode == 20000 || errCode == RESULT_OK) {
                shareStatus = ShareConstants.SUCCESS;
            } else if (errCode == 20004 || errCode == 20013) {
                shareStatus = ShareConstants.CANCEL;
            }
        } else {
            // Any other item type, including null, is "fail" whatever the code.
            shareStatus = ShareConstants.FAIL;
        }
        return shareStatus;
    }
}
