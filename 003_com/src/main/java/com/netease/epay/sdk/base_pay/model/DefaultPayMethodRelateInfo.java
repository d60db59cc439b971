/*
 * Serializable wrapper that carries one AddNewCardInfo value in a public field.
 */
package com.netease.epay.sdk.base_pay.model;

import java.io.Serializable;

public class DefaultPayMethodRelateInfo implements Serializable {
    public AddNewCardInfo addNewCardInfo;
}
