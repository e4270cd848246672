package com.alibaba.emas.xcomponent.social.model;

/**
 * 分享的model的基类
 * 声明定义自己的分享model,和umeng的model区分开，在具体的实现类里面转换
 * 图片/音乐/视频/表情/网页等具体的model类反映了该分享包含的具体数据
 */
public class XSocialShareBaseObject {

}
