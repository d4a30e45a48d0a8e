/*
 * Opens the app's SQLite database, named by DB_NAME at version DB_VERSION. It creates every model
 * table on first open and alters the building table on upgrade. Callers either take the shared
 * instance from getInstance or construct their own helper, then call getReadableDatabase or
 * getWritableDatabase. SQLiteOpenHelper runs onCreate or onUpgrade during that first open.
 */
package Utils;

import Classes.Article;
import Classes.ArticleType;
import Classes.Building;
import Classes.BuildingType;
import Classes.City;
import Classes.Contact;
import Classes.FavoritePlan;
import Classes.FilterParams;
import Classes.Image;
import Classes.Plan;
import Classes.PlanPrice;
import Classes.Room;
import Classes.Status;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "bigroupdb";
    private static final int DB_VERSION = 1;
    private static DataBaseHelper helper;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds one shared helper lazily and is synchronized so that two threads calling it first
     * cannot each create one; later calls return the same helper and ignore the context passed.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if(helper == null)
            helper = new DataBaseHelper(context);
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not yet exist; each model class supplies its own
        // CREATE statement, executed here one after another.
        sqLiteDatabase.execSQL(Article.createTable);
        sqLiteDatabase.execSQL(ArticleType.createTable);
        sqLiteDatabase.execSQL(Building.createTable);
        sqLiteDatabase.execSQL(BuildingType.createTable);
        sqLiteDatabase.execSQL(City.createTable);
        sqLiteDatabase.execSQL(Contact.createTable);
        sqLiteDatabase.execSQL(Image.createTable);
        sqLiteDatabase.execSQL(Plan.createTable);
        sqLiteDatabase.execSQL(Room.createTable);
        sqLiteDatabase.execSQL(Status.createTable);
        sqLiteDatabase.execSQL(FavoritePlan.createTable);
        sqLiteDatabase.execSQL(PlanPrice.createTable);
        sqLiteDatabase.execSQL(FilterParams.createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Called only when DB_VERSION exceeds the version stored on the device; it adds
        // date_created to the building table whatever oldVersion and newVersion are.
        sqLiteDatabase.execSQL("ALTER TABLE " + Building.tableName +" ADD COLUMN `date_created` INTEGER");
    }
}
