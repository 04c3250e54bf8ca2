package com.bradabex.viggoandroidtvlauncher.object;

/**
 * A pair of ints: a tile size or position in grid units, or a size in pixels. Both are 0 until set.
 */
public class Point {
    private int x;
    private int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
