package com.netease.epay.sdk.card;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * The "card" business: adds a bank card (or signs one again). Params: "type" (AddCardConfig's, 3 by
 * default), "titleFirstPage", "isShowNameFirstPage", "bankId" (type 12: that bank only),
 * "bankStyleId" (the bank opened at once), "reSignCard" (type 8: the card, as JSON). It starts the
 * SDK session first when its customer data has none, then opens AddCardActivity; a bound card ends
 * it with otherParams.quickPayId.
 */
public class AddOrVerifyCardController extends BaseController {
    public final AddCardConfig config = new AddCardConfig();
    public String bankId;
    public String bankStyleId;
    /** The card of a re-sign business (type 8). */
    public Card reSignCard;
    /** A recommended card the user chose to sign again; cleared back on the first page. */
    public Card recommendReSignCard;

    public AddOrVerifyCardController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        config.type = params.optInt("type", config.type);
        config.titleFirstPage = params.optString("titleFirstPage", config.titleFirstPage);
        config.isShowNameFirstPage = params.optBoolean("isShowNameFirstPage", config.isShowNameFirstPage);
        bankId = params.optString("bankId", null);
        bankStyleId = params.optString("bankStyleId", null);
        JSONObject card = params.optJSONObject("reSignCard");
        if (card != null) {
            reSignCard = SdkGson.getGson().fromJson(card.toString(), Card.class);
        }
    }

    @Override
    public void start(final Context context) {
        afterSignIn(context, () -> JumpUtil.go2Activity(context, AddCardActivity.class, null));
    }

    /** The end of the business: its pages close and the caller gets the result. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        if (pages.isExistTargetClass(AddCardActivity.class)) {
            pages.popAndFinishAboveTargetClass(AddCardActivity.class);
            Activity page = pages.currentActivity();
            if (page instanceof AddCardActivity) {
                page.finish();
            }
        }
        exit(event);
    }

    /** The common fields of the card requests: the session and the card-binding business. */
    public static JsonBuilder getJsonForCard() {
        return new JsonBuilder().setBizType(CoreData.biz.getEpayNetReqVal(true));
    }

    /** The data points carry the add-card business's type. */
    public static void appendAppBizType(Map<String, String> map) {
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null && map != null) {
            map.put("appBizType", String.valueOf(controller.config.type));
        }
    }
}
