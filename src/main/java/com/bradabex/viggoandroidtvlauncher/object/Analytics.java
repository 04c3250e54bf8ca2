package com.bradabex.viggoandroidtvlauncher.object;

/**
 * Analytics labels of a screen, tile or message template, bound from JSON; all null until set.
 */
public class Analytics {
    private String viewName;
    private String category;
    private String label;

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
