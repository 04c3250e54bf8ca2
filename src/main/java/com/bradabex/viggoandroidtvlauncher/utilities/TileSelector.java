/*
 * Tracks d-pad focus over a launcher's tiles. Init sorts the tiles and stamps each one into a
 * 10-by-10 grid of cells, worked out from its pixel position and size. setSelectedView then turns
 * each key code into a move across that grid, a click, or a scroll or zoom of an embedded web
 * view. The selected tile, or one of its embedded buttons, gets a border through the inherited
 * setBorder/removeBorder, and oldBackground keeps what it replaced so the next removal can restore
 * it. When the activity supplies an embedded view, the grid is rewritten so columns 1 and 2 stand
 * for that view's buttons, and lastX says which one is chosen. A Handler timer drops the selection
 * 10 seconds after the last move, while a hover listener draws temporary borders with their own
 * saved backgrounds and timeout; Init is expected to run first, since it sets the activity, API
 * level and hover lists that this code reads.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bradabex.viggoandroidtvlauncher.activity.BradabexTilesActivity;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexBorder;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexTileBorderHandler;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithBuyButton;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TileSelector extends BradabexTileBorderHandler {

    private final String TAG = TileSelector.class.getSimpleName();

    /**
     * Grid bounds for the loops; the array below is sized with the literal 10 as well, so changing
     * these alone does not resize it.
     */
    private static final int maxRows = 10;
    private static final int maxColumns = 10;

    /**
     * Indexed [row][column]: addViewToList writes [Y cell][X cell], even where a loop names the
     * first index x.
     */
    private BradabexTileView[][] listOfTilesList = new BradabexTileView[10][10];
    /**
     * Static, so every TileSelector shares it. It holds the embedded tile in button mode, or the
     * parentV passed to Init otherwise, and SetBorder/RemoveBorder look for button views only
     * while it is non-null.
     */
    private static BradabexTileView parentTile = null;

    /**
     * Currently focused tile, or null when nothing is selected.
     */
    public BradabexTileView SelectedView;

    /**
     * Background returned by setBorder for the last bordered view; RemoveBorder passes it back so
     * that view regains its old look.
     */
    private Drawable oldBackground;
    /**
     * Parallel lists: the background at index i belongs to the view at index i in hoverViews, so
     * entries are added and removed together.
     */
    private List<Drawable> hoverBackgrounds;
    private List<View> hoverViews;

    /**
     * Column used by the initial pick and by findSelectedTileMatrix's fallback: 0 for the plain
     * grid, 1 once addButtonTolist has emptied column 0 for an embedded view.
     */
    private int FIRST_X = 0;
    private final int FIRST_Y = 0;
    /**
     * Sentinel that findNextMovePos compares both coordinates against to ask for an initial
     * selection; setSelectedView passes the literal -1.
     */
    private final int INIT = -1;

    public Comparator<BradabexTileView> XY;

    private int tilesCount = 0;

    /**
     * Cell size in pixels, used to map a tile's screen location to a grid cell after the body
     * margin is subtracted.
     */
    private final int MinimumXSizeInPixels = 197;
    private final int MinimumYSizeInPixels = 138;

    private final int MarginInBody = 3;

    /**
     * Timeout in milliseconds, shared by the selection timer and the hover border cleanup.
     */
    private final long DELAY = 10000;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object, and that thread must have one.
     */
    private Handler timerHandler = new Handler();

    /**
     * Runs on timeout, or at once through removeBorderOfSeletedView, to drop the current
     * selection.
     */
    protected Runnable timer;

    /**
     * True when the embedded tile shows both a preview and a buy button, which fill grid columns 1
     * and 2. In that case lastX, not the grid lookup, says which button is chosen, and left/right
     * scans may stop on the same tile.
     */
    private boolean isPreviewButtonTile = false;

    /**
     * Column of the current selection as set by the last move or by initEmbeded;
     * SetBorder/RemoveBorder pass it on to pick the button view in button mode.
     */
    private int lastX = 0;

    /**
     * Embedded view fetched from the activity in Init; when non-null, the selector works in button
     * mode.
     */
    private BradabexTileView embeded;

    private BradabexTilesActivity Activity;

    /**
     * SDK level read in Init; hover listeners are only attached on API 17 (JELLY_BEAN_MR1) and
     * above.
     */
    private int currentapiVersion;

    public TileSelector() {
        this.SelectedView = null;

        this.FIRST_X = 0;

        // On timeout it cancels any pending copy of itself and removes the border at lastX. If the
        // selected tile is a web browser tile, it hands focus to the web view. It then clears the
        // selection, so the next key starts again from the initial cell.
        this.timer = new Runnable() {
            public void run() {
                stopTimer();

                if(SelectedView != null){

                    RemoveBorder(lastX);

                    if(SelectedView instanceof BradabexTileViewWithWebBrowser){
                        BradabexTileViewWithWebBrowser tile = (BradabexTileViewWithWebBrowser) SelectedView;
                        if (tile.getWebView() != null) {
                            tile.getWebView().requestFocus();
                        }
                    }

                    SelectedView = null;
                }
            }
        };

        // Orders tiles by top edge, then by left edge, both ascending, so the sort in Init walks
        // rows top to bottom and each row left to right. For example, (x 200, y 3) sorts before (x
        // 3, y 141).
        this.XY = new Comparator<BradabexTileView>() {
            @Override
            public int compare(BradabexTileView lhs,BradabexTileView rhs) {
                int y = lhs.getLocation().getY() - rhs.getLocation().getY();
                if (y == 0) {  // top edges are level
                    int x = lhs.getLocation().getX() - rhs.getLocation().getX();
                    if (x == 0) {  // left edges are level
                        return 0;
                    } else {  // return right-most or left-most
                        return x;
                    }
                }
                return y;
            }
        };

    }

    /**
     * Maps a button column to the view that should carry the border in button mode. A web browser
     * tile always yields its single button view, whatever x is. For a buy-button tile, column 1
     * gives the preview button (or the buy button when there is no preview), column 2 gives the
     * buy button, and any other x gives the preview button or null. Any other tile type, or no
     * selection, yields null.
     */
    private View inflateView(BradabexTileView selectedView,int x) {

        View view = null;

        String className = getClassName();
        if (className == null)
            return null;

        BradabexTileViewWithWebBrowser webBrowser = null;
        BradabexTileViewWithBuyButton btnBuy = null;
        if(selectedView instanceof BradabexTileViewWithWebBrowser){
            webBrowser = (BradabexTileViewWithWebBrowser) selectedView;
            return  webBrowser != null ? webBrowser.getButtonView() : view; // web browser
        }

        if(selectedView instanceof BradabexTileViewWithBuyButton){
            btnBuy = (BradabexTileViewWithBuyButton) selectedView; // buy
            if(btnBuy != null){
                // The button views come from static getters on the class, not from the btnBuy
                // instance.
                view =  BradabexTileViewWithBuyButton.getPreviewButtonView();
            }

            if(x == 1){  // preview
                if(view == null){
                    view =  BradabexTileViewWithBuyButton.getButtonView();
                }
            }else if(x == 2){ // buy
                view =  BradabexTileViewWithBuyButton.getButtonView();
            }
        }

        return view;
    }

    /**
     * Returns the class name of parentTile, not of SelectedView, and does so only while some tile
     * is selected.
     */
    private String getClassName() {
        String className = null;

        if( SelectedView == null){
            return  null;
        }

        className = TileUtils.INSTANCE.GetTileClassName(parentTile);

        return className;
    }

    /**
     * Rewrites the grid around an embedded tile. In every row, column 1 holds the tile, plus
     * column 2 when a visible preview button exists; column 0 is emptied and the remaining columns
     * are set to null, so only button cells stay reachable. It also sets isPreviewButtonTile,
     * attaches the hover listener to the visible buttons, and sets FIRST_X to 1 so fallbacks land
     * on the first button column.
     */
    private void addButtonTolist(BradabexTileView tile){
        Log.i(TAG, "addButtonTolist");
        BradabexTileViewWithBuyButton bradabexTileViewWithBuyButton = null;
        if(tile instanceof BradabexTileViewWithBuyButton){
            bradabexTileViewWithBuyButton = (BradabexTileViewWithBuyButton) tile;
        }
        for (int x = 0; x < maxRows; x++) {
            for (int y = 1; y < maxColumns; y++) {

                // The outcome of this test is the same for every cell in one call; it decides
                // between the two-button and one-button layouts.
                if(bradabexTileViewWithBuyButton != null && BradabexTileViewWithBuyButton.getPreviewButtonView() != null && BradabexTileViewWithBuyButton.getPreviewButtonView().getVisibility() == View.VISIBLE){
                    // case has preview button
                    if(y == 1){  // preview
                        Log.i(TAG, "if(x == 1  )");
                        listOfTilesList[x][y] = tile;

                        isPreviewButtonTile = true;;

                        // Empties column 0 in every row, which drops the plain tiles Init placed
                        // there.
                        removeTileAtX(0);

                        if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                            BradabexTileViewWithBuyButton.getPreviewButtonView().setOnHoverListener(hoverListener);
                        }

                        continue;
                    }else if(y == 2){ // buy
                        listOfTilesList[x][y] = tile;

                        if(bradabexTileViewWithBuyButton != null && currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && BradabexTileViewWithBuyButton.getButtonView() != null  && BradabexTileViewWithBuyButton.getButtonView().getVisibility() == View.VISIBLE){
                            BradabexTileViewWithBuyButton.getButtonView().setOnHoverListener(hoverListener);
                        }

                        continue;
                    }

                    listOfTilesList[x][y] = null;
                }else{
                    // no preview
                    isPreviewButtonTile = false;
                    if(y == 1){  // preview
                        Log.i(TAG, "if(x == 1  ) no PREVIEW BUT");
                        listOfTilesList[x][y] = tile;

                        removeTileAtX(0);

                        if (bradabexTileViewWithBuyButton != null && currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && BradabexTileViewWithBuyButton.getButtonView() != null && BradabexTileViewWithBuyButton.getButtonView().getVisibility() == View.VISIBLE) {
                            BradabexTileViewWithBuyButton.getButtonView().setOnHoverListener(hoverListener);
                        }
                        continue;
                    }

                    listOfTilesList[x][y] = null;
                }
            }
        }

        FIRST_X = 1;

    }

    /**
     * Empties one column across all rows; here the loop variable walks the rows.
     */
    private void removeTileAtX(int x){
        for (int y = 0; y < maxRows; y++) {
            listOfTilesList[y][x] = null;
        }
    }

    /**
     * Switches the selection to the embedded tile. It rebuilds the grid around the tile's buttons
     * and removes the old border. It then borders the buy button (column 2) when a preview button
     * exists, otherwise the first button (column 1), and records that column in lastX. A web
     * browser tile's visible button also gets the hover listener.
     */
    public void initEmbeded(BradabexTileView parentV){
        parentTile = parentV;

        addButtonTolist(parentV);

        // The old border must come off before SelectedView changes, because RemoveBorder finds its
        // target through SelectedView.
        if(this.SelectedView != null && oldBackground != null){
            // remove border of previous view if any
            RemoveBorder(lastX);
        }

        SelectedView = parentV;

        if(isPreviewButtonTile){
            SetBorder(2);
            lastX = 2;
        }else{
            SetBorder(1);
            lastX = 1;
        }

        BradabexTileViewWithWebBrowser bradabexTileViewWithWebBrowser = null;
        if(parentTile instanceof  BradabexTileViewWithWebBrowser){
            bradabexTileViewWithWebBrowser = (BradabexTileViewWithWebBrowser) parentTile;
        }

        if(bradabexTileViewWithWebBrowser != null && bradabexTileViewWithWebBrowser.getButtonView() != null && bradabexTileViewWithWebBrowser.getButtonView().getVisibility() == View.VISIBLE && currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){

            bradabexTileViewWithWebBrowser.getButtonView().setOnHoverListener(hoverListener);
        }
    }

    public void removeEmbeded(){
    }

    /**
     * Nulls every cell; the first index is the row.
     */
    private void clearArray(BradabexTileView[][] matrix){
        for (int x = 0; x < maxRows; x++) {
            for (int y = 0; y < maxColumns; y++) {
                matrix[x][y] = null;
            }
        }
    }

    /**
     * Rebuilds all state for a new tile list. It restores hover backgrounds, resets the grid,
     * sorts newList in place with XY and stamps each tile into the grid, then drops any current
     * selection. If the activity supplies an embedded view, the grid is switched to button mode
     * through initEmbeded; otherwise parentTile becomes parentV and FIRST_X returns to 0. A null
     * or empty list leaves the grid empty.
     */
    public void Init(List<BradabexTileView> newList, BradabexTilesActivity mActivity,BradabexTileView parentV) {
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Activity = mActivity;

        // Restores the backgrounds of views still hovered from the previous layout before the
        // lists are replaced.
        removeHoverBackground();
        hoverBackgrounds = new ArrayList<Drawable>();
        hoverViews = new ArrayList<View>();

        // The shared border handler instance gets the activity too, separately from this object's
        // own Activity field.
        BradabexTileBorderHandler.getInstanse().setActivity(mActivity);

        clearArray(listOfTilesList);

        isPreviewButtonTile = false;

        Log.i(TAG, "Hover Init");

        hoverBackgrounds.clear();
        hoverViews.clear();

        oldBackground = null;

        if (newList != null && newList.size() > 0) {
            // Collections.sort reorders the caller's list itself.
            Collections.sort(newList, XY);

            for (BradabexTileView tile : newList) {
                addViewToList(tile,newList);

                tilesCount++;
            }
        }

        // Takes the border off the previous selection while SelectedView still points at it.
        if (SelectedView != null) {
            this.stopTimer();
            RemoveBorder(lastX);
        }

        SelectedView = null;

        this.embeded = mActivity.getEmbeddedView();;
        if(this.embeded == null){
            parentTile = parentV;
            FIRST_X = 0;
        }else{
            initEmbeded(this.embeded);
        }
    }

    /**
     * Marks every grid cell a tile covers, starting at cell (origin - 3) / cell size. For example,
     * a 2-by-1 tile at x 397, y 279 starts at column (397-3)/197 = 2 and row (279-3)/138 = 2, so
     * it fills [2][2] and [2][3]. Tiles must fit within 10 by 10 cells, because an index past 9
     * throws ArrayIndexOutOfBoundsException, which Init does not catch. A later tile overwrites an
     * earlier one in any shared cell.
     */
    private void addViewToList(BradabexTileView newView,List<BradabexTileView> list) {
        int currentMultiplierX;
        int currentMultiplierY;

        int multiplierX = newView.getTile().getSize().getX();
        int multiplierY = newView.getTile().getSize().getY();

        int originX = newView.getLocation().getX();
        int originY = newView.getLocation().getY();

        currentMultiplierX = (originX - MarginInBody) / MinimumXSizeInPixels;
        currentMultiplierY = (originY - MarginInBody) / MinimumYSizeInPixels;

        for (int x = 0; x < multiplierX; x++) {
            for (int y = 0; y < multiplierY; y++) {
                listOfTilesList[currentMultiplierY + y][currentMultiplierX + x] = newView;
            }
        }

        if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            newView.setOnHoverListener(hoverListener);
        }
    }

    /**
     * Moves SelectedView from grid cell (column x, row y) one step in the key's direction. The
     * -1,-1 call picks a start instead: the embedded tile if there is one, otherwise row 0, column
     * FIRST_X for any d-pad or page key. Each direction skips empty cells and cells of the current
     * tile, across the columns (up/down) or rows (left/right) the current tile spans, and stops at
     * the first other tile. If nothing is found, the selection stays. Page keys match no case
     * below.
     */
    private void findNextMovePos(int x, int y,int keyCode) {
        Log.i(TAG, "findNextMovePos");
        if ((x == INIT) && (y == INIT)) {
            // No border is drawn here; setSelectedView borders the new selection at lastX after
            // this returns.
            if(this.embeded != null){
                parentTile = this.embeded;;
                addButtonTolist(parentTile);

                if(SelectedView != null && oldBackground != null){
                    // remove border of previous view if any
                    RemoveBorder(lastX);
                }

                SelectedView = this.embeded;
                return;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_PAGE_UP ||
                    keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {

                // This is the top-left cell of the grid; it can be empty, leaving SelectedView
                // null.
                SelectedView = listOfTilesList[0][FIRST_X];
                Log.i(TAG, "findNextMovePos (x == INIT && y == INIT");
            }

            return;
        }

        Log.i(TAG, "findNextMovePos (x != INIT && y != INIT");
        try {
            int newX, newY;
            int a = 0;
            BradabexTileView newView;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    Log.i(TAG, "findNextMovePos KEYCODE_DPAD_UP");
                    newX = x;
                    newY = y - 1;
                    if(newX >= maxColumns || newY >= maxRows || newY < 0 || newX < 0){
                        return;
                    }

                    newView = listOfTilesList[newY][newX];

                    // Width of the current tile in cells. Every column it spans is scanned, so a
                    // tile above any part of it can be found.
                    int multiplierX = SelectedView.getTile().getSize().getX();
                    for (int newScanX = newX; newScanX < newX + multiplierX; newScanX++) {
                        // Walks upward until a different tile appears or row 0 is reached. For
                        // example, from a tile on row 4 with row 3 and row 2 empty, newY is 3 and
                        // the scan reads rows 2 and 1 and stops at the first non-null tile.
                        // newView carries over between columns, so once a tile is found the
                        // remaining columns are skipped.
                        for (int newScanY = newY; (newView == null || newView.equals(SelectedView)) && newScanY != 0 ; ) {
                            newScanY--;
                            newView = listOfTilesList[newScanY][newScanX];
                        }
                    }

                    if (newView != null) {
                        SelectedView = newView;
                        // Vertical moves keep the column they started from.
                        lastX = x;
                        Log.i(TAG, "findNextMovePos KEYCODE_DPAD_UP lastX=" + String.valueOf(lastX));
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    Log.i(TAG, "findNextMovePos KEYCODE_DPAD_DOWN");
                    newX = x;
                    newY = y + 1;

                    if(newX >= maxColumns || newY >= maxRows || newY < 0 || newX < 0){
                        return;
                    }

                    newView = listOfTilesList[newY][newX];

                    multiplierX = SelectedView.getTile().getSize().getX();

                    for (int newScanX = newX; newScanX < newX + multiplierX; newScanX++) {
                        // Same scan as for up, walking down and stopping at row 9.
                        for (int newScanY = newY; (newView == null || newView.equals(SelectedView) ) && newScanY != 9 ; ) {
                            newScanY++;
                            newView = listOfTilesList[newScanY][newScanX];
                        }
                    }

                    if (newView != null) {
                        SelectedView = newView;
                        lastX = x;
                        Log.i(TAG, "findNextMovePos KEYCODE_DPAD_DOWN lastX=" + String.valueOf(lastX));
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    Log.i(TAG, "findNextMovePos KEYCODE_DPAD_LEFT");
                    newX = x - 1;
                    newY = y;

                    if(newX >= maxColumns || newY >= maxRows || newY < 0 || newX < 0){
                        return;
                    }

                    newView = listOfTilesList[newY][newX];

                    int multiplierY = SelectedView.getTile().getSize().getY();

                    a = newX;
                    for (int newScanY = newY; newScanY < newY + multiplierY; newScanY++) {

                        a = newX;
                        // Because && binds tighter than ||, a cell of the same tile ends the scan
                        // when isPreviewButtonTile is set. This is how a left move goes from the
                        // buy button (column 2) to the preview button (column 1) of the same
                        // embedded tile, giving a = 1.
                        for (int newScanX = newX; (newView == null || newView.equals(SelectedView) && !isPreviewButtonTile) && newScanX != 0; ) {
                            newScanX--;
                            a = newScanX;
                            newView = listOfTilesList[newScanY][newScanX];
                        }
                    }
                    if (newView != null) {
                        Log.i(TAG, "findNextMovePos KEYCODE_DPAD_LEFT lastX=" + String.valueOf(lastX));
                        SelectedView = newView;
                        // lastX takes the column held in a, which button mode reads as the chosen
                        // button.
                        lastX = a;
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    Log.i(TAG, "findNextMovePos KEYCODE_DPAD_RIGHT");
                    newX = x + 1;
                    newY = y;

                    // This read comes before the bounds check below, so a right move from column 9
                    // throws ArrayIndexOutOfBoundsException and ends in the
                    // IndexOutOfBoundsException handler, which leaves the selection as it was.
                    newView = listOfTilesList[newY][newX];

                    multiplierY = SelectedView.getTile().getSize().getY();

                    if(newX >= maxColumns || newY >= maxRows || newY < 0 || newX < 0){
                        return;
                    }

                    a = newX;
                    for (int newScanY = newY; newScanY < newY + multiplierY; newScanY++) {

                        a = newX;
                        // Mirror of the left scan, stopping at column 9. On a preview-button tile,
                        // a right move from column 1 stops on column 2 of the same tile.
                        for (int newScanX = newX; (newView == null || newView.equals(SelectedView) && !isPreviewButtonTile) && newScanX != 9 ; ) {
                            newScanX++;
                            a = newScanX;
                            newView = listOfTilesList[newScanY][newScanX];
                        }
                    }

                    if (newView != null) {
                        Log.i(TAG, "findNextMovePos KEYCODE_DPAD_RIGHT lastX=" + String.valueOf(lastX));
                        SelectedView = newView;
                        lastX = a;
                    }

                    break;
            }
        } catch (NullPointerException e) {
            Log.i(TAG, "findNextMovePos NullPointerException e=" + e.getMessage());
            if (SelectedView == null) {
                SelectedView = listOfTilesList[0][FIRST_X];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.i(TAG, "findNextMovePos IndexOutOfBoundsException e=" + e.getMessage());
            if (SelectedView == null) {
                SelectedView = listOfTilesList[0][FIRST_X];
            }
        }
    }

    /**
     * Returns {column, row} of the selected tile's first cell. It scans column by column from the
     * left, and top to bottom within each column, so for a rectangular tile this is its top-left
     * cell. It falls back to {FIRST_X, 0} when nothing is selected or the tile is not in the grid.
     * Here y walks the columns and x walks the rows.
     */
    private int[] findSelectedTileMatrix() {
        int[] coords;
        coords = new int[] { FIRST_X, FIRST_Y };
        if(SelectedView == null){
            return coords;
        }

        for (int y = 0; y < maxColumns; y++) {
            for (int x = 0; x < maxRows; x++) {
                if ((listOfTilesList[x][y] != null) && SelectedView != null) {
                    if (SelectedView.equals(listOfTilesList[x][y])) {
                        coords = new int[] { y, x };
                        return coords;
                    }
                }
            }
        }

        return coords;
    }

    /**
     * Draws a temporary border on a hovered view while saving its background. On enter it stores
     * the old background, paints a fresh BradabexBorder, clears the footer selection, drops the
     * d-pad selection at once and schedules removeHoverRunnable 10 seconds later. On exit it
     * restores the view and forgets it. It returns false in every case, so the event is never
     * consumed.
     */
    View.OnHoverListener hoverListener =
            new View.OnHoverListener() {

                @Override
                public boolean onHover(android.view.View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_EXIT:
                            // An exit for a view not recorded on enter, for example one already
                            // restored by removeHoverBackground, is ignored.
                            if(!hoverViews.contains(v)){
                                return  false;
                            }
                            Log.i(TAG, "onHover ACTION_HOVER_EXIT hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                            // The saved background is looked up by the view's index before either
                            // list shrinks, which keeps the two lists aligned.
                            ViewUtils.setBackgroundDrawable(v,hoverBackgrounds.get(hoverViews.indexOf(v)));
                            hoverBackgrounds.remove(hoverBackgrounds.get(hoverViews.indexOf(v)));
                            hoverViews.remove(v);
                            break;
                        case MotionEvent.ACTION_HOVER_MOVE:

                            break;
                        case MotionEvent.ACTION_HOVER_ENTER:
                            Log.i(TAG, "onHover ACTION_HOVER_ENTER hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                            hoverBackgrounds.add(v.getBackground());
                            hoverViews.add(v);

                            BradabexBorder bradabexBorder = new BradabexBorder(TViiiiApplication.Companion.getBorderCornerRadius()
                                    , TViiiiApplication.Companion.getBorderStrokeWidth(), TViiiiApplication.Companion.getBorderStrokeColor());

                            ViewUtils.setBackgroundDrawable(v,bradabexBorder.getDrawable());

                            // restart footer
                            Activity.clearSelectedFooter();

                            // Runs the timeout runnable synchronously, so a d-pad border and a
                            // hover border are not shown together.
                            removeBorderOfSeletedView();
                            timerHandler.removeCallbacks(removeHoverRunnable);
                            // Only one hover cleanup is pending at a time; each enter pushes it
                            // back to 10 seconds from now.
                            timerHandler.postDelayed(removeHoverRunnable, DELAY);

                            break;
                        default:
                            return false;
                    }

                    return false;
                }
            };

    Runnable removeHoverRunnable = new Runnable() {
        @Override
        public void run() {

            removeHoverBackground();
        }
    };

    /**
     * Restores every hovered view to its saved background and empties both lists; it does nothing
     * before Init has created the lists. It runs at the start of each key press and on hover
     * timeout.
     */
    public void removeHoverBackground() {

        if(hoverBackgrounds != null){
            Log.i(TAG, "removeHoverBackground hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
        }

        if(hoverViews == null){
            return;
        }

        for (View view : hoverViews ) {
            ViewUtils.setBackgroundDrawable(view,hoverBackgrounds.get(hoverViews.indexOf(view)));
        }

        hoverViews.clear();
        hoverBackgrounds.clear();
    }

    /**
     * Entry point for a key press. BACK clears the selection. With nothing selected, most keys ask
     * findNextMovePos for the start cell. Otherwise the method locates the current cell and
     * handles, in order, Enter, up/page-up scrolling, zoom media keys, down/page-down scrolling or
     * the footer hand-off, the zoom keys, and finally a grid move. It ends by bordering the
     * selection at lastX and restarting the 10 second timer, except on a preview-button tile,
     * whose border stays until replaced. It returns a tile only when Enter picks a plain tile or a
     * down move hands off to the footer.
     */
    public BradabexTileView setSelectedView(int keycode) {

        removeHoverBackground();

        Log.i(TAG, "setSelectedView keyCode=" + String.valueOf(keycode));

        int x = 0;
        int y = 0;

        if(keycode == KeyEvent.KEYCODE_BACK){
            if(SelectedView != null){
                stopTimer();

                RemoveBorder(lastX);

                SelectedView = null;
            }
            return null;
        }

        // Media rewind, fast-forward and the zoom keys skip the initial pick and go to the branch
        // below even with nothing selected.
        if ((SelectedView == null)
                && (keycode != KeyEvent.KEYCODE_MEDIA_REWIND)
                && (keycode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
                && (keycode != KeyEvent.KEYCODE_ZOOM_IN)
                && (keycode != KeyEvent.KEYCODE_ZOOM_OUT)) {
            findNextMovePos(-1, -1, keycode);
        } else {

            BradabexTileViewWithWebBrowser bradabexTileViewWithWebBrowser = null;

            // Whenever parentTile is set, a right press with lastX 1 is ignored if column 1 of the
            // selected tile yields no button view.
            if(parentTile != null && inflateView(SelectedView,1) == null && keycode == KeyEvent.KEYCODE_DPAD_RIGHT && lastX == 1){
                Log.i(TAG, "setSelectedView case embedded view but no button");
                return null;
            }

            int[] coordinates;
            coordinates = findSelectedTileMatrix();
            x = coordinates[0];
            y = coordinates[1];

            // A preview-button tile fills columns 1 and 2, so the lookup always reports column 1;
            // lastX says which button is really selected.
            if (isPreviewButtonTile) {
                x = lastX;
            }

            if (keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_DPAD_CENTER) {// KeyEvent.KEYCODE_ENTER

                // Enter removes the border and posts the timer to run next, which clears
                // SelectedView after this call returns; the plain-grid path still returns the tile
                // before that happens.
                RemoveBorder(x);

                stopTimer();

                callTimer();

                View buttonView = null;

                // x above 0 with parentTile set means an embedded button column is focused.
                if(parentTile != null && x > 0){
                    String className = getClassName();
                    // Buy-button tiles: column 2 triggers the buy click; column 1 clicks the
                    // preview button when present, otherwise the buy click. Any other tile class
                    // is cast as a web browser tile, and its button is clicked only if it is
                    // visible.
                    if(className != null && Settings.INSTANCE.getTILE_WITH_BUY_BUTTON_CLASS_NAME().equalsIgnoreCase(className)){
                        if(x == 2){
                            BradabexTileViewWithBuyButton tile = (BradabexTileViewWithBuyButton) SelectedView;

                            if(tile != null){
                                parentTile.simulateBuyClick(BradabexTileViewWithBuyButton.btnBuy);
                            }

                            stopTimer();

                            SelectedView = null;
                        }else if (x == 1) {
                            BradabexTileViewWithBuyButton tile = (BradabexTileViewWithBuyButton) SelectedView;

                            if(BradabexTileViewWithBuyButton.getPreviewButtonView() != null){
                                BradabexTileViewWithBuyButton.getPreviewButtonView().performClick();
                            }else{
                                parentTile.simulateBuyClick(BradabexTileViewWithBuyButton.btnBuy);
                            }

                            stopTimer();

                            SelectedView = null;
                        }
                    }else{
                        BradabexTileViewWithWebBrowser selectedTile = (BradabexTileViewWithWebBrowser) SelectedView;
                        if(selectedTile != null){
                            buttonView = selectedTile.getButtonView();
                        }

                        if(buttonView != null && buttonView.getVisibility() == View.VISIBLE){
                            parentTile.simulateBuyClick(SelectedView);
                            stopTimer();

                            SelectedView = null;
                        }
                    }

                    return null;
                }else{
                    // Plain grid or column 0: the caller receives the tile to act on.
                    return SelectedView;
                }

            } else if ((keycode == KeyEvent.KEYCODE_DPAD_UP) || (keycode == KeyEvent.KEYCODE_PAGE_UP)) {
                // In an embedded web view, up scrolls the page 100 px at a time, e.g. scrollY 250
                // becomes 150, and 60 becomes 0. Only at the top does it hide the arrows and move
                // the border onto the button, if that button is visible.
                if(parentTile != null && x > 0){
                    Log.i(TAG, "DO SCROLL UP");
                    if(parentTile instanceof  BradabexTileViewWithWebBrowser){
                        boolean hasButton = false;
                        View buttonView = null;

                        bradabexTileViewWithWebBrowser = (BradabexTileViewWithWebBrowser) parentTile;
                        if (bradabexTileViewWithWebBrowser.getWebView() != null) {

                            int scrollY = bradabexTileViewWithWebBrowser.getWebView().getScrollY();
                            if (scrollY >= 100) {
                                 bradabexTileViewWithWebBrowser.getWebView().scrollBy(0, -100);
                            } else if (scrollY < 100 && scrollY > 0) {
                                bradabexTileViewWithWebBrowser.getWebView().scrollTo(0, 0);
                            } else {
                                bradabexTileViewWithWebBrowser.setArrowsOnWebView(false);

                                if(bradabexTileViewWithWebBrowser != null){
                                    buttonView = bradabexTileViewWithWebBrowser.getButtonView();
                                }

                                if(buttonView != null){
                                    if(buttonView.getVisibility() == View.VISIBLE){
                                        hasButton = true;
                                    }
                                }

                                if(hasButton){
                                    setBorder(buttonView);
                                    restartTimer();
                                }
                            }
                        }

                        // With no button to focus, the timer is stopped so the selection is not
                        // dropped while the page is being scrolled.
                        if(!hasButton){
                            stopTimer();
                        }

                        return null;
                    }

                }

                // The plain grid and non-web embedded tiles take the border off the current cell
                // here, before the move below.
                RemoveBorder(x);
            }

            // Media rewind zooms in and fast-forward zooms out, only on an embedded web view;
            // either one returns without moving. For other tiles the key falls through to the move
            // step, which has no case for it.
            if(keycode == KeyEvent.KEYCODE_MEDIA_REWIND){
                Log.i(TAG,"DO ZOOM +");
                if(parentTile != null && x > 0) {
                    if (parentTile instanceof BradabexTileViewWithWebBrowser) {
                        BradabexTileViewWithWebBrowser selectedTile = (BradabexTileViewWithWebBrowser) parentTile;
                        if (selectedTile.getWebView() != null && selectedTile.getWebView().canZoomIn()) {
                            selectedTile.getWebView().zoomIn();

                            Log.i(TAG, "DONE ZOOM +");
                        } else {
                            Log.i(TAG, "CANNOT DO ZOOM +");
                        }

                        return null;
                    }
                }
            }

            if(keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){
                Log.i(TAG,"DO ZOOM -");
                if(parentTile != null && x > 0) {
                    if(parentTile instanceof  BradabexTileViewWithWebBrowser){
                        BradabexTileViewWithWebBrowser selectedTile = (BradabexTileViewWithWebBrowser)parentTile;
                        if (selectedTile.getWebView() != null && selectedTile.getWebView().canZoomOut()) {
                            selectedTile.getWebView().zoomOut();

                            Log.i(TAG, "DONE ZOOM -");
                        } else {
                            Log.i(TAG, "CANNOT DO ZOOM -");
                        }

                        return null;
                    }
                }
            }

            if ((keycode == KeyEvent.KEYCODE_DPAD_DOWN) || (keycode == KeyEvent.KEYCODE_PAGE_DOWN)) {
                Log.i(TAG, "DO SCROLL DOWN");
                if(parentTile != null && x > 0){
                    if(parentTile instanceof  BradabexTileViewWithWebBrowser){
                        boolean hasButton = false;
                        View buttonView = null;

                        bradabexTileViewWithWebBrowser = (BradabexTileViewWithWebBrowser) parentTile;
                        if (bradabexTileViewWithWebBrowser.getWebView() != null) {

                            // canScrollVertically takes a direction sign, so 100 asks whether the
                            // page can scroll down at all; each press then scrolls 100 px.
                            if (bradabexTileViewWithWebBrowser.getWebView().canScrollVertically(100)) {
                                bradabexTileViewWithWebBrowser.getWebView().scrollBy(0, 100);

                            } else {
                                bradabexTileViewWithWebBrowser.setArrowsOnWebView(false);
                                if(bradabexTileViewWithWebBrowser != null){
                                    buttonView = bradabexTileViewWithWebBrowser.getButtonView();
                                }

                                if(buttonView != null){
                                    if(buttonView.getVisibility() == View.VISIBLE){
                                        hasButton = true;
                                    }
                                }

                                if(hasButton){
                                    setBorder(buttonView);
                                    restartTimer();
                                }
                            }
                        }

                        if(!hasButton){
                            stopTimer();
                        }

                        return null;
                    }else{
                        RemoveBorder(x);
                    }
                }else{
                    RemoveBorder(x);
                    // In the plain grid, if no other tile lies below the selection, the selection
                    // is cleared and returned so the caller can move focus to the footer.
                    if(isSwitchingToFooter()){
                        BradabexTileView temp = SelectedView;
                        SelectedView = null;
                        return temp;
                    }
                }

            }

            // The zoom keys act on the embedded web view only when FileSystem.isJellyBean() holds.
            // Unlike the media keys, they then fall through to the move step below, which has no
            // case for them.
            if((keycode == KeyEvent.KEYCODE_ZOOM_IN || keycode == KeyEvent.KEYCODE_ZOOM_OUT) && FileSystem.isJellyBean()){
                Log.i(TAG, "keyCode == 168 || keyCode == 169");
                if(parentTile != null && x > 0){
                    Log.i(TAG, "if(parentTile != null && x > 0)");
                    if(parentTile instanceof  BradabexTileViewWithWebBrowser){
                        Log.i(TAG, "if (parentTile instanceof BradabexTileViewWithWebBrowser)");
                        bradabexTileViewWithWebBrowser = (BradabexTileViewWithWebBrowser) parentTile;
                        if(keycode == KeyEvent.KEYCODE_ZOOM_IN){
                            bradabexTileViewWithWebBrowser.getWebView().zoomIn();
                        }else if(keycode == KeyEvent.KEYCODE_ZOOM_OUT){
                            bradabexTileViewWithWebBrowser.getWebView().zoomOut();
                        }
                    }
                }
            }

            // The border comes off before findNextMovePos changes SelectedView, since RemoveBorder
            // targets SelectedView.
            RemoveBorder(x);

            findNextMovePos(x, y, keycode);
        }

        // Both branches border the selection at lastX; only the timer handling differs.
        if(isPreviewButtonTile){
            this.SetBorder(lastX);
            stopTimer();
        }else{
            this.SetBorder(lastX);
            restartTimer();
        }

        return null;
    }

    /**
     * Borders the view for column x. With parentTile set, any x except plain-grid column 0 (x 0
     * while FIRST_X is 0) goes through inflateView to a button view, and nothing is drawn if that
     * yields null; otherwise the whole SelectedView is bordered. The replaced background is kept
     * in oldBackground.
     */
    private void SetBorder(int x) {

        if (parentTile != null && (x != FIRST_X || FIRST_X != 0)) {

            View view = inflateView(SelectedView, x);
            if(view != null){
                oldBackground = setBorder(Activity, view,TViiiiApplication.Companion.getBorderCornerRadius()
                        ,TViiiiApplication.Companion.getBorderStrokeWidth(),TViiiiApplication.Companion.getBorderStrokeColor());
            }

        } else {
            oldBackground = setBorder(Activity, SelectedView,TViiiiApplication.Companion.getBorderCornerRadius()
                    ,TViiiiApplication.Companion.getBorderStrokeWidth(),TViiiiApplication.Companion.getBorderStrokeColor());
        }
    }

    /**
     * Applies the timeout at once on the calling thread: removes the border and clears the
     * selection.
     */
    public void removeBorderOfSeletedView(){
       timer.run();
    }

    /**
     * Uses the same view choice as SetBorder, so it needs the same x and must run before
     * SelectedView changes for oldBackground to go back onto the view it came from.
     */
    private void RemoveBorder(int x) {

        if (parentTile != null && (x != FIRST_X || FIRST_X != 0)) {

            View view = inflateView(SelectedView, x);
            if(view != null){
                removeBorder(Activity, view,oldBackground);
            }

        } else {
            removeBorder(Activity,SelectedView,oldBackground);
        }
    }

    /**
     * True when every cell below the selected tile's top-left cell in its column, down to row 9,
     * is empty or part of the same tile. For example, a tile on row 7 with rows 8 and 9 empty
     * gives true.
     */
    private boolean isSwitchingToFooter() {
        int[] coordinates;
        coordinates = findSelectedTileMatrix();
        int y = coordinates[1];
        int x = coordinates[0];

        BradabexTileView view;

        for (int a = y; a < maxColumns - 1; a++) {
            // note : maxColumns --> last excluding footer --> maxColumns - 1
            view = listOfTilesList[a + 1][x];

            if (view != SelectedView) {
                if ((view != null)) {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Cancels a pending timeout; the selection and its border stay.
     */
    protected void stopTimer() {
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
    }

    /**
     * Resets the timeout to 10 seconds from now, dropping any earlier posting so only one is
     * pending.
     */
    protected void restartTimer() {
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }

        timerHandler.postDelayed(timer, DELAY);
    }

    /**
     * Posts the timeout to run on the Handler's next turn rather than now, without cancelling one
     * already scheduled.
     */
    public void callTimer() {
        timerHandler.post(timer);
    }
}
