/*
 * Generic base for parsers that turn an XML string, with optional saved Bundle state, into a T.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;

public abstract class AbstractXMLParser<T> {

    public abstract T parse(String data, Bundle savedState);

    /**
     * Gives an empty list unless a subclass overrides it; only parse must be implemented.
     */
    public List<T> parseList(String data, Bundle savedState) {
        return Collections.emptyList();
    }
}
