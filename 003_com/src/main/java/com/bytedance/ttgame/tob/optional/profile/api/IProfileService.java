/*
 * Declares the public profile-card service used to show a Douyin profile card, open video lists or
 * profiles, fetch video data and change what the card shows. Every method returns void and reports
 * back through a ProfileResultCallback. That callback carries a ProfileModel for the card, a list
 * of ProfileVideoInfo for video lookups, and a Boolean for the jump, mode-switch and cover-update
 * calls. Each call also takes a ProfileContext saying whose profile is meant, with pass-through
 * extras.
 */
package com.bytedance.ttgame.tob.optional.profile.api;

import com.bytedance.ttgame.tob.common.host.base.api.service.Public;
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo;

import java.util.List;

@Public
public interface IProfileService extends ILifecycleService {

    /**
     * 拉起游戏主页个人名片弹窗
     */
    void fetchDouYinCard(ProfileContext context, ProfileResultCallback<ProfileModel> callback);

    /**
     * 拉起自定义视频列表
     */
    void jumpVideoManager(ProfileContext context, ProfileResultCallback<Boolean> callback);

    /**
     * 拉起抖音个人主页或界面以外的拉起
     */
    void jumpUserProfile(ProfileContext context, ProfileResultCallback<Boolean> callback);

    /**
     * 获取抖音用户视频信息，视频必须绑定在游戏角色上
     * @param videoList 抖音视频列表Hash
     */
    void getVideoUrlList(ProfileContext context, List<String> videoList, ProfileResultCallback<List<ProfileVideoInfo>> callback);

    /**
     * 切换名片展示模式
     * @param showType 名片展示类型
     */
    void switchCardShowMode(ProfileContext context, String showType, ProfileResultCallback<Boolean> callback);

    /**
     * 设置一个抖音视频作为封面
     * 后续调用{@link #fetchDouYinCard}结果回调中的视频列表字段中可查看更新后的视频
     * @param videoId 抖音视频Hash, 通过{@link ProfileResultCallback#onSuccess}获取
     */
    void updateCoverVideo(ProfileContext context, String videoId, ProfileResultCallback<Boolean> result);
}
