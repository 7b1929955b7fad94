/*
 * Generic base for table models; its static table() returns null, and subclasses declare their
 * own.
 */
package com.jalsarex.module.DB.Model;

public abstract class Model<T> {

    public static String table() {
        return null;
    }
}
