package com.bytedance.ttgame.tob.optional.datalink.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Ad attribution: the game's lifecycle events (activation, registration, login, pay) go to the
 * video app's ad platform. Each answers whether the event was taken.
 */
public interface IDataLinkService extends IService {
    boolean onGameActive();

    boolean onAccountRegister(String gameUserId);

    boolean onRoleRegister(String gameUserId, String gameRoleId);

    boolean onAccountLogin(String gameUserId, long gameUserLastLoginTime);

    boolean onRoleLogin(String gameUserId, String gameRoleId, long gameRoleLastLoginTime);

    boolean onPay(String gameUserId, String gameRoleId, String gameOrderId, long totalAmount, String productId,
                  String productName, String productDesc);

    boolean onPaySpecial(String gameUserId, String gameRoleId, String gameOrderId, String payType, long payRangeMin,
                         long payRangeMax, String productId, String productName, String productDesc);
}
