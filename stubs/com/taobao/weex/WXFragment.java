/*
 * Stand-in for the Weex engine (not the real SDK): a support Fragment that owns one WXSDKInstance,
 * renders its page URL into its view and passes the lifecycle on to the instance.
 */
package com.taobao.weex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WXFragment extends Fragment implements IWXRenderListener {
    private static final String ARG_URL = "bundleUrl";
    private WXSDKInstance mInstance;
    private FrameLayout mContainer;

    public static WXFragment newInstance(String url) {
        WXFragment fragment = new WXFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public WXSDKInstance getWXSDKInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new FrameLayout(inflater.getContext());
        mInstance = new WXSDKInstance(getActivity());
        mInstance.registerRenderListener(this);
        mInstance.renderByUrl(getArguments().getString(ARG_URL));
        return mContainer;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
    }
}
