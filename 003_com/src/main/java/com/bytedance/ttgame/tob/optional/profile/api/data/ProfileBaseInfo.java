/*
 * Public-field holder for a Douyin user's profile data, follow relations and card display
 * settings, carried in ProfileModel.baseInfo; it has no logic.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

public class ProfileBaseInfo {
    //用户基础相关信息
    public String uniqueId;
    public String nickName;
    public String avatar;
    //抖音用户性别
    public int gender;
    public String country;
    public String province;
    public String city;
    public String signature;
    public String school;
    public boolean isSecret;//是否设置隐私
    public String location;
    public String birthday;
    public String clientName;//游戏昵称

    public boolean authCardVideo;
    public boolean authFollowStatus;//当前用户关注游戏主播状态
    public boolean targetAuthFollowStatus;//游戏主播关注当前用户状态
    /**
     * Starts at -1, not the int default 0, so an untouched instance can be told apart from one
     * where 0 was set.
     */
    public int followTarget = -1;//被关注者类型
    public String showType = "latest";//名片类型 latest-最新作品
    public long fanCount;//粉丝数
    public long videoDiggCount;//视频点赞数
    public boolean isViewMore;//是否展示查看更多
    public boolean hasSetCustomVideo;//是否设置自定义封面 true - 已设置自定义封面
    public int customVideoCount = 0;//自定义视频数量
}
