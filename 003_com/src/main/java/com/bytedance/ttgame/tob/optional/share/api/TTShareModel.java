/*
 * Holds everything one share request carries: channel, content type, text, links, image and video
 * lists, hashtags, state, micro-app info, publish flag, extra JSON and an event callback. The
 * constructor is private, so instances come only from the nested Builder. The Builder creates one
 * model up front, writes each setter's argument straight into it and returns itself for chaining;
 * build hands back that same object. The model's own setters can change it afterwards, and every
 * Builder setter and toString first give a Robust hot patch the chance to supply the result.
 */
package com.bytedance.ttgame.tob.optional.share.api;

import android.graphics.Bitmap;

import com.bytedance.ttgame.tob.optional.share.api.callback.TTShareEventCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 需要分享的内容模型
 */
public class TTShareModel {

    /**
     * Robust hot-patch redirect, used only by toString in this class; the Builder reads its own
     * field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The channel the share targets; TTShareItemType maps it to and from channel strings.
     */
    private TTShareItemType mShareType;
    private TTShareContentType mShareContentType;
    /**
     * Backs both the image-URL and the thumbnail-URL accessors, so setting either one replaces the
     * other.
     */
    private String mImageUrl;
    private String mTitle;
    private String mLinkUrl;
    private String mContent;
    /**
     * The bitmap is held by reference; nothing here copies it.
     */
    private Bitmap mImage;
    /**
     * This list and the next three are stored by reference from the setters, so later changes the
     * caller makes to a passed list show through the model.
     */
    private ArrayList<String> mVideoList;
    private ArrayList<String> mImageList;
    private ArrayList<String> mImageVideoList;
    private ArrayList<String> mHashTagList;
    private String mState;
    private TTDYMicroAppInfo mMicroAppInfo;
    //是否分享到投稿
    private Boolean shareToPublish = false;
    /**
     * Stored by reference, so later puts on the caller's JSONObject are visible here.
     */
    private JSONObject gameExtra;
    private TTShareEventCallback mEventCallBack;

    /**
     * Private so that only the nested Builder, which may call it as a member of the same class,
     * creates instances.
     */
    private TTShareModel() {
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        this.mImage = image;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.mLinkUrl = linkUrl;
    }

    /**
     * getText, setText and Builder.setText all use mContent rather than a field named after text.
     */
    public String getText() {
        return mContent;
    }

    public void setText(String text) {
        this.mContent = text;
    }

    public TTShareItemType getShareType() {
        return mShareType;
    }

