package com.netease.epay.sdk.base_card.model;

/** The answer of a recommended card's removal (delete_recommend_bankCard.htm): nothing is read from it. */
public class QueryBankInfo {
}
