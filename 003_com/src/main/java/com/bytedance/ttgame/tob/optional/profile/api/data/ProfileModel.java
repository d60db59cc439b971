/*
 * Result model for the profile card: error and sub-error codes, the user's base info, and a video
 * list that starts empty instead of null.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

import java.util.ArrayList;
import java.util.List;

public class ProfileModel {

    public int subErrCode;//子错误码
    public String subErrMsg;//子错误码信息
    public int errCode;
    public String errMsg; //错误信息
    //个人基础相关信息
    public ProfileBaseInfo baseInfo;
    //视频列表，相关信息
    public List<ProfileVideoInfo> videoLists = new ArrayList<>();
}
