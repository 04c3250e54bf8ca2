/*
 * Holds five GraphicsParams values, three for page regions and two for popups, each with a getter
 * and setter. No checks or defaults are applied, so any of them reads as null until set.
 */
package com.bradabex.viggoandroidtvlauncher.object;

// This class handles single page template: a collection of page sections
public class Template {

    private GraphicsParams header;
    private GraphicsParams body;
    private GraphicsParams footer;
    private GraphicsParams languageMenuPopup;
    private GraphicsParams parentalControlPopup;

    /**
     * Setters store the reference as given, so later changes to the passed object show up through
     * the getter.
     */
    public void setHeader(GraphicsParams header) {
        this.header = header;
    }
    public GraphicsParams getHeader() {
        return header;
    }

    public void setBody(GraphicsParams body) {
        this.body = body;
    }
    public GraphicsParams getBody() {
        return body;
    }

    public void setFooter(GraphicsParams footer) {
        this.footer = footer;
    }
    public GraphicsParams getFooter() {
        return footer;
    }

    public void setLanguageMenuPopup(GraphicsParams languageMenuPopup) {
        this.languageMenuPopup = languageMenuPopup;
    }
    public GraphicsParams getLanguageMenuPopup() {
        return languageMenuPopup;
    }

    /**
     * The popup styles use the same plain accessor pattern as the page regions.
     */
    public void setParentalControlPopup(GraphicsParams parentalControlPopup) {
        this.parentalControlPopup = parentalControlPopup;
    }
    public GraphicsParams getParentalControlPopup() {
        return parentalControlPopup;
    }
}
