/*
 * Stand-in for the maker's offline package cache (not the real SDK). Packages are kept unpacked
 * under <files dir>/zcache/<name>/: app.json holds {"v": version, "s": sequence}, and the file for
 * http(s)://host/path is <name>/host/path (query and fragment left out). Nothing is downloaded.
 */
package com.taobao.zcache;

import android.content.Context;
import android.net.Uri;

import com.taobao.zcache.packageapp.zipapp.data.ZipAppInfo;
import com.taobao.zcache.zipapp.ZCacheResourceResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

public class ZCacheRuntime {
    private static volatile File sRoot;

    public static void init(Context context) {
        sRoot = new File(context.getFilesDir(), "zcache");
    }

    public static boolean isInitialized() {
        return sRoot != null;
    }

    /** @return the package file for url, or null when no installed package holds it */
    public static ZCacheResourceResponse getZCacheResourceResponse(String url) {
        File file = find(url);
        if (file == null) {
            return null;
        }
        try {
            ZCacheResourceResponse response = new ZCacheResourceResponse();
            response.inputStream = new FileInputStream(file);
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            response.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
            response.encoding = "utf-8";
            response.headers.put("Content-Type", response.mimeType);
            return response;
        } catch (IOException e) {
            return null;
        }
    }

    /** @return the installed package that holds url, or null */
    public static ZipAppInfo getAppInfoByUrl(String url) {
        File file = find(url);
        if (file == null) {
            return null;
        }
        File appDir = file;
        while (!appDir.getParentFile().equals(sRoot)) {
            appDir = appDir.getParentFile();
        }
        try {
            JSONObject json = new JSONObject(read(new File(appDir, "app.json")));
            ZipAppInfo info = new ZipAppInfo();
            info.name = appDir.getName();
            info.installedVersion = json.optString("v");
            info.installedSeq = json.optLong("s");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    private static File find(String url) {
        File root = sRoot;
        if (root == null || url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || host == null
                || path == null || path.contains("..")) {
            return null;
        }
        File[] apps = root.listFiles();
        if (apps == null) {
            return null;
        }
        for (File app : apps) {
            File file = new File(new File(app, host), path);
            if (new File(app, "app.json").isFile() && file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
