/*
 * Supplies an empty translation map, so translate returns every input unchanged; Language.init
 * always builds this one.
 */
package com.jalsarex.module.Language;

import java.util.TreeMap;

public class En extends Language {
    protected TreeMap<String, String> _base() {
        TreeMap<String, String> base = new TreeMap<String, String>();
        return base;
    }

    @Override
    protected TreeMap<String, String> _data() {
        TreeMap<String, String> _data = _base();
        return _data;
    }
}
