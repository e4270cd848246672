package com.alibaba.emas.xcomponent.qrgenerator;

/**
 * The code formats XQRGenerator can be asked for; each maps to the ZXing format of the same name.
 */
public enum XBarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION
}
