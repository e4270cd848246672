/*
 * Reads a named file from the app's assets as UTF-8 text and returns it as one string.
 */
package com.melmeno.lib.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    protected static String getFromAssets(String fileName, Context context) {
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName), "UTF-8");
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            // Lines are appended with no separator, so line breaks are dropped: the lines "a" and
            // "b" yield "ab".
            while ((line = bufReader.readLine()) != null)
                result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null)
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

}
