/*
 * Maps rows of the action_log table to objects holding a page name, longitude and latitude as
 * text, and a creation time. Static helpers read the newest row or every row through the shared
 * SQLiteHelper database, and delete one row by id or clear the table. row() converts the cursor's
 * current row by column position.
 */
package com.jalsarex.module.DB.Model;

import android.database.Cursor;

import com.jalsarex.module.DB.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class ActionLog extends Model<ActionLog> {

    public int id;
    public String page;
    public String longitude;
    public String latitude;
    public int created_time;

    @Override public String toString() {
        return "ActionLog{" +
                "id=" + id +
                ", page='" + page + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", created_time=" + created_time +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getCreated_time() {
        return created_time;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    /**
     * Row to Model
     */
    protected static ActionLog row(Cursor cursor) {

        ActionLog model = new ActionLog();
        // Columns are read by index, relying on SELECT * returning them in the CREATE_ACTION_LOG
        // order: id, page, longitude, latitude, created_time. The id is read as text and parsed.
        model.setId(Integer.parseInt(cursor.getString(0)));
        model.setPage(cursor.getString(1));
        model.setLongitude(cursor.getString(2));
        model.setLatitude(cursor.getString(3));
        model.setCreated_time(cursor.getInt(4));

        return model;
    }

    public static ActionLog getLast() {
        // Since id autoincrements, the highest id is the newest row, and LIMIT 1 keeps only that
        // row.
        String selectQuery = "SELECT * FROM " + table() + " ORDER BY id DESC LIMIT 1";

        Cursor cursor = SQLiteHelper.instance().getDB().rawQuery(selectQuery, null);

        // Returns null when the table is empty, closing any cursor that was returned.
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null) cursor.close();
            return null;
        }
        cursor.moveToFirst();

        ActionLog model = row(cursor);

        cursor.close();

        return model;
    }

    public static List<ActionLog> findAll() {
        List<ActionLog> rows = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + table();

        Cursor cursor = SQLiteHelper.instance().getDB().rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                ActionLog row = row(cursor);
                rows.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return rows;
    }

    public boolean delete() {
        // True only if a row with this id was removed; an unsaved object with id 0 matches
        // nothing, because SQLite autoincrement ids start at 1.
        return SQLiteHelper.instance().getDB().delete(table(), "id=" + this.id, null) > 0;
    }

    public static void deleteAll() {
        // A null where clause deletes every row.
        SQLiteHelper.instance().getDB().delete(table(), null, null);
    }

    /**
     * This method is static, so it hides Model.table() rather than overriding it; calling table()
     * on Model still returns null.
     */
    public static String table() {
        return SQLiteHelper.TABLE_ACTION_LOG;
    }
}
