package com.vellevan.wallet.model;

import java.io.Serializable;

/**
 * An announcement or notice (fastjson bean of getMessage); travels as the "item" extra.
 */
public class Message implements Serializable {

    private String title;
    private String content;
    private String createdAt;   // milliseconds since the epoch, as text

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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
