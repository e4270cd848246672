package com.taobao.demo.push;

import java.util.Map;

/**
 * A push message or notification as PushEntry hands it to JS.
 */
public class MessageModal {
    private String title;
    private String content;
    private Map<String, String> extraMap;

    public MessageModal(String title, String content, Map<String, String> extraMap) {
        this.title = title;
        this.content = content;
        this.extraMap = extraMap;
    }
}
