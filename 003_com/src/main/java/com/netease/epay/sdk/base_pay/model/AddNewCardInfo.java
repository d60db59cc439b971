package com.netease.epay.sdk.base_pay.model;

import java.io.Serializable;

/** The "add a new card" entry that goes with the default pay method (DefaultPayMethodRelateInfo). */
public class AddNewCardInfo implements Serializable {
}
