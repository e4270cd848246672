/*
 * Renders text as a barcode or QR code Bitmap with ZXing's MultiFormatWriter. The shorter
 * overloads fill in defaults (CODE_128, white background, square size) and delegate to
 * genCodeImage. That method validates the text, clamps the size, encodes to a BitMatrix and paints
 * set modules black over the background colour. Rejected input and encoder exceptions are logged
 * and yield null.
 */
package com.alibaba.emas.xcomponent.qrgenerator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.emas.xcomponent.utils.XLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class XQRGenerator implements XQRGeneratorService {

    @Override
    public Bitmap genBarCode(String code, XBarcodeFormat barcodeFormat, int width, int height) {
        // White background; the given height is used for every format except QR_CODE.
        return genCodeImage(code, barcodeFormat, width, height, Color.WHITE);
    }

    @Override
    public Bitmap genBarCode(String code, int width, int height) {
        // Without a format, CODE_128 is used.
        return genBarCode(code, XBarcodeFormat.CODE_128, width, height);
    }

    @Override
    public Bitmap genQRCode(String code, int sizePixel) {
        return genQRCode(code, sizePixel, Color.WHITE);
    }

    @Override
    public Bitmap genQRCode(String code, int sizePixel, int backgroundColor) {
        // One size serves as both width and height.
        return genCodeImage(code, XBarcodeFormat.QR_CODE, sizePixel, sizePixel, backgroundColor);
    }

    @Override
    public Bitmap genCodeImage(String code, XBarcodeFormat barcodeFormat, int widthPixel, int heightPixel, int backgroundColor) {
        if (TextUtils.isEmpty(code)) {
            XLog.e("XQRGenerator", "Code can not be empty");
            return null;
        }

        // Sizes are clamped to 50..2000 before encoding, e.g. 30 becomes 50 and 3000 becomes 2000.
        widthPixel = Math.max(50, widthPixel);
        widthPixel = Math.min(2000, widthPixel);
        heightPixel = Math.max(50, heightPixel);
        heightPixel = Math.min(2000, heightPixel);

        final int chineseCharStart = 0x4E00;
        final int chineseCharEnd = 0x9EAF;
        // Any char in [0x4E00, 0x9EAF) rejects the whole code with null before encoding is tried.
        for (int i = 0, toIndex = code.length(); i < toIndex; i++) {
            char a = code.charAt(i);
            if (chineseCharStart <= a && a < chineseCharEnd) {
                XLog.e("XQRGenerator", "Code can not be chinese");
                return null;
            }
        }

        // QR output is always square, at least the clamped width, and the requested height is ignored.
        if (barcodeFormat == XBarcodeFormat.QR_CODE) {
            heightPixel = widthPixel;
        }
        BitMatrix bitMatrix;
        try {
            // toBarcodeFormat runs inside the try, so a null format (a switch on a null enum
            // throws NullPointerException) is logged and mapped to null just like contents the
            // chosen format cannot encode.
            bitMatrix = new MultiFormatWriter().encode(code, toBarcodeFormat(barcodeFormat), widthPixel, heightPixel);
        } catch (Exception e) {
            XLog.e("XQRGenerator", "MultiFormatWriter().encode exception");
            e.printStackTrace();
            return null;
        }
        // The encoder returns a larger matrix when the code needs more room than asked for; it is
        // drawn whole.
        widthPixel = bitMatrix.getWidth();
        heightPixel = bitMatrix.getHeight();

        // Row-major ARGB array indexed y*width + x, black where a bit is set and backgroundColor
        // elsewhere; a 2000×2000 matrix needs 4,000,000 ints.
        int[] pixels = new int[widthPixel * heightPixel];
        for (int y = 0; y < heightPixel; y++) {
            int offset = y * widthPixel;

            for (int x = 0; x < widthPixel; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        Color.BLACK : backgroundColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(widthPixel, heightPixel, Bitmap.Config.ARGB_8888);
        // Stride equals the width because rows are packed with no gaps.
        bitmap.setPixels(pixels, 0, widthPixel, 0, 0, widthPixel, heightPixel);
        return bitmap;
    }

    private BarcodeFormat toBarcodeFormat(XBarcodeFormat barcodeFormat) {
        // default shares the CODE_128 branch, so any constant not listed falls back to CODE_128.
        switch (barcodeFormat) {
            default:
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case EAN_8:
                return BarcodeFormat.EAN_8;
            case EAN_13:
                return BarcodeFormat.EAN_13;
            case AZTEC:
                return BarcodeFormat.AZTEC;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case CODE_93:
                return BarcodeFormat.CODE_93;
            case ITF:
                return BarcodeFormat.ITF;
            case MAXICODE:
                return BarcodeFormat.MAXICODE;
            case PDF_417:
                return BarcodeFormat.PDF_417;
            case QR_CODE:
                return BarcodeFormat.QR_CODE;
            case RSS_14:
                return BarcodeFormat.RSS_14;
            case RSS_EXPANDED:
                return BarcodeFormat.RSS_EXPANDED;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case UPC_EAN_EXTENSION:
                return BarcodeFormat.UPC_EAN_EXTENSION;
        }
    }
}
