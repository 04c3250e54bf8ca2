package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.GraphicsParams;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.Point;
import com.bradabex.viggoandroidtvlauncher.object.Tag;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;

import java.util.Map;

/**
 * An abstract BradabexView that contains a Tile.
 */
public abstract class BradabexTileView extends BradabexView {
  public interface OnTileKeyEventListener {
    void onTileKeyEvent(int code);
  }

  /**
   * Each type names the layout the constructor inflates. Some types share a layout, so subclasses
   * must branch on the type, not the layout.
   */
  public enum DisplayType {
    IMAGE_ONLY(R.layout.view_tile_image_only),
    ICON_WITH_TEXT(R.layout.view_tile_icon_with_text),
    IMAGE_WITH_LABEL(R.layout.view_tile_image_with_label),
    IFRAME(R.layout.view_tile_iframe),
    NEWS(R.layout.view_tile_news),
    ARTICLE_WITH_ICON(R.layout.view_tile_article),
    ARTICLE_WITH_IMAGE(R.layout.view_tile_article),
    MOVIE(R.layout.view_tile_movie),
    ECOMMERCE(R.layout.view_tile_ecommerce),
    CLIP(R.layout.view_tile_clip),
    CLIP_NO_TEXT(R.layout.view_tile_clip),
    PDF(R.layout.activity_pdf);

    private int layoutId;

    DisplayType(int layoutId) {
      this.layoutId = layoutId;
    }
  }

  public enum TextType {
    HTML_FILEPATH,
    HTML
  }

  private static final String TAG = "TileView";

  private Point location;
  private Point size;
  private Tile tile;
  protected OnTileKeyEventListener onTileKeyEventListener;

  public Tile getTile() {
    return tile;
  }

  public int getMenuItemId() {
    return tile.getId();
  }

  public Point getSize() {
    return size;
  }

  public Point getLocation() {
    return location;
  }

  public GraphicsParams getTemplate() {
    // A style named by the tile takes precedence over the tile's own default graphics.
    GraphicsParams resTemplate = app.getStyleByName(tile.getDefaultStyle());
    return resTemplate == null ? tile.getDefaultGraphics() : resTemplate;
  }

  public String getPdfPath() {
    return tile.getPdfPath();
  }

  public MultilangString getImagePath() {
    return tile.getImagePath();
  }

  public MultilangString getActionParam() {
    return tile.getAction().getActionParam();
  }

  public MultilangString getTileText() {
    return tile.getText();
  }

  public MultilangString getTileTitle() {
    return tile.getTitle();
  }

  public TextType getTileTextType() {
    return tile.getTextType();
  }

  public DisplayType getDisplayType() {
    // Without a tile, IMAGE_ONLY is used so the constructor still has a layout to inflate.
    return tile == null ? DisplayType.IMAGE_ONLY : tile.getDisplayType();
  }

  public int getTagId() {
    return tile.getTagId();
  }

  public BradabexTileView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Inflates the corresponding layout file, initializes
   * view and loads state data.
   *
   * @param context the context
   * @param tile the Tile to show
   * @param size the size of the Tile
   * @param point the location of the Tile
   */
  public BradabexTileView(Context context, Tile tile, Point size, Point point) {
    super(context);

    // Must come first: generateTileLayoutParams reads size and location, so both must be non-null.
    initializeState(tile, size, point);

    setLayoutParams(generateTileLayoutParams());

    initTileBackgroundView();

    // Inflation must precede initView, which looks up the inflated child views.
    inflate(context, getDisplayType().layoutId, this);

    initView();

    loadView();

    // The tag and template are applied only when there is a tile; the layout is inflated either
    // way.
    if (tile != null) {
      setTag(tile.getId());
      applyTemplate();
    }
  }

  /**
   * Generates a LayoutParams for the Tile.
   *
   * @return the layout params
   */
  public RelativeLayout.LayoutParams generateTileLayoutParams() {
    RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(size.getX(), size.getY());
    mlp.leftMargin = location.getX();
    mlp.topMargin = location.getY();
    return mlp;
  }

  /**
   * Returns a Point representing the size of the Tile View.
   *
   * @param dimMenuItem the dimensions of the Point in menu items
   * @param itemSize the size of the Point in pixels
   * @param tileSpacing the tile spacing in pixels
   * @return the new Point
   */
  public static Point calculateSize(Point dimMenuItem, Point itemSize, int tileSpacing) {
    // Each cell spans the item plus spacing on both sides, and the outer spacing is dropped. For
    // example, 2x1 cells of 100x80 with spacing 5 give (2*110-10, 1*90-10) = (210, 80). One cell
    // gives exactly itemSize.
    return new Point(dimMenuItem.getX() * (itemSize.getX() + tileSpacing * 2) - tileSpacing * 2,
        dimMenuItem.getY() * (itemSize.getY() + tileSpacing * 2) - tileSpacing * 2);
  }

  /**
   * Returns a Point representing the location of the Tile View.
   *
   * @param itemSize the size of the Tile View
   * @param location the location of the Tile View in menu items
   * @param tileSpacing the spacing of the tiles
   * @return the location of the Tile View in a Point
   */
  public static Point calculateLocation(Point itemSize, Point location, int tileSpacing) {
    // The tile sits one spacing inside its cell. For example, cell (1,0) with item 100x80 and
    // spacing 5 starts at (1*110+5, 5) = (115, 5).
    return new Point(location.getX() * (itemSize.getX() + tileSpacing * 2) + tileSpacing,
        location.getY() * (itemSize.getY() + tileSpacing * 2) + tileSpacing);
  }

