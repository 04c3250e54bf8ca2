/*
 * Pairs a scroll index and a tile id with a Point of coordinates, storing each value exactly as
 * given.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class Location
{
    private int scrollIndex;
    private int tileId;
    /**
     * Stays null until setCoordinates is called, so getCoordinates can return null while the two
     * ints read as 0.
     */
    private Point coordinates;
    
    public int getScrollIndex()
    {
        return scrollIndex;
    }
    
    public void setScrollIndex(int scrollIndex)
    {
        this.scrollIndex = scrollIndex;
    }
    
    public void setCoordinates(Point coordinates)
    {
        this.coordinates = coordinates;
    }
    
    public Point getCoordinates()
    {
        return coordinates;
    }
    
    public void setTileId(int tileId)
    {
        this.tileId = tileId;
    }
    
    public int getTileId()
    {
        return tileId;
    }    
}
