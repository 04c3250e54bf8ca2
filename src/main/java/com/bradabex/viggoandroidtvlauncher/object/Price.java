/*
 * Holds a price as a double amount with currency, expiry text, text color and a PurchaseModel,
 * each through a plain getter and setter. Tile keeps one of these in its price field.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Price implements Serializable{
	
	/**
	 * Changing this number makes Price objects serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = -2299421793245845431L;
	private double value;
	private String currency;
	private String expiry;
	private String textColor;
	
	public void setTextColor(String textColor) {
		// Trims surrounding whitespace, and a null color throws NullPointerException.
		this.textColor = textColor.trim();
	}

	public String getTextColor() {
		return textColor;
	}



	public PurchaseModel getPurchaseModel() {
		return purchaseModel;
	}

	public void setPurchaseModel(PurchaseModel purchasetModel) {
		this.purchaseModel = purchasetModel;
	}

	private PurchaseModel purchaseModel; 

	private transient DecimalFormat formatter = new DecimalFormat("##########.##");
	
	public Price() {

	}
	
	/**
	 * A null Float throws NullPointerException on unboxing. The value keeps only float precision,
	 * e.g. 9.99f is stored as 9.989999771118164.
	 */
	public void setValue(Float value) {
		this.value = value;
	}
	
	public double getValue() {
		return value;
	}
	public void setCurrency(String currency) {
		this.currency = currency.trim();
	}
	
	public String getCurrency() {
		return currency;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String exporty) {
		this.expiry = exporty;
	}
}
