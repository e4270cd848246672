/*
 * Holds the settings of one chart series read from JSON with fastjson: each public field is filled
 * from the key named in its JSONField annotation and keeps its initializer when the key is absent.
 * Fields marked with WeexWidthPxDeserializer are read through that class instead of the default
 * conversion. Two keys differ from their field names: barRadiusSize fills barRadius and
 * displaySelectLabelOffsetSize fills displaySelectLabelOffset. barGroupGapSize has no initializer,
 * so it stays null when omitted.
 */
package com.alibaba.dt.AChartsLib.options.item;

import com.alibaba.dt.AChartsLib.utils.WeexWidthPxDeserializer;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 图表数据模型
 */
public class ChartDataSeriesOption extends BaseChartOption {

    @JSONField(name = "type")
    public String type;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "color")
    public String color;
    /**
     * Primitive flag, false when the key is absent.
     */
    @JSONField(name = "displayJoint")
    public boolean displayJoint = false;
    /**
     * Boxed Boolean with a false default; unlike the primitive flags it can hold null.
     */
    @JSONField(name = "isLineFillEnabled")
    public Boolean isLineFillEnabled = false;
    @JSONField(name = "lineFillColor")
    public String lineFillColor;
    @JSONField(name = "jointColor")
    public String jointColor;
    /**
     * Nested list of Double with no initializer, so null when the key is absent.
     */
    @JSONField(name = "points")
    public List<List<Double>> points;
    /**
     * No initializer: null when absent.
     */
    @JSONField(name = "stackName")
    public String stackName;
    //雷达参数配置
    @JSONField(name = "indicators")
    public PolarChartIndicatorsOption indicators;
    /**
     * Boxed Float, 0 by default.
     */
    @JSONField(name = "startAngle")
    public Float startAngle = 0f;
    /* 线宽 */
    @JSONField(name = "lineWidth",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float lineWidth = 0f;
    @JSONField(name = "isCubicEnabled")
    public boolean isCubicEnabled = false;
    /**
     * Defaults to 0 when absent.
     */
    @JSONField(name = "scatterRadio")
    public Float scatterRadio = 0f;
    /* x轴坐标系索引 */
    @JSONField(name = "xAxisIndex")
    public int xAxisIndex = 0;
    /* y轴坐标系索引 */
    @JSONField(name = "yAxisIndex")
    public int yAxisIndex = 0;
    /* 是否是虚线 */
    @JSONField(name = "isDashLine")
    public boolean isDashLine = false;

    /*图例是否显示*/
    @JSONField(name = "displayLegend")
    public Boolean displayLegend = true;

    @JSONField(name = "displayLabels")
    public boolean displayLabels = false;
    //label 文字大小
    @JSONField(name = "displayLabelsTextFont",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float displayLabelsTextFont = 24f;
    //条形图组间距
    @JSONField(name = "barGroupGapSize")
    public Float barGroupGapSize;
    /* 条形图圆角 default: `0` */
    @JSONField(name = "barRadiusSize",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float barRadius = 0f;
    //lable 颜色
    @JSONField(name = "displayLabelsColor")
    public String displayLabelsColor ;

    //选中label 文字颜色
    @JSONField(name = "displaySelectLabelTextColor")
    public String displaySelectLabelTextColor;
    //选中label 文字大小
    @JSONField(name = "displaySelectLabelTextFont",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float displaySelectLabelTextFont = 0f;
    //选中label 偏移大小
    @JSONField(name = "displaySelectLabelOffsetSize",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float displaySelectLabelOffset = 0f;
    //选中label开关
    @JSONField(name = "displaySelectedLabel")
    public boolean displaySelectedLabel = false;

    /*锚点及其颜色*/
    @JSONField(name = "displayArchors")
    public boolean displayArchors = false ;
    /**
     * No default colour; the two size fields below go through the width deserializer and default
     * to 0.
     */
    @JSONField(name = "archorInnerColor")
    public String archorInnerColor ;
    /*锚点内圈半径*/
    @JSONField(name = "archorInnerSize",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float archorInnerSize = 0f;
    /*锚点外圈半径*/
    @JSONField(name = "archorSize",deserializeUsing = WeexWidthPxDeserializer.class)
    public Float archorSize = 0f;


}
