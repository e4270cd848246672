package com.alibaba.emas.xcomponent.weex.scan;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;

import java.util.List;

/**
 * The camera view of the scanner component on zxing-android-embedded: it decodes one code at a
 * time and hands it to the result handler; resumeCameraPreview arms it for the next one.
 */
public class ZXingScannerView extends DecoratedBarcodeView implements BarcodeCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mSquareViewFinder;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /** A square viewfinder, three quarters of the view's shorter side, from the next layout on. */
    public void setSquareViewFinder(boolean square) {
        mSquareViewFinder = square;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        resume();
        decodeSingle(this);
    }

    public void stopCamera() {
        getBarcodeView().stopDecoding();
        pause();
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        decodeSingle(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSquareViewFinder && w > 0 && h > 0) {
            int side = Math.min(w, h) * 3 / 4;
            getBarcodeView().setFramingRectSize(new Size(side, side));
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        if (mResultHandler != null) {
            mResultHandler.handleResult(result.getResult());
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
