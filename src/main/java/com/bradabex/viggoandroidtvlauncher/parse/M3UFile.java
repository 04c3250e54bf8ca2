package com.bradabex.viggoandroidtvlauncher.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed playlist: its channels in file order.
 */
public class M3UFile {
    private final List<M3UItem> items = new ArrayList<>();

    public List<M3UItem> getItems() {
        return items;
    }
}
