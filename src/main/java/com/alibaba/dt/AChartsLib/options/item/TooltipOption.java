/*
 * Tooltip style settings read from JSON by fastjson, each field filled from its annotated key.
 * Border width and corner radius go through WeexWidthPxDeserializer, and both display flags
 * default to true.
 */
package com.alibaba.dt.AChartsLib.options.item;

import com.alibaba.dt.AChartsLib.utils.WeexWidthPxDeserializer;
import com.alibaba.fastjson.annotation.JSONField;

public class TooltipOption extends BaseChartOption {

    /**
     * Colour settings are strings with no default, left null when omitted.
     */
    @JSONField(name = "backgroundColor")
    public String backgroundColor;
    @JSONField(name = "borderColor")
    public String borderColor;
    @JSONField(name = "textColor")
    public String textColor;
    /* 气泡边框宽度 default: `0` */
    @JSONField(name = "borderWidth",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float borderWidth = 0f;
    /* 圆角参数 default: `0` */
    @JSONField(name = "cornerRadius",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float cornerRadius = 0f;
    /* 数值小数点后的保留位数 */
    @JSONField(name = "decimalScale")
    public int decimalScale;
    /* 格式化时的小数位数 */
    @JSONField(name = "formatDecimalScale")
    public int formatDecimalScale;
    /**
     * No initializer, so null when absent; decimalScale and formatDecimalScale above default to 0
     * as primitive ints.
     */
    @JSONField(name = "commonFormat")
    public String commonFormat;
    /* 气泡是否显示x轴的value default: `true` */
    @JSONField(name = "displayXAxisValue")
    public boolean displayXAxisValue = true;
    /* 气泡是否显示每一个数据的值 default: `true` */
    @JSONField(name = "displayDatasetValues")
    public boolean displayDatasetValues = true;
}
