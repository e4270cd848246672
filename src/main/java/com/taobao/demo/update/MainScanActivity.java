/*
 * Barcode capture screen that reuses the library's CaptureActivity unchanged; onCreate only calls
 * the superclass.
 */
package com.taobao.demo.update;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class MainScanActivity extends CaptureActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
