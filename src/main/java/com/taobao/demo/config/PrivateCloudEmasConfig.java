/*
 * Serializable holder that wraps one EmasOptions value; toString prints that value inside the
 * class label.
 */
package com.taobao.demo.config;

import com.melmeno.lib.common.EmasOptions;

import java.io.Serializable;

public class PrivateCloudEmasConfig implements Serializable {
    public EmasOptions private_cloud_config;

    @Override
    public String toString() {
        return "PrivateCloudEmasConfig{" +
                "private_cloud_config=" + private_cloud_config +
                '}';
    }
}
