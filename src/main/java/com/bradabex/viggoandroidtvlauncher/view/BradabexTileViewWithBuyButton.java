/*
 * Fills movie and e-commerce tiles, which share a buy button, and handles clicks on that button
 * according to purchase state. The base constructor calls initView. initView parses the tile's
 * action parameter as an int id, looks up the movie or product in the config, and fills the
 * layout. For movies, syncBuyButton then sets the button's look from the stored VOD charge. A
 * click passes through simulateBuyButtonClick, which either plays the movie or reaches
 * showPurchaseConfirmationDialog; that method checks the first guest's charge permission first.
 * btnBuy and btnPreview are static, so every instance sees the views of whichever tile was
 * initialized last.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexEcommerceActivity;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.GuestInfo;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.object.Point;
import com.bradabex.viggoandroidtvlauncher.object.Price;
import com.bradabex.viggoandroidtvlauncher.object.Product;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseStatus;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.object.VODCharge;
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * The BradabexTileView representative of a Tile with a buy button.
 * Handles clicks on its buy button itself.
 */
public class BradabexTileViewWithBuyButton extends BradabexTileView implements View.OnClickListener {
  private static final String TAG = " BradabexTileViewWithBuyButton MovieTile";
  /**
   * This is overwritten by each instance's initView, so it and getButtonView refer to the most
   * recently initialized tile's button.
   */
  public static View btnBuy;
  /**
   * initMovieTile sets this to the trailer button, or to null when no trailer is shown.
   * initEcommerceTile always sets it to null.
   */
  private static View btnPreview = null;
  static DecimalFormat df = PriceUtilities.getPriceFormat();

  /**
   * These fields are assigned inside initView, which runs from the base constructor before this
   * class's field initializers. They have no initializers, so those assignments survive. Adding "=
   * null" here or "= false" below would wipe them after construction.
   */
  private ImageView ivBtnBuyIcon;
  private ProgressBar pbBtnBuy;

  public TextView tvBtnBuyPrice;

  private boolean isComingSoon;
  private boolean isFree;

  public BradabexTileViewWithBuyButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BradabexTileViewWithBuyButton(Context context, Tile tile, Point size, Point location) {
    super(context, tile, size, location);
  }

  /**
   * Returns the current instance of the buy button.
   *
   * @return the button
   */
  public static View getButtonView() {
    return btnBuy;
  }

  /**
   * Returns the current instance of the preview button.
   *
   * @return the button
   */
  public static View getPreviewButtonView() {
    return btnPreview;
  }

  @Override
  public void loadAnimGif(String value) {
  }

  @Override public void simulateBuyClick(View view) {
    simulateBuyButtonClick(view);
  }

  /**
   * The layout for the display type has already been inflated when this runs. It must contain
   * btnBuy with the tvOrderMovie, ivOrderMovie and pbBtnMovie children, or the lookups below
   * return null.
   */
  @Override protected void initView() {
    Log.d(TAG, "initView");
    btnBuy = findViewById(R.id.btnBuy);
    tvBtnBuyPrice = btnBuy.findViewById(R.id.tvOrderMovie);
    ivBtnBuyIcon = btnBuy.findViewById(R.id.ivOrderMovie);
    pbBtnBuy = btnBuy.findViewById(R.id.pbBtnMovie);

    // Only MOVIE and ECOMMERCE fill content. For any other type, isComingSoon and isFree stay
    // false.
    switch (getDisplayType()) {
      case MOVIE:
        initMovieTile();
        break;
      case ECOMMERCE:
        initEcommerceTile();
        break;
      default:
        break;
    }
    app.getTileSelector().initEmbeded(this);
  }

  @Override public void loadView() {
    Log.d(TAG, "loadView");
  }