    public void setShareType(TTShareItemType shareType) {
        this.mShareType = shareType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public TTShareEventCallback getEventCallBack() {
        return mEventCallBack;
    }

    public TTShareContentType getShareContentType() {
        return mShareContentType;
    }

    public void setShareContentType(TTShareContentType shareContentType) {
        this.mShareContentType = shareContentType;
    }

    public ArrayList<String> getHashTagList() {
        return mHashTagList;
    }

    public void setHashTagList(ArrayList<String> mHashTagList) {
        this.mHashTagList = mHashTagList;
    }

    public String getState() {
        return mState;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public TTDYMicroAppInfo getMicroAppInfo() {
        return mMicroAppInfo;
    }

    public void setMicroAppInfo(TTDYMicroAppInfo mMicroAppInfo) {
        this.mMicroAppInfo = mMicroAppInfo;
    }

    public Boolean getShareToPublish() {
        return shareToPublish;
    }

    public void setShareToPublish(Boolean shareToPublish) {
        this.shareToPublish = shareToPublish;
    }

    /**
     * Writes the same field as Builder.setEventCallBack, so the callback of an already built model
     * can be changed.
     */
    public void setEventCallBack(TTShareEventCallback callBack) {
        this.mEventCallBack = callBack;
    }

    public JSONObject getGameExtra() {
        return gameExtra;
    }

    public void setGameExtra(JSONObject gameExtra) {
        this.gameExtra = gameExtra;
    }

    /**
     * Reads mImageUrl, the same field as getImageUrl. After setImageUrl("a") and then
     * setThumbnailUrl("b"), both getters return "b".
     */
    public String getThumbnailUrl() {
        return mImageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mImageUrl = thumbnailUrl;
    }

    public ArrayList<String> getVideoList() {
        return mVideoList;
    }

    public void setVideoList(ArrayList<String> videoList) {
        this.mVideoList = videoList;
    }

    public ArrayList<String> getImageList() {
        return mImageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.mImageList = imageList;
    }

    public ArrayList<String> getImageVideoList() {
        return mImageVideoList;
    }

    public void setImageVideoList(ArrayList<String> imageVideoList) {
        this.mImageVideoList = imageVideoList;
    }

    @Override
    public String toString() {
        // A non-null proxy result is returned as the string, and the field listing below is
        // skipped.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b501631706250d51669f62c8d5790542");
        if (result != null) {
            return (String) result.result;
        }
        // Lists every field. String fields appear in single quotes and nulls print as null, while
        // lists, enums, the bitmap, the JSON and the callback print through their own toString.
        return "TTShareModel{" +
                "mShareType=" + mShareType +
                ", mShareContentType=" + mShareContentType +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mLinkUrl='" + mLinkUrl + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mImage=" + mImage +
                ", mVideoList=" + mVideoList +
                ", mImageList=" + mImageList +
                ", mImageVideoList=" + mImageVideoList +
                ", mHashTagList=" + mHashTagList +
                ", mState='" + mState + '\'' +
                ", mMicroAppInfo=" + mMicroAppInfo +
                ", shareToPublish=" + shareToPublish +
                ", gameExtra=" + gameExtra +
                ", mEventCallBack=" + mEventCallBack +
                '}';
    }

    /**
     * Assembles a TTShareModel by writing into one instance that exists from construction. No
     * setter validates its input, and any field left unset keeps its default.
     */
    public static class Builder {
        /**
         * Created once per Builder and returned by build without copying, so one Builder always
         * yields the same model.
         */
        private TTShareModel shareModel;

        /**
         * Shadows the outer class's field of the same name inside Builder, so the Builder's
         * methods consult this redirect instead.
         */
        public static ChangeQuickRedirect changeQuickRedirect;

        public Builder() {
            shareModel = new TTShareModel();
        }

        public Builder setImage(Bitmap bitmap) {
            // A non-null proxy result is returned in place of this, so the chain continues on
            // whatever Builder the patch provides; every other setter follows the same pattern.
            PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, "17be9f296d9a2518deed990394440b46");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mImage = bitmap;
            return this;
        }

        public Builder setTitle(String title) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, "4b66ab59b8ac27da29e06217b6688684");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mTitle = title;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{linkUrl}, this, changeQuickRedirect, false, "d14f383b2523587e719fa033bf94393b");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mLinkUrl = linkUrl;
            return this;
        }

        public Builder setText(String text) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, "8f5aea230c1791b2573d8da491a3dea2");
            if (result != null) {
                return (Builder) result.result;
            }
            // Stored in mContent, which getText reads back.
            shareModel.mContent = text;
            return this;
        }

        public Builder setShareType(TTShareItemType shareType) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{shareType}, this, changeQuickRedirect, false, "2c988eb27ef16dd029ae15a1551315fa");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mShareType = shareType;
            return this;
        }

        public Builder setShareContentType(TTShareContentType shareContentType) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{shareContentType}, this, changeQuickRedirect, false, "692ca0ceaa70655f15cdfdaff558e52f");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mShareContentType = shareContentType;
            return this;
        }

        /**
         * This is also the value getThumbnailUrl returns; Builder has no separate thumbnail
         * setter.
         */
        public Builder setImageUrl(String imageUrl) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{imageUrl}, this, changeQuickRedirect, false, "a22e8a26788fc106d34c387714223594");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mImageUrl = imageUrl;
            return this;
        }

        /**
         * Stores the caller's list itself, not a copy.
         */
        public Builder setHashTagList(ArrayList<String> hashTagList) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{hashTagList}, this, changeQuickRedirect, false, "53f05b0339d7b14d7cc81742cea448be");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mHashTagList = hashTagList;
            return this;
        }

        /**
         * Video, image and mixed lists are set independently, and nothing checks that they agree
         * with the content type.
         */
        public Builder setVideoList(ArrayList<String> videoList) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{videoList}, this, changeQuickRedirect, false, "5929f251b4ae61cb7eaf233bd25eda9c");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mVideoList = videoList;
            return this;
        }

        public Builder setImageList(ArrayList<String> imageList) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{imageList}, this, changeQuickRedirect, false, "a4b15a63d9983ce2bf5c7aff85c9fb4b");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mImageList = imageList;
            return this;
        }

        public Builder setImageVideoList(ArrayList<String> imageVideoList) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{imageVideoList}, this, changeQuickRedirect, false, "4254021e44318150a1fbee65db808a1d");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mImageVideoList = imageVideoList;
            return this;
        }

        public Builder setState(String state) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{state}, this, changeQuickRedirect, false, "67292b86545650e8aa0460c104204d05");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mState = state;
            return this;
        }

        public Builder setMicroAppInfo(TTDYMicroAppInfo appInfo) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{appInfo}, this, changeQuickRedirect, false, "efbf02738cadd7363a0e365c7673fb1d");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mMicroAppInfo = appInfo;
            return this;
        }

        /**
         * Stored as given; passing null clears any earlier extra.
         */
        public Builder setGameExtra(JSONObject extra) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{extra}, this, changeQuickRedirect, false, "83bd65dcd3420786d948c35927dd6636");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.gameExtra = extra;
            return this;
        }

        /**
         * Null is accepted and replaces the false default.
         */
        public Builder setShareToPublish(Boolean shareToPublish) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{shareToPublish}, this, changeQuickRedirect, false, "378aa4a30ef6c7a7e4ec5207e05b20ce");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.shareToPublish = shareToPublish;
            return this;
        }

        /**
         * The model holds this callback, and getEventCallBack reads it back.
         */
        public Builder setEventCallBack(TTShareEventCallback callBack) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{callBack}, this, changeQuickRedirect, false, "80c84be1a6e2179e3cae98989ea784a4");
            if (result != null) {
                return (Builder) result.result;
            }
            shareModel.mEventCallBack = callBack;
            return this;
        }


        /**
         * Returns the shared instance, so calling build twice gives the same object, and a setter
         * called after build changes the model already handed out. Calling build on a fresh
         * Builder gives a model whose object fields are null and whose shareToPublish is false.
         */
        public TTShareModel build() {
            return shareModel;
        }
    }
}
