/*
 * Describes one launcher tile: id and tag, layout points, localized title, text and image, display
 * and text types, action, analytics, price, restrictions and prepared menu bitmaps. Beyond plain
 * accessors, it has three pieces of logic. A Parcelable round trip carries only id, pdfPath,
 * defaultStyle, tagId, tileType, both menu bitmaps, openStyle and action. isExtAppAndExist checks
 * whether an external-app action's package is installed. setDisplayType swaps CLIP for
 * IMAGE_WITH_LABEL on one firmware build.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView;

import java.util.ArrayList;

public class Tile implements Parcelable {
	private int id;
	/**
	 * Stays -1 until set, and the parcel constructor overwrites it with the written value.
	 */
	private int tagId = -1;
	private int tileType;
	private Point size;
	private MultilangString title;
	private MultilangString text;
	private MultilangString imagePath;
	private String pdfPath;
	private BradabexTileView.DisplayType displayType;
	private BradabexTileView.TextType textType;
	/**
	 * Defaults to (2, 0). Field initializers also run for parcel-built tiles, which keep this
	 * default because showAt is not parcelled.
	 */
	private Point showAt = new Point(2, 0);
	private Action action;
	private Analytics analytics;
	private transient Price price;
	private transient Bitmap menuImage;
	private transient Bitmap menuImageLittle;

	private String defaultStyle;
	private GraphicsParams defaultGraphics;

	private String openStyle;
	private Point openSize;

	private GraphicsParams hoverGraphics;

	private ArrayList<Restriction> restrictions;

	public Tile() {

	}

	/**
	 * Reads must follow writeToParcel's order exactly across all nine values, or every later read
	 * shifts. Fields not carried, such as title, size, displayType and restrictions, come back
	 * null.
	 */
	protected Tile(Parcel in) {
		id = in.readInt();
		pdfPath = in.readString();
		defaultStyle = in.readString();
		tagId = in.readInt();
		tileType = in.readInt();
		menuImage = in.readParcelable(Bitmap.class.getClassLoader());
		menuImageLittle = in.readParcelable(Bitmap.class.getClassLoader());
		openStyle = in.readString();
		action = in.readParcelable(Action.class.getClassLoader());
	}

	/**
	 * Each write needs a matching read at the same position in Tile(Parcel), so a new parcelled
	 * field must be added to both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(pdfPath);
		dest.writeString(defaultStyle);
		dest.writeInt(tagId);
		dest.writeInt(tileType);
		dest.writeParcelable(menuImage, flags);
		dest.writeParcelable(menuImageLittle, flags);
		dest.writeString(openStyle);
		dest.writeParcelable(action, flags);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild tiles from a parcel.
	 */
	public static final Creator<Tile> CREATOR = new Creator<Tile>() {
		@Override
		public Tile createFromParcel(Parcel in) {
			return new Tile(in);
		}

		@Override
		public Tile[] newArray(int size) {
			return new Tile[size];
		}
	};


	public int getTileType() {
		return tileType;
	}

	public void setTileType(int tileType) {
		this.tileType = tileType;
	}

	/**
	 * Returns true for any action type other than START_EXTERNAL_APP. For that type it asks
	 * Bradabex whether the package named by the localized action parameter is installed. A null
	 * action throws NullPointerException.
	 */
	public boolean isExtAppAndExist(Context context) {
		boolean isExist = true;
			if(action.getActionType()==Action.ActionType.START_EXTERNAL_APP) {
				isExist = Bradabex.INSTANCE.isPackageExisted(action.getActionParam().getLocalizedText(context), context);
			}
		return isExist;
	}

	public void setSize(Point size) {
		this.size = size;
	}

	public Point getSize() {
		return size;
	}

	public void setTitle(MultilangString title) {
		this.title = title;
	}

	public MultilangString getTitle() {
		return title;
	}

	public void setText(MultilangString text) {
		this.text = text;
	}

	public MultilangString getText() {
		return text;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public Price getPrice() {
		return price;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * On the matching build, CLIP becomes IMAGE_WITH_LABEL and every other value passes through
	 * unchanged. A null argument throws NullPointerException from equals on that build, while on
	 * other builds null is stored.
	 */
	public void setDisplayType(BradabexTileView.DisplayType displayType) {
		// This firmware build cannot play clips, so clip tiles fall back to image with label
		if(Build.DISPLAY.equals("Bradabex20140528(V1.03.03MC03_20140509)")) {
			Log.d("setDisplayType", "op=" + Build.DISPLAY);
			Log.d("setDisplayType", "Found bad Build numer for Closed clip");
			if(displayType.equals(BradabexTileView.DisplayType.CLIP)) {
				this.displayType = BradabexTileView.DisplayType.IMAGE_WITH_LABEL;
			} else {
				this.displayType = displayType;
			}
		} else {
			this.displayType = displayType;				
		}
	}

	public BradabexTileView.DisplayType getDisplayType() {
		return displayType;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTextType(BradabexTileView.TextType textType) {
		this.textType = textType;
	}

	public BradabexTileView.TextType getTextType() {
		return textType;
	}

	public void setAnalytics(Analytics analytics) {
		this.analytics = analytics;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public MultilangString getImagePath() {
		return imagePath;
	}

	public void setImagePath(MultilangString imagePath) {
		this.imagePath = imagePath;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(String defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	public void setDefaultGraphics(GraphicsParams defaultGraphics) {
		this.defaultGraphics = defaultGraphics;
	}

	public GraphicsParams getDefaultGraphics() {
		return defaultGraphics;
	}

	public void setHoverGraphics(GraphicsParams hoverGraphics) {
		this.hoverGraphics = hoverGraphics;
	}

	public GraphicsParams getHoverGraphics() {
		return hoverGraphics;
	}

	public Point getShowAt() {
		return showAt;
	}

	public void setShowAt(Point showAt) {
		this.showAt = showAt;
	}

	/**
	 * Returns the stored list itself, possibly null, so callers that edit it change this tile.
	 */
	public ArrayList<Restriction> getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(ArrayList<Restriction> restrictions) {
		this.restrictions = restrictions;
	}

	public Bitmap getMenuImage() {
		return menuImage;
	}

	/**
	 * Menu bitmaps are written into the parcel, so large images grow its size.
	 */
	public void setMenuImage(Bitmap menuImage) {
		this.menuImage = menuImage;
	}

	public Bitmap getMenuImageLittle() {
		return menuImageLittle;
	}

	public void setMenuImageLittle(Bitmap menuImageLittle) {
		this.menuImageLittle = menuImageLittle;
	}
}
