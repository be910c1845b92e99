/*
 * Serializable holder for a message's title and content; both start as empty strings, so the
 * getters return null only after a setter is given null.
 */
package com.lanbebex.sdk.Util;

import java.io.Serializable;

/**
 * 消息数据（标题和内容），作为Fragment参数传递
 */
public class MessageData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title = "";
    private String content = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
