/*
 * Holds one article and moves it between JSON, rows of the SQLite article table, and list and
 * search display. The JSON constructors fill the fields. insert then writes them keyed by guid and
 * records the row id. The cursor constructor and the static getters read rows back, resolving the
 * type through ArticleType's table. As a SearchableItem, an article appears as a list row in
 * search results, and compareTo orders articles newest first by parsing their date text.
 */
package Classes;

import Adapters.SearchableAdapter;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Article implements IDbClass, SearchableItem, Comparable<Article> {
    public static String tableName = "article";
    /**
     * The guid column is UNIQUE, while id is assigned by SQLite. insert relies on guid to choose
     * between updating and inserting.
     */
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( " +
            "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "`guid` VARCHAR UNIQUE, " +
            "`date` VARCHAR, " +
            "`art_name` VARCHAR, " +
            "`art_order` INTEGER, " +
            "`type` INTEGER, " +
            "`text` VARCHAR, " +
            "`avatar_preview` VARCHAR, " +
            "`avatar_original` VARCHAR) ";

    public long id;
    public String guid;
    public String date;
    public String name;
    public int order;
    /**
     * Only the type's id is stored in the row. The name comes from article_type when the row is
     * read back.
     */
    public ArticleType type;
    public String text;
    /**
     * Flattened into the avatar_preview and avatar_original columns.
     */
    public Image image;

    /**
     * If any key is missing, parsing stops there: later fields stay null and id stays 0. When that
     * type id is not stored in article_type, type carries only its id, with an empty name.
     */
    public Article(JSONObject jArticle, SQLiteDatabase db) {
        try {
            guid = jArticle.getString("article_id");
            date = jArticle.getString("article_date");
            name = jArticle.getString("article_name");
            order = jArticle.getInt("article_order");
            int typeId = jArticle.getInt("article_type");
            type = ArticleType.getFromDb(typeId, db);
            if (type == null) type = new ArticleType(typeId, "");
            text = jArticle.getString("article_text");
            image = new Image(jArticle.getJSONObject("article_avatar"));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Needs no database, so the type carries only its id with an empty name. A missing key stops
     * parsing, as in the constructor above.
     */
    public Article(JSONObject jArticle) {
        try {
            guid = jArticle.getString("article_id");
            date = jArticle.getString("article_date");
            name = jArticle.getString("article_name");
            order = jArticle.getInt("article_order");
            int typeId = jArticle.getInt("article_type");
            type = new ArticleType(typeId, "");
            text = jArticle.getString("article_text");
            image = new Image(jArticle.getJSONObject("article_avatar"));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The cursor must already point at a row. This constructor does not move it. As above, a type
     * that is not stored carries only its id.
     */
    public Article(Cursor cursor, SQLiteDatabase db) {
        // Columns are looked up by name, so the query must return every column, as the null
        // projection and SELECT * used here do.
        id = cursor.getLong(cursor.getColumnIndex("id"));
        guid = cursor.getString(cursor.getColumnIndex("guid"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        name = cursor.getString(cursor.getColumnIndex("art_name"));
        order = cursor.getInt(cursor.getColumnIndex("art_order"));
        int typeId = cursor.getInt(cursor.getColumnIndex("type"));
        type = ArticleType.getFromDb(typeId, db);
        if (type == null) type = new ArticleType(typeId, "");
        text = cursor.getString(cursor.getColumnIndex("text"));
        image = new Image();
        image.preview = cursor.getString(cursor.getColumnIndex("avatar_preview"));
        image.original = cursor.getString(cursor.getColumnIndex("avatar_original"));
    }

    /**
     * Removes the row with this guid, if any. A database error is printed, not thrown.
     */
    public static void deleteArticle(SQLiteDatabase db, String guid) {
        try {
            db.delete(tableName, "guid=?", new String[]{guid});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns null when no row matches.
     */
    public static Article getFromDb(String guid, SQLiteDatabase db) {
        Article article = null;
        try {
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{guid}, null, null, null);
            if (cursor.moveToFirst()) {
                article = new Article(cursor, db);
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return article;
    }

    /**
     * Looks up by the local row id. Returns null when no row matches or the query fails.
     */
    public static Article getFromDb(long id, SQLiteDatabase db) {
        Article article = null;

        try {
            Cursor cursor = db.query(tableName, null, "id=?", new String[]{"" + id}, null, null, null);
            if (cursor.moveToFirst()) {
                article = new Article(cursor, db);
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return article;
    }

    public static List<Article> getListFromDb(SQLiteDatabase db, int type) {
        List<Article> articleList = null;

        try {
            // A type of 0 selects every article, and any other value adds a filter. For example,
            // type 3 queries with type=3.
            Cursor cursor = db.query(tableName, null, type != 0 ? "type=" + type : null, null, null, null, null);

            if (cursor.getCount() > 0) {
                articleList = new ArrayList<>();
            }

            while (cursor.moveToNext()) {
                articleList.add(new Article(cursor, db));
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Returns null, not an empty list, when no rows match. No ordering is requested.
        return articleList;
    }

    /**
     * Reads every row and keeps those whose name or text contains searchTxt, ignoring case. For
     * example, "Park" matches a name containing "park". Returns null when nothing matches.
     */
    public static List<SearchableItem> search(SQLiteDatabase db, String searchTxt) {
        List<SearchableItem> searchableItems = null;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            while (cursor.moveToNext()) {
                Article article = new Article(cursor, db);
                if (article.name.toLowerCase().contains(searchTxt.toLowerCase()) || article.text.toLowerCase().contains(searchTxt.toLowerCase())) {
                    if (searchableItems == null) {
                        searchableItems = new ArrayList<>();
                    }
                    searchableItems.add(article);
                }
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return searchableItems;
    }

    /**
     * Upserts by guid. An existing row is updated in place and keeps its id; otherwise a new row
     * is inserted. Either way, id ends up holding the row id, or -1 if SQLiteDatabase.insert
     * fails.
     */
    @Override
    public void insert(SQLiteDatabase db) {
        try {
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{guid}, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex("id"));
                db.update(tableName, getContentValues(), "id=?", new String[]{id + ""});
            } else {
                id = db.insert(tableName, null, getContentValues());
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        // id is left out, so an update never changes it and a new row gets its id from SQLite.
        ContentValues cv = new ContentValues();
        cv.put("guid", guid);
        cv.put("date", date);
        cv.put("art_name", name);
        cv.put("art_order", order);
        cv.put("type", type.id);
        cv.put("text", text);
        cv.put("avatar_preview", image.preview);
        cv.put("avatar_original", image.original);

        return cv;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public SearchableAdapter.RowType getType() {
        return SearchableAdapter.RowType.LIST_ITEM;
    }

    @Override
    public String getDescr() {
        // Takes the first ten characters. Under the dd.MM.yyyy HH:mm:ss pattern used in compareTo,
        // that is just the day, month and year.
        return date.substring(0, 10);
    }

    @Override
    public String getPreviewImg() {
        return image.preview;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int compareTo(Article article) {
        // Sorts newest first: a later date returns -1, so it comes before. A date that fails to
        // parse makes the pair compare as equal.
        try {
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date dateThis = format.parse(date);
            Date dateThat = format.parse(article.date);

            if (dateThis.getTime() > dateThat.getTime()) {
                return -1;
            } else if (dateThis.getTime() < dateThat.getTime()) {
                return 1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
