/*
 * Holds the whole launcher configuration in one object: integer-keyed maps of screens, tiles,
 * movies, tags, products and suppliers, string-keyed maps of styles and languages, a locale list,
 * and nested objects for animation, greetings, template, e-commerce, icons, translations, key map
 * and images. Each field has a plain getter and setter with no copying or checks, so getters hand
 * back the stored maps and lists themselves and changes through them alter this configuration. The
 * JsonProperty annotation shows Jackson binds it; properties missing from the input keep their
 * field initializers, so sizes and flags have defaults while objects, maps and lists stay null.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Config {

    private String topLeftLogo;

    /**
     * Kept as a String, so a code with leading zeros keeps them.
     */
    private String parentalControlDefaultAccessCode;

    /**
     * Like every map and object field here, stays null until its setter runs, since none has an
     * initializer.
     */
    private HashMap<Integer, Screen> screens;

    private HashMap<Integer, Tile> tiles;

    private AnimationDetails animationDetails;

    private MultilangString defaultGreetings;

    private MultilangString defaultGreetingsPrefix;

    private HashMap<Integer, Movie> movies;

    /**
     * Declared as Map, so any Map implementation fits, while screens, tiles and movies require a
     * HashMap.
     */
    private Map<Integer, Tag> tags;

    private Template template;

    private Map<Integer, Product> products;

    private Map<Integer, Supplier> suppliers;

    private Ecommerce ecommerce;

    /**
     * Deprecated on the field only; its getter and setter carry no annotation, so calls to them
     * draw no deprecation warning.
     */
    @Deprecated
    private String infoTileId;

    /**
     * Style parameters looked up by string key, unlike the integer-keyed content maps above.
     */
    private Map<String, GraphicsParams> styles;

    /**
     * Kept as a concrete ArrayList, so setLocales callers must pass that type; order is whatever
     * the caller supplied.
     */
    private ArrayList<String> locales;

    private Map<String, LanguageDescription> languages;

    private Icons icons;

    private Translations translations;

    private KeyMap keyMap;

    private Images images;

    /**
     * Default tile width 191, height 132 and padding 3 apply whenever the configuration omits
     * these values; the setters accept any int without range checks.
     */
    private int tileWidth = 191;
    private int tileHeight = 132;
    private int tilePadding = 3;

    /**
     * All four display flags start false, so each section stays off unless the configuration sets
     * it true.
     */
    private boolean displayNews = false;
    private boolean displayTime = false;
    private boolean displayWeather = false;
    private boolean displayWelcome = false;

    /**
     * Pins the JSON key because the getter is named getTVTemplateType: Jackson would lowercase its
     * leading capitals into tvtemplateType, splitting it from the setter's tvTemplateType
     * property. Defaults to 1 when absent.
     */
    @JsonProperty("tvTemplateType")
    private int tvTemplateType = 1;


    public void setTilePadding(int tilePadding) {
        this.tilePadding = tilePadding;
    }

    public int getTilePadding() {
        return tilePadding;
    }

    /**
     * Stores any int unchecked; the only value this class sets itself is the default 1.
     */
    public void setTvTemplateType(int type) {
        tvTemplateType = type;
    }

    /**
     * Getter name breaks the Tv casing of the setter; the field's JsonProperty keeps both bound to
     * one key.
     */
    public int getTVTemplateType() {
        return tvTemplateType;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public boolean isDisplayNews() {
        return displayNews;
    }

    public void setDisplayNews(boolean layout) {
        this.displayNews = layout;
    }

    public boolean isDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(boolean layout) {
        this.displayTime = layout;
    }

    public boolean isDisplayWeather() {
        return displayWeather;
    }

    public void setDisplayWeather(boolean layout) {
        this.displayWeather = layout;
    }

    public boolean isDisplayWelcome() {
        return displayWelcome;
    }

    public void setDisplayWelcome(boolean layout) {
        this.displayWelcome = layout;
    }

    /**
     * @param screens the screens to set
     */
    public void setScreens(HashMap<Integer, Screen> screens) {
        this.screens = screens;
    }

    /**
     * @return the screens
     */
    public HashMap<Integer, Screen> getScreens() {
        return screens;
    }


    /**
     * @param tiles the tiles to set
     */
    public void setTiles(HashMap<Integer, Tile> tiles) {
        this.tiles = tiles;

    }

    /**
     * @return the tiles
     */
    public HashMap<Integer, Tile> getTiles() {
        return tiles;
    }

    /**
     * @param animationDetails the animationDetails to set
     */
    public void setAnimationDetails(AnimationDetails animationDetails) {
        this.animationDetails = animationDetails;
    }

    /**
     * @return the animationDetails
     */
    public AnimationDetails getAnimationDetails() {
        return animationDetails;
    }

    /**
     * @param defaultGreetings the defaultGreetings to set
     */
    public void setDefaultGreetings(MultilangString defaultGreetings) {
        this.defaultGreetings = defaultGreetings;
    }

    /**
     * @return the defaultGreetings
     */
    public MultilangString getDefaultGreetings() {
        return defaultGreetings;
    }

    public void setMovies(HashMap<Integer, Movie> movies) {
        this.movies = movies;
    }

    public HashMap<Integer, Movie> getMovies() {
        return this.movies;
    }


    public void setTags(final Map<Integer, Tag> tags) {
        this.tags = tags;

    }

    public Map<Integer, Tag> getTags() {
        return tags;
    }

    /**
     * @return the topLeftLogo
     */
    public String getTopLeftLogo() {
        return topLeftLogo;
    }

    /**
     * @param topLeftLogo the topLeftLogo to set
     */
    public void setTopLeftLogo(String topLeftLogo) {
        this.topLeftLogo = topLeftLogo;
    }


    /**
     * @param parentalControlDefaultAccessCode the parentalControlDefaultAccessCode to set
     */
    public void setParentalControlDefaultAccessCode(
            final String parentalControlDefaultAccessCode) {
        this.parentalControlDefaultAccessCode = parentalControlDefaultAccessCode;
    }

    /**
     * @return the parentalControlDefaultAccessCode
     */
    public String getParentalControlDefaultAccessCode() {
        return parentalControlDefaultAccessCode;
    }

    /**
     * @param template the template to set
     */
    public void setTemplate(final Template template) {
        this.template = template;
    }

    /**
     * @return the template
     */
    public Template getTemplate() {
        return template;
    }

    /**
     * @param defaultGreetingsPrefix the defaultGreetingsPrefix to set
     */
    public void setDefaultGreetingsPrefix(MultilangString defaultGreetingsPrefix) {
        this.defaultGreetingsPrefix = defaultGreetingsPrefix;
    }

    /**
     * @return the defaultGreetingsPrefix
     */
    public MultilangString getDefaultGreetingsPrefix() {
        return defaultGreetingsPrefix;
    }

    /**
     * @param products the products to set
     */
    public void setProducts(Map<Integer, Product> products) {
        this.products = products;
    }

    /**
     * @return the products
     */
    public Map<Integer, Product> getProducts() {
        return products;
    }

    public void setEcommerce(Ecommerce ecommerce) {
        this.ecommerce = ecommerce;
    }

    public Ecommerce getEcommerce() {
        return ecommerce;
    }

    /**
     * @param suppliers the suppliers to set
     */
    public void setSuppliers(Map<Integer, Supplier> suppliers) {
        this.suppliers = suppliers;
    }

    /**
     * @return the suppliers
     */
    public Map<Integer, Supplier> getSuppliers() {
        return suppliers;
    }

    /**
     * Reads the deprecated field; returns null when the configuration never set it.
     */
    public String getInfoTileId() {
        return infoTileId;
    }

    public void setInfoTileId(String infoTileId) {
        this.infoTileId = infoTileId;
    }

    public Map<String, GraphicsParams> getStyles() {
        return styles;
    }

    public void setStyles(Map<String, GraphicsParams> styles) {
        this.styles = styles;
    }

    public ArrayList<String> getLocales() {
        return locales;
    }

    public void setLocales(ArrayList<String> locales) {
        this.locales = locales;
    }

    public Map<String, LanguageDescription> getLanguages() {
        return languages;
    }

    public void setLanguages(Map<String, LanguageDescription> languages) {
        this.languages = languages;
    }

    public Icons getIcons() {
        return icons;
    }

    /**
     * Stores into icons even though the parameter is named images; the images field has its own
     * setter, setImages.
     */
    public void setIcons(Icons images) {
        this.icons = images;
    }

    public Translations getTranslations() {
        return translations;
    }

    /**
     * Parameter is named labels but the value is stored into translations.
     */
    public void setTranslations(Translations labels) {
        this.translations = labels;
    }

    public KeyMap getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(KeyMap keyMap) {
        this.keyMap = keyMap;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }
}