  /**
   * The localized action parameter must be a numeric id present in the config's movie map. A
   * non-numeric value throws NumberFormatException, and an unknown id makes movie null, so
   * movie.getTrailer() throws.
   */
  private void initMovieTile() {
    Log.d(TAG, "initMovieTile");

    Map<Integer, Movie> movieMap =
        DataManager.INSTANCE.getConfig().getValue().getMovies();
    String actionParm = getActionParam().getLocalizedText(getContext());

    int movieId = Integer.parseInt(actionParm);

    Movie movie = movieMap.get(movieId);

    ImageView ivMovieImage = findViewById(R.id.ivMovieImage);

    // This is a percentage of the tile height. It drops from 85 to 70 when the trailer button
    // takes space; for a 400 px tall tile, that is 340 px versus 280 px.
    int maxHeight = 85;

    final String movieTrailerFilePath = movie.getTrailer();

    if (!StringUtilities.isNullOrEmpty(movieTrailerFilePath) && !MovieUtilities.isComingSoonContent(
        movieTrailerFilePath)) {
      maxHeight = 70;
      Button btnMovieTrailer = findViewById(R.id.btnMovieTrailer);
      btnPreview = btnMovieTrailer;
      btnMovieTrailer.setVisibility(VISIBLE);
      btnMovieTrailer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          MovieUtilities.playVideo(getContext(), movieTrailerFilePath);
        }
      });
      // The trailer button starts unfocusable and in its idle state.
      btnMovieTrailer.setFocusable(false);
      btnMovieTrailer.setSelected(false);
      btnMovieTrailer.setActivated(false);
    } else {
      btnPreview = null;
    }

    ivMovieImage.setMaxHeight(maxHeight * getSize().getY() / 100);

    TextView tvMovieLength = (TextView) findViewById(R.id.tvMovieLength);
    TextView tvMovieYear = (TextView) findViewById(R.id.tvMovieYear);
    TextView tvMovieRating = (TextView) findViewById(R.id.tvMovieRating);
    TextView tvMovieName = (TextView) findViewById(R.id.tvMovieName);
    TextView tvMovieDescription = (TextView) findViewById(R.id.tvMovieDescription);
    TextView tvMovieImdbScore = (TextView) findViewById(R.id.tvMovieImdbScore);
    tvMovieDescription.setMovementMethod(LinkMovementMethod.getInstance());

    // Coming-soon is judged from the movie's file path, not from the trailer path checked above.
    isComingSoon = MovieUtilities.isComingSoonContent(movie.getFilePath());
    isFree = MovieUtilities.isMovieFree(movie.getPrice());

    // The click handlers cast this tag back to Movie.
    btnBuy.setTag(movie);
    btnBuy.setOnClickListener(this);

    String picture = movie.getPicture();

    // When the movie has no picture, the default movie drawable is used instead. If either bitmap
    // fails to load, the image is left unchanged.
    if (!StringUtilities.isNullOrEmpty(picture)) {
      Bitmap bitmap = BitmapUtils.getBitmap(app, picture);
      if (bitmap != null) {
        ivMovieImage.setImageBitmap(bitmap);
      }
    } else {
      Bitmap bitmap = BitmapUtils.getBitmap(app, R.drawable.default_movie_image);
      if (bitmap != null) {
        ivMovieImage.setImageBitmap(bitmap);
      }
    }

    tvMovieLength.setText(movie.getLength());
    tvMovieYear.setText(movie.getYear());
    tvMovieRating.setText(movie.getRating());
    tvMovieName.setText(getTileTitle().getLocalizedText(getContext()));
    tvMovieDescription.setText(Html.fromHtml(getTileText().getLocalizedText(getContext())),
        TextView.BufferType.NORMAL);
    // Concatenating with "" passes the score to setText as text, whatever its type.
    tvMovieImdbScore.setText(movie.getImdbScore() + "");

    syncBuyButton();
  }

  private void initEcommerceTile() {
    Log.d(TAG, "initEcommerceTile()");
    ImageView ivEcommerceImage = (ImageView) findViewById(R.id.ivEcommerceImage);
    TextView tvEcommerceName = (TextView) findViewById(R.id.tvEcommerceName);
    TextView tvEcommerceDescription = (TextView) findViewById(R.id.tvEcommerceDescription);

    // The action parameter must be a numeric product id present in the config. A missing product
    // makes the calls below throw.
    String actionParm = getActionParam().getLocalizedText(getContext());
    int productId = Integer.parseInt(actionParm);
    Product product =
        DataManager.INSTANCE.getConfig().getValue().getProducts().get(productId);

    btnBuy.setTag(product);
    btnBuy.setOnClickListener(this);
    btnPreview = null;

    Bitmap bitmap = BitmapUtils.getBitmap(app, product.getPicture());
    if (bitmap != null) {
      ivEcommerceImage.setImageBitmap(bitmap);
    }

    tvEcommerceName.setText(product.getTitle().getLocalizedText(getContext()));
    tvEcommerceDescription.setText(Html.fromHtml(product.getDescription().getLocalizedText(getContext())),
        TextView.BufferType.NORMAL);

    // Re-uses the movie rent text for the product price
      TextView tvBtnBuyPrice = btnBuy.findViewById(R.id.tvOrderMovie);
      // The movie rent format string receives the currency first, then the formatted value.
      tvBtnBuyPrice.setText(String.format(getContext().getString(R.string.movie_rent), product
          .getPrice()
          .getCurrency(), df.format(product.getPrice().getValue())));

    // Product tiles have no purchase state, so the spinner is hidden and the price stays.
    pbBtnBuy.setVisibility(GONE);
  }

  /**
   * The movie is looked up again from the action parameter rather than kept in a field. This lets
   * refresh re-run the method on its own.
   */
  private void syncBuyButton() {
    Map<Integer, Movie> movieMap =
        DataManager.INSTANCE.getConfig().getValue().getMovies();
    String actionParm = getActionParam().getLocalizedText(getContext());
    int movieId = Integer.parseInt(actionParm);
    Movie movie = movieMap.get(movieId);
    // The button is reset to its default idle look first. Each state below then changes only what
    // differs from it, and a status the switch ignores keeps this default.
    pbBtnBuy.setVisibility(GONE);
    ivBtnBuyIcon.setVisibility(VISIBLE);
    findViewById(R.id.btnBuy).setBackgroundResource(R.drawable.bg_btn_movie_green);

    DataLayer dataLayer = app.getDataLayer();
    // VOD charges are keyed by an id built from the movie's IMDb id and the tile id. The same key
    // is used in simulateBuyButtonClick.
    VODCharge vodCharge =
        dataLayer.getVODCharge(MovieUtilities.getMovieId(movie.getImdbId(), getTile().getId()));

    if (vodCharge != null) {
      // An expired rental is reset to SALABLE and written back to the database, so the button
      // shows the price or free/coming-soon state again.
      if (DateUtils.isExpired(vodCharge.getDuration())) {
        vodCharge.setStatus(PurchaseStatus.SALABLE);
        dataLayer.updateVODMovieInVODChargeTable(vodCharge.getMovie_id(), vodCharge.getStatus().getId(),
            movie.getPurchaseDuration());
      }
      switch (vodCharge.getStatus()) {
        case PENDING:
          setPendingStateToBuyButton();
          break;
        case BOUGHT:
          setPlayStateToBuyButton();
          break;
        case SALABLE:
          configureBuyButton(movie);
          break;
        default:
          break;
      }
    } else {
      // Wasn't in DB
      configureBuyButton(movie);
    }
  }

  /**
   * Re-reads the stored charge and redraws the button, so a purchase state changed elsewhere
   * becomes visible on this tile.
   */
  public void refresh() {
    Log.d(TAG, "refresh()");
    syncBuyButton();
  }

  // Helper method
  private void simulateBuyButtonClick(View btnBuyview) {
    // Clicks from other views are ignored, as are movies marked coming soon. For product tiles,
    // isComingSoon is always false.
    if (btnBuyview.getId() != R.id.btnBuy || isComingSoon) {
      return;
    }

    switch (getDisplayType()) {
      case MOVIE:
        Movie movie = (Movie) btnBuyview.getTag();
        String movieId = MovieUtilities.getMovieId(movie.getImdbId(), getTile().getId());
        VODCharge vodCharge = app.getDataLayer().getVODCharge(movieId);

        // A stored charge decides the action. A BOUGHT movie plays only while its rental is
        // unexpired, SALABLE asks for confirmation, and PENDING does nothing. Without a record, a
        // free movie plays at once and any other asks for confirmation.
        if (vodCharge != null) {
          switch (vodCharge.getStatus()) {
            case BOUGHT:
              if (!DateUtils.isExpired(vodCharge.getDuration())
                  && !DateUtils.isExpired(vodCharge.getDuration())) {
                MovieUtilities.processMovie(getContext(), movie);
              }
              break;

            case SALABLE:
              showPurchaseConfirmationDialog(btnBuyview);
              break;

            default:
              break;
          }
        } else if (isFree) {
          MovieUtilities.processMovie(getContext(), movie);
        } else {
          showPurchaseConfirmationDialog(btnBuyview);
        }
        break;

      case ECOMMERCE:
        // Product tiles have no stored state and always go to confirmation.
        showPurchaseConfirmationDialog(btnBuyview);
        break;

      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    simulateBuyButtonClick(view);
  }

  private void showPurchaseConfirmationDialog(View buyButtonView) {
    // Get the guests' information.
    GuestInfo[] guestsInfo = GuestUtils.getGuestsInformation(getContext());

    // Only the first guest's charge permission is checked. A null or empty guest list skips the
    // check and continues to the purchase.
    if (guestsInfo != null && guestsInfo.length > 0 && !guestsInfo[0].isCanBeCharged()) {
      PriceUtilities.showPurchaseFailedDialog(getContext(),
          Settings.INSTANCE.getRESPONSE_CHARGE_PERMISSION_DENIED(),
          getTileTitle().getLocalizedText(getContext()));
      return;
    }

    switch (getDisplayType()) {
      case MOVIE:
        Movie movie = (Movie) buyButtonView.getTag();
        PriceUtilities.showPurchaseConfirmationDialog(getContext(), movie, getTile());
        break;
      case ECOMMERCE:
        Product product = (Product) buyButtonView.getTag();
        Intent intent = new Intent(getContext(), BradabexEcommerceActivity.class);
        intent.putExtra(BradabexEcommerceActivity.Companion.getINTENT_EXTRA_KEY_PRODUCT(),
            product);
        intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(),
            getMenuItemId());
        // NEW_TASK is required because the view's context may not be an Activity, and Android
        // refuses to start an activity from a non-Activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        break;
    }
  }

  /**
   * Returns the text views of the current display type, or null for types other than MOVIE and
   * ECOMMERCE.
   */
  @Override TextView[] getSubViews() {
    switch (getDisplayType()) {
      case MOVIE:
        return new TextView[] {
            (TextView) findViewById(R.id.tvMovieLength),
            (TextView) findViewById(R.id.tvMovieYear),
            (TextView) findViewById(R.id.tvMovieRating),
            (TextView) findViewById(R.id.tvMovieName),
            (TextView) findViewById(R.id.tvMovieDescription),
            (TextView) findViewById(R.id.tvMovieImdbScore) };
      case ECOMMERCE:
        return new TextView[] {
            (TextView) findViewById(R.id.tvEcommerceName),
            (TextView) findViewById(R.id.tvEcommerceDescription) };
      default:
        return null;
    }
  }

  /**
   * Used for bought movies and free ones: a blue background, a play icon and the watch label.
   */
  private void setPlayStateToBuyButton() {
    findViewById(R.id.btnBuy).setBackgroundResource(R.drawable.bg_btn_movie_blue);
    ivBtnBuyIcon.setImageResource(R.drawable.play_movie);
    tvBtnBuyPrice.setText(R.string.movie_watch);
  }

  private void setComingSoonStateToBuyButton() {
    tvBtnBuyPrice.setText(getContext().getString(R.string.movie_coming_soon));
    ivBtnBuyIcon.setVisibility(GONE);
  }

  /**
   * While a charge is pending, the spinner replaces the icon on a black background.
   */
  private void setPendingStateToBuyButton() {
    ivBtnBuyIcon.setVisibility(GONE);
    pbBtnBuy.setVisibility(VISIBLE);
    findViewById(R.id.btnBuy).setBackgroundColor(Color.BLACK);
    tvBtnBuyPrice.setText(R.string.movie_pending);
  }

  private void setPriceOnBuyButton(Price pPrice) {
    tvBtnBuyPrice.setText(String.format(getContext().getString(R.string.movie_rent), pPrice
        .getCurrency(), df.format(pPrice.getValue())));
  }

  /**
   * Coming soon takes precedence over free, and free over showing the price.
   */
  private void configureBuyButton(Movie pMovie) {
    if (isComingSoon) {
      setComingSoonStateToBuyButton();
    } else if (isFree) {
      setPlayStateToBuyButton();
    } else {
      setPriceOnBuyButton(pMovie.getPrice());
    }
  }

  public boolean HandleBackPressed() {
    Log.d(TAG, "HandleBackPressed()");
    getContext().sendBroadcast(
        new Intent(Settings.INSTANCE.getINTENT_CALL_ACTIVATE_DYNAMIC()));
    // Returning false leaves the back press unhandled for the caller, after the activation
    // broadcast is sent.
    return false;
  }
}
