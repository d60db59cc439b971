package com.netease.epay.sdk.ocr.net;

/**
 * The OCR kit's billing caller (ModelCopyTask.bizNetCallerClazz): the kit reports each recognised
 * card through it. This build's kit recognises none (its licence check refuses), so it is never
 * called.
 */
public class OcrBillRequest {
}
