/*
 * Contract for rendering text as barcode or QR code bitmaps; the shorter methods fix format,
 * square shape or background, while genCodeImage takes them all. XQRGenerator implements it.
 */
package com.alibaba.emas.xcomponent.qrgenerator;

import android.graphics.Bitmap;

public interface XQRGeneratorService {

    /**
     * 使用 CODE_128 生成条形码
     */
    Bitmap genBarCode(String code, int width, int height);

    /**
     * 生成条形码
     */
    Bitmap genBarCode(String code, XBarcodeFormat barcodeFormat, int width, int height);

    /**
     * 生成二维码图片
     */
    Bitmap genQRCode(String code, int size);

    /**
     * 生成二维码图片
     */
    Bitmap genQRCode(String code, int size, int backgroundColor);

    /**
     * 生成条码图片
     * 二维码情况下 heightPixel 不生效，高度与宽度相同
     */
    Bitmap genCodeImage(String code, XBarcodeFormat barcodeFormat, int widthPixel, int heightPixel, int backgroundColor);


}
