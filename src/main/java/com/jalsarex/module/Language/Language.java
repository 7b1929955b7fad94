/*
 * Looks up display strings in a map that each subclass builds once in the constructor; translate
 * and text return the mapped value, or the input itself when there is none.
 */
package com.jalsarex.module.Language;

import java.util.TreeMap;

public abstract class Language {
    protected TreeMap<String, String> data;

    public Language() {
        this.data = _data();
    }

    public static Language init() {
        return new En();
    }

    public String translate(String input) {
        // A null input throws NullPointerException, because a TreeMap with natural ordering
        // rejects null keys.
        String output = this.data.get(input);
        if (output != null && !output.isEmpty()) {
            return output;
        }
        return input;
    }

    public String text(String input) {
        return translate(input);
    }

    protected abstract TreeMap<String, String> _data();
}
