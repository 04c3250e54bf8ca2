/*
 * Holds a tag's two flags and its localized name and description in plain fields with paired
 * accessors. There is no validation, and the defaults are false and null.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class Tag {

    private boolean isConfigurable;

    private boolean isRestricted;

    private MultilangString name;

    private MultilangString description;

    /**
     * The bean property is named configurable while the field keeps the is prefix, and the same
     * holds for restricted.
     */
    public void setConfigurable(boolean configurable) {
        isConfigurable = configurable;
    }

    public boolean isConfigurable() {
        return isConfigurable;
    }

    public void setRestricted(boolean restricted) {
        isRestricted = restricted;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public void setName(MultilangString name) {
        this.name = name;
    }

    public MultilangString getName() {
        return name;
    }

    public void setDescription(MultilangString description) {
        this.description = description;
    }

    public MultilangString getDescription() {
        return description;
    }
}
