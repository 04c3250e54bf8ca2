/*
 * Serializable description of one movie: catalogue fields, a Price, media paths and a trailer
 * path. Two methods do more than store a value. getTrailer collapses doubled slashes and writes
 * the result back into the field. getPurchaseDuration builds the rental-period text from the
 * Price's purchase model and expiry string with DateUtils helpers, returning null on any failure.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils;

import java.io.Serializable;
import java.util.List;

public class Movie implements Serializable
{
    /**
     * Fixed explicitly so serialized instances stay readable after compatible field changes;
     * changing this value makes previously serialized movies fail to deserialize.
     */
    private static final long serialVersionUID = 4488308412102756608L;

    private int id;
    private MultilangString sectionTitle;
    private List<MultilangString> categories;
    /**
     * Length, year and rating are free-form strings; no numeric or format checks are made here.
     */
    private String length;
    private String year;
    private String rating;
    private float imdbScore;
    private String icon;
    private String picture;
    private String fileKey;
    private String filePath;
    /**
     * Read by getPurchaseDuration; if it is null, that method's call chain throws and the catch
     * returns null.
     */
    private Price price;
    @Deprecated
    private String imdbId;

    private String trailer;

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getIcon()
    {
        return icon;
    }
    
    public void setSectionTitle(MultilangString sectionTitle)
    {
        this.sectionTitle = sectionTitle;
    }
   
    public MultilangString getSectionTitle()
    {
        return sectionTitle;
    }
   
    public void setCategories(List<MultilangString> categories)
    {
        this.categories = categories;
    }
   
    public List<MultilangString> getCategories()
    {
        return categories;
    }
   
    public void setLength(String length)
    {
        this.length = length;
    }
   
    public String getLength()
    {
        return length;
    }
   
    public void setYear(String year)
    {
        this.year = year;
    }
   
    public String getYear()
    {
        return year;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }

    public String getRating()
    {
        return rating;
    }

    public void setImdbScore(float imdbScore)
    {
    	this.imdbScore = imdbScore;
    }

    public float getImdbScore()
    {
    	return imdbScore;
    }
    
    public void setPrice(Price price)
    {
    	this.price = price;
    }

    public Price getPrice()
    {
    	return price;
    }

    @Deprecated
    public void setImdbId(String imdbId)
    {
    	this.imdbId = imdbId;
    }

    @Deprecated
    public String getImdbId()
    {
    	return imdbId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }


    /**
     * Each call replaces every non-overlapping "//" left to right and stores the result. For
     * example, "a//b" becomes "a/b", but "///" becomes "//", and only a second call reduces it to
     * "/".
     */
    public String getTrailer() {
        if (trailer!= null && trailer.contains("//"))
        {
            // The cleaned value is assigned back to the field, so the getter changes state and
            // later reads see the shortened path.
            this.trailer = this.trailer.replace("//", "/");
        }

        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }


    /**
     * Returns the rental-period text, or null. With a non-empty expiry, TOMORROW and AFTER models
     * format that date through DateUtils. If that leaves nothing and the model is not CHECK_OUT,
     * the 24-hour duration text is used. Example: AFTER with an expiry goes through
     * getAfterSpecificDate. TOMORROW with an empty expiry gets the 24-hour text. CHECK_OUT returns
     * null whether or not an expiry is set.
     */
    public String getPurchaseDuration() {
        try {
            PurchaseModel purchaseModel = getPrice()
                    .getPurchaseModel();

            String expiryDate = getPrice().getExpiry();
            String purchaseDurationTime = null;
            if (!StringUtilities.isNullOrEmpty(expiryDate) ) {
                // Models other than TOMORROW and AFTER ignore the expiry and leave the result null
                // at this point.
                if (purchaseModel == PurchaseModel.TOMORROW ) {
                    purchaseDurationTime  =  DateUtils.getTomorrowSpecificDate(expiryDate);
                }
                else if (purchaseModel == PurchaseModel.AFTER ) {
                    purchaseDurationTime = DateUtils.getAfterSpecificDate(expiryDate);
                }
            }

            // A null purchaseModel also gets the 24-hour text, because null is not equal to
            // CHECK_OUT.
            if (StringUtilities.isNullOrEmpty(purchaseDurationTime) && purchaseModel != PurchaseModel.CHECK_OUT) {
                    purchaseDurationTime =  DateUtils.get24HDurationLimitationString();
            }
            return purchaseDurationTime;
        }
        catch (Exception e){
            // Any exception, such as a null Price, ends here as a null result instead of
            // propagating.
            return null;
        }


    }
}
