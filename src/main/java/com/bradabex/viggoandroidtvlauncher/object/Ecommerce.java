package com.bradabex.viggoandroidtvlauncher.object;

/**
 * Texts for the purchase flow; each is per language and null until set.
 */
public class Ecommerce {

    private MultilangString title;

    private MultilangString text;

    private MultilangString tosLink;

    private MultilangString emailSubject;

    private MultilangString emailContent;

    /**
     * @param title the title to set
     */
    public void setTitle(MultilangString title) {
        this.title = title;
    }

    /**
     * @return the title
     */
    public MultilangString getTitle() {
        return title;
    }

    /**
     * @param text the text to set
     */
    public void setText(MultilangString text) {
        this.text = text;
    }

    /**
     * @return the text
     */
    public MultilangString getText() {
        return text;
    }

    /**
     * @param tosLink the tosLink to set
     */
    public void setTosLink(MultilangString tosLink) {
        this.tosLink = tosLink;
    }

    /**
     * @return the tosLink
     */
    public MultilangString getTosLink() {
        return tosLink;
    }

    /**
     * @param emailSubject the emailSubject to set
     */
    public void setEmailSubject(MultilangString emailSubject) {
        this.emailSubject = emailSubject;
    }

    /**
     * @return the emailSubject
     */
    public MultilangString getEmailSubject() {
        return emailSubject;
    }

    /**
     * @param emailContent the emailContent to set
     */
    public void setEmailContent(MultilangString emailContent) {
        this.emailContent = emailContent;
    }

    /**
     * @return the emailContent
     */
    public MultilangString getEmailContent() {
        return emailContent;
    }
}
