/*
 * Describes one Douyin video in profile results: cover and video URL lists (empty, not null, at
 * creation), title, id hash, index, pixel size, interaction counts and pinning flags.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

import java.util.ArrayList;
import java.util.List;

public class ProfileVideoInfo {
    public List<String> coverUrlList = new ArrayList<>();//视频封面
    public List<String> videoUrlList = new ArrayList<>();//抖音视频链接

    public String title;//视频标题
    public String videoId;//视频ID Hash
    public String videoIndex;//视频索引
    public int videoWidth; //视频横向分辨率
    public int videoHeight; //视频纵向分辨率

    //社交数据表现
    public long diggCount;
    public long commentCount;
    public long collectCount;

    public boolean isTop;//视频置顶
    public boolean isClientTop;//游戏是否预置显示
}
