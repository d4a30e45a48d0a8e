/*
 * Holds an article category with an id and a name and stores it in the article_type table, where
 * the id taken from the JSON is the primary key. Categories are saved with insert, which replaces
 * any row with the same id. They are read back either singly by id or as a whole list.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArticleType implements IDbClass{
    public static String tableName = "article_type";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( " +
            "`id` INTEGER PRIMARY KEY, " +
            "`name` VARCHAR) ";

    public int id;
    public String name;

    /**
     * Leaves id at 0 and name null.
     */
    public ArticleType()
    {

    }

    public ArticleType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ArticleType(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    /**
     * Parsing stops at the first missing key, so any later field keeps its default.
     */
    public ArticleType(JSONObject jObject) {
        try {
            id = jObject.getInt("atype_id");
            name = jObject.getString("atype_name");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns null when no row has this id. Article constructors then keep a type that carries
     * only its id.
     */
    public static ArticleType getFromDb(int id, SQLiteDatabase db) {
        ArticleType articleType = null;
        try {
            Cursor cursor = db.query(tableName, null, "id = " + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                articleType = new ArticleType(cursor);
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return articleType;
    }

    /**
     * Returns null, not an empty list, when the table has no rows or the query fails.
     */
    public static List<ArticleType> getListFromDb(SQLiteDatabase db) {
        List<ArticleType> articleTypeList = null;
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                articleTypeList = new ArrayList<>();
            }
            while (cursor.moveToNext()) {
                articleTypeList.add(new ArticleType(cursor));
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return articleTypeList;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        try {
            // CONFLICT_REPLACE removes a row with the same id and writes this one, so saving a
            // category again updates its name instead of failing on the key.
            db.insertWithOnConflict(tableName, null, getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The id is written explicitly, so the stored key matches the id that articles refer to.
        cv.put("id", id);
        cv.put("name", name);
        return cv;
    }
}
