/*
 * Moves the failed-payment guidance between Android components. Gson fills it from the server,
 * writeToParcel flattens it, and the Parcel constructor, reached through CREATOR, rebuilds it
 * field by field.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A payment that failed with a way to pay again: why it failed, the guide's message, and the method
 * recommended (switchBalance, switchOtherCard, newCard, originCardBindAgain, switchSplitPay), or
 * paying again without a new verification (validateFree).
 */
public class SecondPayInfo implements Parcelable {
    @SerializedName("validateFree")
    public boolean validateFree;
    @SerializedName("recommendSwitchPayMethod")
    public String recommendSwitchPayMethod;
    @SerializedName("quickPayId")
    public String quickPayId;
    @SerializedName("bankStyleId")
    public String bankStyleId;
    /**
     * A string here, while FirstBindCardInfo reads the same server name as a boolean.
     */
    @SerializedName("supportGateSign")
    public String supportGateSign;
    @SerializedName("failReason")
    public String failReason;
    @SerializedName("secondPayGuideMsg")
    public String secondPayGuideMsg;
    @SerializedName("bankId")
    public String bankId;

    public SecondPayInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, dropping or
     * reordering a field on one side only shifts every later value into the wrong field.
     */
    protected SecondPayInfo(Parcel in) {
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        validateFree = in.readByte() != 0;
        recommendSwitchPayMethod = in.readString();
        quickPayId = in.readString();
        bankStyleId = in.readString();
        supportGateSign = in.readString();
        failReason = in.readString();
        secondPayGuideMsg = in.readString();
        bankId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (validateFree ? 1 : 0));
        dest.writeString(recommendSwitchPayMethod);
        dest.writeString(quickPayId);
        dest.writeString(bankStyleId);
        dest.writeString(supportGateSign);
        dest.writeString(failReason);
        dest.writeString(secondPayGuideMsg);
        dest.writeString(bankId);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so it reports no content flags.
        return 0;
    }

    /**
     * The platform needs this static creator to rebuild instances; newArray only allocates slots,
     * which start null.
     */
    public static final Creator<SecondPayInfo> CREATOR = new Creator<SecondPayInfo>() {
        @Override
        public SecondPayInfo createFromParcel(Parcel in) {
            return new SecondPayInfo(in);
        }

        @Override
        public SecondPayInfo[] newArray(int size) {
            return new SecondPayInfo[size];
        }
    };
}
