package com.bradabex.viggoandroidtvlauncher.object;

/**
 * One item of news.json. Jackson binds it through the accessors and Gson through the fields, so
 * the field names are the JSON keys.
 */
public class News {
    private MultilangString title;
    private MultilangString message;
    private MultilangString text;

    public MultilangString getTitle() {
        return title;
    }

    public void setTitle(MultilangString title) {
        this.title = title;
    }

    public MultilangString getMessage() {
        return message;
    }

    public void setMessage(MultilangString message) {
        this.message = message;
    }

    public MultilangString getText() {
        return text;
    }

    public void setText(MultilangString text) {
        this.text = text;
    }
}
