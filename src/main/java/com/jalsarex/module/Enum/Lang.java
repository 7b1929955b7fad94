/*
 * Keeps the English language code as a per-instance constant, not a static one.
 */
package com.jalsarex.module.Enum;

public class Lang {

    public final String EN = "en";
}
