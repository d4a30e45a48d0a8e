/*
 * Contract for a model that supplies its column values and inserts itself into SQLite.
 */
package Utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public interface IDbClass {
    public ContentValues getContentValues();
    public void insert(SQLiteDatabase db);
}