  /**
   * Initializes the view.
   */
  protected abstract void initView();

  /**
   * Loads the view.
   */
  public abstract void loadView();

  /**
   * Simulates the buy button click.
   *
   * @param view the view
   */
  public abstract void simulateBuyClick(View view);

  /**
   * Handles pressed back events from within Tile Views.
   *
   * @return true if it was handled, false otherwise
   */
  public abstract boolean HandleBackPressed();

  /**
   * Returns an array of TextViews of the Tile View.
   *
   * @return the array of TextViews
   */
  abstract TextView[] getSubViews();

  /**
   * Initializes state data of the Tile.
   *
   * @param tile the Tile to show
   * @param size the size of the Tile
   * @param point the location of the Tile
   */
  private void initializeState(Tile tile, Point size, Point point) {
    this.tile = tile;
    this.size = size;
    this.location = point;
  }

  /**
   * Returns the text color defined by the template.
   * @return the property, white if it's not set
   */
  private int getTextColor() {
    int result = Color.WHITE;
    // Any exception, such as a missing template or an unparsable color, leaves the white default.
    try {
      result = Color.parseColor(ViewUtils.checkColor(getTemplate().getTextColor()));
    } catch (Exception e) {

    }
    return result;
  }

  /**
   * Returns the text background color defined by the template.
   * @return the property, white if it's not set
   */
  private int getTextBackgroundColor() {
    int result = Color.WHITE;
    try {
      result = Color.parseColor(ViewUtils.checkColor(getTemplate().getTextBackgroundColor()));
    } catch (Exception e) {

    }
    return result;
  }

  /**
   * Sets the text color of a TextView if possible.
   * @param view the TextView to set the text color for
   */
  public void setTextColorForView(TextView view) {
    int textColor = getTextColor();
    // White doubles as "not set", so a template color of white leaves the view's current color
    // unchanged.
    if (textColor != Color.WHITE && view != null) {
      view.setTextColor(textColor);
    }
  }

  /**
   * Sets the background color of a TextView if possible.
   * @param view the TextView to set the background color for
   */
  public void setTextBackgroundColorForView(TextView view) {
    int textBackgroundColor = getTextBackgroundColor();
    // As with the text color, a white background from the template is never applied.
    if (textBackgroundColor != Color.WHITE && view != null) {
      view.setBackgroundColor(textBackgroundColor);
    }
  }

  /**
   * Sets a 10dp padding and centers the content.
   */
  public void initTileBackgroundView() {
    final float scale = getResources().getDisplayMetrics().density;
    // Converts 10dp to pixels, rounded. At density 1.5 this is (int)(15 + 0.5) = 15, and at 2.625
    // it is (int)(26.25 + 0.5) = 26.
    int actualPadding = (int) (scale * 10 + 0.5f);
    setPadding(actualPadding, actualPadding, actualPadding, actualPadding);
    setGravity(Gravity.CENTER);
  }

  /**
   * Registers a listener to listen for KeyEvents.
   *
   * @param onTileKeyEventListener the listener
   */
  public void setOnTileKeyEventListener(OnTileKeyEventListener onTileKeyEventListener) {
    this.onTileKeyEventListener = onTileKeyEventListener;
  }

  @Override ViewPart getViewPart() {
    return ViewPart.TILE;
  }

  /**
   * Marks the current Tile as salable (on sale).
   */
  public void markAsSalable() {
    if (!isSalable()) return;
    try {
      // With this view as root, the layout is attached and the tile itself is returned, so
      // findViewById searches the whole tile.
      View saleView = inflate(getContext(), R.layout.view_salable_tag, this);
      BradabexTextView tvSale = saleView.findViewById(R.id.tvSale);
      tvSale.setVisibility(VISIBLE);
    } catch (Exception e) {
      Log.e(TAG, "Can't mark as salable because ", e);
    }
  }

  /**
   * Determines whether the current Tile is marked as parental restricted.
   *
   * @return the result of the evaluation
   */
  public boolean isParentalRestricted() {
    Map<Integer, Tag> restrictedTags = app.getRestrictedServices();
    // No restriction map, or no tag for this tile's tag id, means not restricted.
    if (restrictedTags == null) return false;
    Tag tag = restrictedTags.get(getTagId());
    return tag == null ? false : tag.isRestricted();
  }

  /**
   * Determines whether the current Tile is on sale.
   *
   * @return the result of the evaluation
   */
  public boolean isSalable() {
    try {
      // A null anywhere along the config chain throws and is caught, so the result falls back to
      // the tile's own salability.
      Tile specialOffer =
          DataManager.INSTANCE.getConfig().getValue().getTiles().get(-((Tile) tile).getId());
      if (specialOffer != null) {
        // A tile stored under the negated id marks a special offer
        return PriceUtilities.isTileSalable(tile) || PriceUtilities.isTileSalable(
            DataManager.INSTANCE.getConfig().getValue().getTiles().get(-((Tile) tile).getId()));
      }
    } catch (NullPointerException e) {
    }
    return PriceUtilities.isTileSalable(tile);
  }

  /**
   * Determines whether the current Tile has been purchased/bought.
   *
   * @return the result of the evaluation
   */
  public boolean isPurchased() {
    return PriceUtilities.isTilePurchased(app.getDataLayer(), tile);
  }

  /**
   * Sets the Tile of the View.
   *
   * @param tile the Tile
   */
  public void SetTile(Tile tile) {
    // Only replaces the field; the layout, tag and template are not reapplied.
    this.tile = tile;
  }

}
