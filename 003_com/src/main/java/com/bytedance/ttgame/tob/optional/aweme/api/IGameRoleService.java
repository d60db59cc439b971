package com.bytedance.ttgame.tob.optional.aweme.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGameRoleReportResult;

/**
 * Reports the game's role to the video app's platform, bound to the video-app account that the
 * auth info delegate answers with.
 */
public interface IGameRoleService extends IService {

    /**
     * @param openId the game account's id
     */
    void reportGameRole(String openId, GameAccountRole role, IGameRoleReportResult result);
}
