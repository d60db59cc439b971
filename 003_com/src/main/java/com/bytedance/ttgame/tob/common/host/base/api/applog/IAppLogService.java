package com.bytedance.ttgame.tob.common.host.base.api.applog;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import java.util.HashMap;

/**
 * The analytics log: device and install ids, common request params and extra header fields.
 */
public interface IAppLogService extends IService {
    String getDid();

    String getIid();

    /** The url with the common params (app id, device id, platform, versions) added to its query. */
    String addCommonParams(String url, boolean isApi);

    void setHeaderInfo(HashMap<String, Object> headerInfo);
}
