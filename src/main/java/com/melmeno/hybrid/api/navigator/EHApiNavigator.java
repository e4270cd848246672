/*
 * Handles page navigation for H5 pages. "pop" and "push" first offer the request to the configured
 * navigator adapter. If the adapter does not handle it, they fall back to finishing the current
 * Activity or to starting a hybrid Activity in this app. Any other action name is looked up by
 * reflection as a public one-String method on the adapter and invoked with the raw params. The
 * adapter is read from the EmasHybrid singleton's config on every call, so config and adapter are
 * null-checked each time.
 */
package com.melmeno.hybrid.api.navigator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.melmeno.hybrid.EmasHybrid;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * H5容器提供Navigator API,用于页面跳转与回退.
 * 前提条件:
 * <ul>
 *     <li>Android端的Hybrid Activity需在意图过滤器中声明category com.melmeno.android.intent.category.HYBRID</li>
 * </ul>
 * 其他action通过反射交给配置的NavigatorAdapter处理.
 */
public class EHApiNavigator extends WVApiPlugin {

    @Override
    protected boolean execute(String action, final String params, final WVCallBackContext callback) {
        if("pop".equals(action)) {
            pop(params, callback);
        } else if("push".equals(action)) {
            push(params, callback);
        } else if (EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance().getConfig().getNavigatorAdapter() != null) {
            INavigatorAdapter adapter = EmasHybrid.getInstance().getConfig().getNavigatorAdapter();
            if(adapter != null) {
                try {
                    // getDeclaredMethod searches only methods declared on the adapter's concrete
                    // class with exactly one String parameter, so inherited methods are not found;
                    // e.g. action "open" on an adapter declaring public void open(String) invokes
                    // open(params).
                    Method method = adapter.getClass().getDeclaredMethod(action, String.class);
                    // Non-public methods take the same NoSuchMethodException path, so JavaScript
                    // can reach only public adapter methods.
                    if (!Modifier.isPublic(method.getModifiers())) {
                        throw new NoSuchMethodException(action);
                    }
                    // Lets the invocation proceed even when the adapter class itself is not
                    // public.
                    method.setAccessible(true);
                    method.invoke(adapter, params);
                    // Success is reported once the method returns, whatever it returned.
                    callback.success();
                } catch (NoSuchMethodException e) {
                    WVResult result = new WVResult();
                    result.addData("msg", WVResult.RET_NO_METHOD);
                    callback.error(result);
                } catch (IllegalAccessException e) {
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_FAILED");
                    callback.error(result);

                } catch (InvocationTargetException e) {
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_FAILED");
                    callback.error(result);
                }
            }
        } else {
            WVResult result = new WVResult();
            result.addData("msg", WVResult.RET_NO_METHOD);
            callback.error(result);
        }
        // Returns true for every action; each outcome above has already been sent through the
        // callback.
        return true;
    }

    /**
     * 关闭当前页面
     * @param params  可选参数
     * @param callback JS回调
     */
    private void pop(String params, WVCallBackContext callback) {
        // pop requires non-empty params; null or "" is rejected before the adapter is consulted.
        if(TextUtils.isEmpty(params)) {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        } else {
            // A true result from the adapter's pop means it handled the request, so success is
            // sent and the Activity is left open.
            if (EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance().getConfig().getNavigatorAdapter() != null && EmasHybrid.getInstance().getConfig().getNavigatorAdapter().pop(params)) {
                if(callback != null) {
                    callback.success();
                }
                return;
            }

            // The fallback finishes the hosting Activity without sending a callback; if the
            // context is not an Activity, nothing happens.
            if(mContext instanceof Activity){
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * 开启新页面.
     * 优先交给NavigatorAdapter处理；否则根据params中的url，在本应用内查找Hybrid Activity打开。
     *
     * @param params 包含url属性的JSON字符串
     * @param callback JS回调
     */
    private void push(String params, WVCallBackContext callback) {
        // Empty params skip both the adapter and the fallback and go to the HY_PARAM_ERR branch at
        // the end.
        if(!TextUtils.isEmpty(params)) {
            if (EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance().getConfig().getNavigatorAdapter() != null && EmasHybrid.getInstance().getConfig().getNavigatorAdapter().push(params)) {
                // callback is null-checked throughout push, so a call without a callback still
                // navigates.
                if(callback != null){
                    callback.success();
                }
                return;
            }
            try {
                // optString returns "" when "url" is missing, which leads to HY_PARAM_ERR below.
                String url = new JSONObject(params).optString("url");
                if(!TextUtils.isEmpty(url)){
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    Uri.Builder builder = uri.buildUpon();
                    if(TextUtils.isEmpty(scheme)){
                        builder.scheme("http");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(builder.build());
                    // The HYBRID category together with setPackage limits resolution to this app's
                    // activities that declare that category, so activities in other apps are never
                    // chosen.
                    intent.addCategory("com.melmeno.android.intent.category.HYBRID");
                    intent.setPackage(mContext.getPackageName());
                    // Resolving before starting avoids ActivityNotFoundException; when nothing
                    // matches, the page gets an error with no result payload.
                    if(intent.resolveActivity(mContext.getPackageManager()) != null){
                        mContext.startActivity(intent);
                        if(callback != null){
                            callback.success();
                        }
                    } else {
                        TaoLog.e("EmasHybrid", "please check your Hybrid activity at manifest");
                        if(callback != null){
                            callback.error();
                        }
                    }
                } else {
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_PARAM_ERR");
                    if(callback != null){
                        callback.error(result);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a JSON parse error, is reported as HY_FAILED; an
                // ActivityNotFoundException is also logged.
                if (e instanceof ActivityNotFoundException) {
                    TaoLog.e("EmasHybrid", "please check w");
                }
                WVResult result = new WVResult();
                result.addData("msg", "HY_FAILED");
                if(callback != null){
                    callback.error(result);
                }
            }
        } else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            if(callback != null){
                callback.error(result);
            }
        }
    }
}
