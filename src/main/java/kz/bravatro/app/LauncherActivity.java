/*
 * Shows a launch screen that pulls catalogue changes from a server into the local SQLite database
 * and then hands over to MainActivity. onCreate saves the article id carried by a push
 * notification, resets the filter flag and starts DownloadInitialInfo with the stored last-update
 * time. On first install the background task copies the bundled database asset before it calls the
 * web method. readJson then applies the reply: it inserts lookup rows and content, deletes removed
 * items, and stores the price bounds and new update time in shared preferences. onPostExecute
 * reports offline mode or a message, opens MainActivity and finishes this screen.
 */
package kz.bravatro.app;

import Classes.Article;
import Classes.ArticleType;
import Classes.Building;
import Classes.BuildingType;
import Classes.City;
import Classes.Contact;
import Classes.FlurryActivity;
import Classes.Image;
import Classes.Plan;
import Classes.Room;

import Utils.DataBaseHelper;
import Utils.DeviceInfo;
import Utils.HttpRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists and fromWeb are filled by readJson on the background thread. fromWeb is then read by
 * onPostExecute on the UI thread.
 */
public class LauncherActivity extends FlurryActivity {
    /**
     * Each list stays null unless updates are enabled and the matching JSON array has at least one
     * entry.
     */
    List<ArticleType> articleTypes = null;
    List<BuildingType> buildingTypes = null;
    List<City> cities = null;
    List<Classes.Status> statuses = null;
    /**
     * Holds the current download; the reload click and onDestroy both check its isRunning flag.
     */
    DownloadInitialInfo task;
    /**
     * Becomes true only after readJson completes a full update with enabled equal to 1. In every
     * other case onPostExecute shows the offline-mode toast.
     */
    boolean fromWeb = false;
    View txvReload, txvRibaText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        getActionBar().hide();
        //получаем присланный параметр article из push-нотификации
        String articleGuid;
        // The push payload arrives as a JSON string under the "com.parse.Data" extra. Missing
        // extras, a missing key or bad JSON all land in the catch and leave an empty id.
        try {
            articleGuid = new JSONObject(getIntent().getExtras().getString("com.parse.Data")).getString("article_id");
        } catch (Exception e) {
            articleGuid = "";
            e.printStackTrace();
        }
        txvReload = findViewById(R.id.txvReload);
        txvRibaText = findViewById(R.id.txvRibaText);
        txvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is created because an AsyncTask can only be executed once. It
                // starts only when a previous task exists and has finished.
                if (task!=null && !task.isRunning){
                    task = new DownloadInitialInfo(LauncherActivity.this);
                    task.execute();
                }
            }
        });
        SharedPreferences filterPref = getApplicationContext().getSharedPreferences("filterPref", MODE_PRIVATE);
        SharedPreferences.Editor editorFilterPref = filterPref.edit();
        // "preference_defined" is reset to false on every launch.
        editorFilterPref.putBoolean("preference_defined", false);
        editorFilterPref.commit();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("Data", MODE_PRIVATE);
        // If no sync has been stored yet, this fixed timestamp is sent as last_update, so the
        // server returns everything changed since then.
        String lastUpdateTime = preferences.getString("lastUpdateTime", "13.08.2014 9:10:07");
        SharedPreferences.Editor editor = preferences.edit();
        // The notification's article id is saved under the key "articaleGuid", spelled as it
        // stands. An empty string is written when the launch did not come from a notification.
        editor.putString("articaleGuid", articleGuid);
        editor.commit();
        task = new DownloadInitialInfo(LauncherActivity.this);
        task.execute(lastUpdateTime);
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interrupt set to true stops the background request from outliving the
        // activity.
        if (task!=null && task.isRunning) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.launcher, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the sync off the UI thread; isRunning is true from onPreExecute until onPostExecute. It
     * reads the outer activity's views and fields, so it works only as an inner class of this
     * activity.
     */
    class DownloadInitialInfo extends AsyncTask<String, Void, String> {
        Activity activity;
        public boolean isRunning = false;
        public DownloadInitialInfo(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            // The reload link stays hidden while a download is in progress.
            txvReload.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... par) {
            String deviceName = DeviceInfo.getDeviceName();
            String deviceId = DeviceInfo.getDeviceId(activity);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // par[0] is the last update time, so the server can send only the changes made since
            // then.
            params.add(new BasicNameValuePair("last_update", par[0]));
            // If the databases folder does not exist, the app is treated as freshly installed. The
            // bundled database is then copied before any inserts run.
            File folder = getDatabasePath("bigroupdb").getParentFile();
            if(!folder.exists()) {
                folder.mkdirs();
                copyDataBase();
            }
            // The raw JSON text returned here is parsed and applied by readJson, still on the
            // background thread.
            String response = HttpRequest.WebMethod(deviceName, deviceId, "first", "get_data", params);
            return readJson(response, activity);
        }

        @Override
        protected void onPostExecute(String message) {
            isRunning = false;
            // fromWeb stays false if the reply was unusable, carried no data, or had updates
            // disabled. The app then continues with whatever the local database already holds.
            if (!fromWeb){
                Toast.makeText(activity, getString(R.string.offlineMode), Toast.LENGTH_SHORT).show();
            }
            // message is empty after a full update. Otherwise it holds the server's message or the
            // generic error string.
            if (!message.equals("")) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            txvRibaText.setVisibility(View.GONE);
            // MainActivity opens whether or not the sync succeeded. finish removes this screen so
            // Back does not return to it.
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns "" after a full update, or the meta or data message when nothing is applied. Any
     * exception makes it return the resultError string. In the enabled branch the order is: lookup
     * tables, contact, deletions, new content, then preferences.
     */
    String readJson(String jsonStr, Context context) {
        DataBaseHelper dataBaseHelper = null;
        try {

            String message = "";
            JSONObject jsonObject, dataJson, oMetaData;
            jsonObject = new JSONObject(jsonStr);
            oMetaData = jsonObject.getJSONObject("meta");
            // A "data" field that is empty or holds the literal text "null" means there is no
            // payload; only then is the meta message used.
            if (jsonObject.getString("data").isEmpty() || jsonObject.getString("data").equals("null")) {
                message = oMetaData.getString("message");
            } else {
                dataJson = jsonObject.getJSONObject("data");
                int enabled;
                JSONObject contactJson;
                String last_update;
                JSONArray oArticleTypes, oBuildingTypes, oCities, oStatuses;

                // Each of these getters throws if its key is missing, so the whole reply is then
                // treated as an error.
                enabled = dataJson.getInt("enabled");
                last_update = dataJson.getString("last_update");
                message = dataJson.getString("message");
                String maxprice = dataJson.getString("maxprice");
                oArticleTypes = dataJson.getJSONArray("oarticle_types");
                oBuildingTypes = dataJson.getJSONArray("object_types");
                oCities = dataJson.getJSONArray("object_cities");
                oStatuses = dataJson.getJSONArray("status");
                // If enabled is anything other than 1, nothing is written and the data message is
                // returned to be shown.
                if (enabled == 1) {
                    dataBaseHelper = new DataBaseHelper(context);
                    SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
                    // The list is created only for a non-empty array, so the loop below never runs
                    // against a null list.
                    if (oArticleTypes.length() > 0) {
                        articleTypes = new ArrayList<>();
                    }
                    for (int i = 0; i < oArticleTypes.length(); i++) {
                        ArticleType articleType = new ArticleType(oArticleTypes.getJSONObject(i));
                        articleType.insert(database);
                        articleTypes.add(articleType);
                    }
                    if (oBuildingTypes.length() > 0) {
                        buildingTypes = new ArrayList<>();
                    }
                    for (int i = 0; i < oBuildingTypes.length(); i++) {
                        BuildingType buildingType = new BuildingType(oBuildingTypes.getJSONObject(i));
                        buildingType.insert(database);
                        buildingTypes.add(buildingType);
                    }
                    if (oCities.length() > 0) {
                        cities = new ArrayList<>();
                    }
                    for (int i = 0; i < oCities.length(); i++) {
                        City city = new City(oCities.getJSONObject(i));
                        city.insert(database);
                        cities.add(city);
                    }
                    if (oStatuses.length() > 0) {
                        statuses = new ArrayList<>();
                    }
                    Classes.Status status;
                    for (int i = 0; i < oStatuses.length(); i++) {
                        status = new Classes.Status(oStatuses.getJSONObject(i));
                        status.insert(database);
                        statuses.add(status);
                    }
                    // A single contacts object is required; if it is absent, the update stops here
                    // with the error result.
                    contactJson = dataJson.getJSONObject("contacts");
                    Contact contact = new Contact(contactJson);
                    contact.insert(database);

                    //work with removed items
                    JSONArray removed = dataJson.getJSONArray("removed");
                    // Each entry names a removed_type and a server id, and types not listed below
                    // are skipped. All deletions run before the inserts that follow.
                    for (int i = 0; i < removed.length(); i++) {
                        JSONObject item = removed.getJSONObject(i);
                        String type = item.getString("removed_type");
                        String id = item.getString("removed_id");
                        if (type.equals("image")) {
                            // Images are found by their original server id, then each is deleted
                            // by its local id.
                            List<Image> removedImages = Image.getListFromDbByOriginal(database, id);
                            if (removedImages != null) {
                                for (Image image : removedImages) {
                                    database.delete(Image.tableName, "id=?", new String[]{"" + image.id});
                                }
                            }
                        } else if (type.equals("room")) {
                            Room.deleteRooms(database, id);
                        } else if (type.equals("object")) {
                            Building.deleteBuilding(database, id);
                        } else if (type.equals("plan")) {
                            Plan.deletePlan(database, id);
                        } else if (type.equals("article")) {
                            Article.deleteArticle(database, id);
                        }
                    }

                    JSONObject dbObject = dataJson.getJSONObject("dbase");
                    JSONArray buildings = dbObject.getJSONArray("objects");
                    // The "rooms" array is stored as Plan rows, not as Room rows.
                    JSONArray articles = dbObject.getJSONArray("articles");
                    JSONArray rooms = dbObject.getJSONArray("rooms");
                    for (int i = 0; i < buildings.length(); i++) {
                        JSONObject item = buildings.getJSONObject(i);
                        Building building = new Building(item);
                        building.insert(database);
                    }
                    for (int i = 0; i < articles.length(); i++) {
                        JSONObject item = articles.getJSONObject(i);
                        Article article = new Article(item);
                        article.insert(database);
                    }
                    for (int i = 0; i < rooms.length(); i++) {
                        JSONObject item = rooms.getJSONObject(i);
                        Plan plan = new Plan(item);
                        plan.insert(database);
                    }
                    // The database is closed before the preference writes. An exception thrown
                    // earlier is handled in the catch block instead.
                    database.close();
                    dataBaseHelper.close();
                    // 4040 is the default price ceiling kept when maxprice is empty; copyDataBase
                    // seeds the same value.
                    int iMaxPrice = 4040;

                    int iMinPrice = 0;
                    if (!maxprice.equals("")) {
                        // A comma decimal separator is swapped for a dot before parsing, and the
                        // cast truncates. For example, "12,75" becomes 12.75 and then 12.
                        iMaxPrice = (int) (Double.parseDouble(maxprice.replace(",", ".")));
                    }

                    SharedPreferences filterPref = getApplicationContext().getSharedPreferences("filterPref", MODE_PRIVATE);
                    SharedPreferences.Editor editorFilterPref = filterPref.edit();
                    editorFilterPref.putString("minPrice", iMinPrice + "");
                    editorFilterPref.putString("maxPrice", iMaxPrice + "");
                    editorFilterPref.commit();

                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("Data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The server's last_update is saved only after all writes, so the next launch
                    // asks for changes since this sync.
                    editor.putString("lastUpdateTime", last_update);
                    editor.commit();
                    fromWeb = true;
                    // the server message is only reported when updates are disabled
                    message = "";
                }
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            // Closing the helper also closes the database it opened.
            if (dataBaseHelper != null) dataBaseHelper.close();
        }
        // This line is reached only after the catch block has run.
        return getString(R.string.resultError);
    }


    /**
     * Copies the bundled "bigroupdb" asset byte for byte to the app's database path, then seeds a
     * price range of 0 to 4040 in filterPref. It is called only when the databases folder was
     * missing.
     */
    private void copyDataBase() {

        try {
            //Open your local db as the input stream
            InputStream myInput = getAssets().open("bigroupdb");

            // Path to the db file
            String outFileName = getDatabasePath("bigroupdb").getPath();

            //Open the db file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // The copy runs in 1024-byte chunks. read returns -1 at end of stream, and the loop
            // stops on any count that is not positive.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.close();
            myOutput.flush();
            myInput.close();
            SharedPreferences filterPref = getApplicationContext().getSharedPreferences("filterPref", MODE_PRIVATE);
            SharedPreferences.Editor editorFilterPref = filterPref.edit();
            editorFilterPref.putString("minPrice", "0");
            editorFilterPref.putString("maxPrice", "4040");
            // apply writes in the background, unlike the commit calls used elsewhere in this
            // class.
            editorFilterPref.apply();

        } catch (IOException e) {
            // An I/O failure skips the price defaults, and the sync carries on with whatever
            // database file exists.
            e.printStackTrace();
        }
    }

}
