package com.melmeno.lib.common;

import java.io.Serializable;

/**
 * The shape of aliyun-emas-services.json: the options sit under private_cloud_config.
 */
public class OptionsWrapper implements Serializable {
    public EmasOptions private_cloud_config;
}
