/*
 * Keeps cart, province, city and rating data in one SQLite file. Each public method opens the
 * database through the helper, runs a single query or write, and closes its cursor before
 * returning. Cart rows are found by pid, so add, update and delete all address a product by its
 * id. Provinces and cities are replaced as a whole from one JSON body inside a transaction. They
 * are then read back as name lists or through id and name lookups, which return 0 or "" when
 * nothing matches.
 */
package com.application.pid102697.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.application.pid102697.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Local store: the cart (one row per product id), provinces and cities from getCities, and the
 * ratings given on this device.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "shop.db";
    /**
     * Raising this number makes onUpgrade drop and rebuild every table, so the cart, the city
     * lists and stored ratings are all lost.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pid lets the database refuse a second row for the same product, and number
        // holds that row's quantity.
        db.execSQL("CREATE TABLE cart (pid INTEGER UNIQUE, cid TEXT, color_id TEXT, color TEXT, color_code TEXT,"
                + " custom_id TEXT, value TEXT, custom_name TEXT, name TEXT, type TEXT, price INTEGER,"
                + " price_type TEXT, off INTEGER, for_cod INTEGER, cod_price INTEGER, mojoodi INTEGER,"
                + " weight INTEGER, shipping_free INTEGER, mojoodi_type INTEGER, infinite INTEGER,"
                + " site_id INTEGER, img TEXT, number INTEGER)");
        db.execSQL("CREATE TABLE provinces (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE cities (id INTEGER PRIMARY KEY, province_id INTEGER, name TEXT)");
        // pid is the primary key here so that addRate can overwrite an earlier rating through a
        // conflict rather than adding a row.
        db.execSQL("CREATE TABLE rates (pid INTEGER PRIMARY KEY, rate REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated; every table is dropped before onCreate rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS cart");
        db.execSQL("DROP TABLE IF EXISTS provinces");
        db.execSQL("DROP TABLE IF EXISTS cities");
        db.execSQL("DROP TABLE IF EXISTS rates");
        onCreate(db);
    }

    // ---------------------------------------------------------------- cart

    /**
     * Adds a product with quantity 1. Returns false, changing nothing, when the pid is already in
     * the cart. Argument 7 is the custom option's value (shown in the cart), argument 8 the custom
     * field's caption.
     */
    public boolean addNewRecordToCart(int pid, String cid, String colorId, String color, String colorCode,
                                      String customId, String value, String customName, String name,
                                      String type, int price, String priceType, int off, int forCod,
                                      int codPrice, int mojoodi, int weight, int shippingFree,
                                      int mojoodiType, int infinite, int siteId, String img) {
        SQLiteDatabase db = getWritableDatabase();
        // Checking first lets a duplicate be reported as false before any work; the UNIQUE column
        // would also make insert return -1.
        if (DatabaseUtils.queryNumEntries(db, "cart", "pid=?", new String[]{String.valueOf(pid)}) > 0)
            return false;
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("cid", cid);
        cv.put("color_id", colorId);
        cv.put("color", color);
        cv.put("color_code", colorCode);
        cv.put("custom_id", customId);
        cv.put("value", value);
        cv.put("custom_name", customName);
        cv.put("name", name);
        cv.put("type", type);
        cv.put("price", price);
        cv.put("price_type", priceType);
        cv.put("off", off);
        cv.put("for_cod", forCod);
        cv.put("cod_price", codPrice);
        cv.put("mojoodi", mojoodi);
        cv.put("weight", weight);
        cv.put("shipping_free", shippingFree);
        cv.put("mojoodi_type", mojoodiType);
        cv.put("infinite", infinite);
        cv.put("site_id", siteId);
        cv.put("img", img);
        cv.put("number", 1);
        // insert returns -1 when the row is rejected, which becomes false here.
        return db.insert("cart", null, cv) != -1;
    }

    /** Number of cart rows (products, not units). */
    public int numberOfCartItems() {
        // queryNumEntries gives a long, narrowed to int for callers.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "cart");
    }

    /** Cart rows in the order they were added. */
    public ArrayList<CartItem> getAllData() {
        ArrayList<CartItem> items = new ArrayList<CartItem>();
        // A null column list fetches every column; values are then read by column name, so column
        // order in the CREATE statement does not matter.
        Cursor c = getReadableDatabase().query("cart", null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            CartItem item = new CartItem();
            item.pid = c.getInt(c.getColumnIndex("pid"));
            item.cid = c.getString(c.getColumnIndex("cid"));
            item.color = c.getString(c.getColumnIndex("color"));
            item.colorCode = c.getString(c.getColumnIndex("color_code"));
            item.value = c.getString(c.getColumnIndex("value"));
            item.name = c.getString(c.getColumnIndex("name"));
            item.type = c.getString(c.getColumnIndex("type"));
            item.price = c.getInt(c.getColumnIndex("price"));
            item.off = c.getInt(c.getColumnIndex("off"));
            item.forCod = c.getInt(c.getColumnIndex("for_cod"));
            item.codPrice = c.getInt(c.getColumnIndex("cod_price"));
            item.mojoodi = c.getInt(c.getColumnIndex("mojoodi"));
            item.weight = c.getInt(c.getColumnIndex("weight"));
            item.mojoodiType = c.getInt(c.getColumnIndex("mojoodi_type"));
            item.mojoodiInfinite = c.getInt(c.getColumnIndex("infinite"));
            item.img = c.getString(c.getColumnIndex("img"));
            item.number = c.getInt(c.getColumnIndex("number"));
            items.add(item);
        }
        c.close();
        return items;
    }

    public void deleteItem(int pid) {
        // A pid that is not in the cart matches no row, and nothing changes.
        getWritableDatabase().delete("cart", "pid=?", new String[]{String.valueOf(pid)});
    }

    public void deleteAllItems() {
        getWritableDatabase().delete("cart", null, null);
    }

    public void updateNumberOfItemInCart(int pid, int number) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        // The number is written as given; an unknown pid updates no row, and the in-memory
        // CartItem is not touched.
        getWritableDatabase().update("cart", cv, "pid=?", new String[]{String.valueOf(pid)});
    }

    // ---------------------------------------------------------------- provinces and cities

    /**
     * Replaces provinces and cities with the getCities body:
     * [{"id":1,"name":"..","cities":[{"id":101,"name":".."},..]},..]. Bad JSON keeps the old lists.
     */
    public void addAllCities(String body) {
        SQLiteDatabase db = getWritableDatabase();
        // The deletes and inserts share one transaction. If parsing throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the deletes back as well.
        db.beginTransaction();
        try {
            db.delete("provinces", null, null);
            db.delete("cities", null, null);
            // Parsing comes after the deletes, which is harmless only because a failure rolls them
            // back.
            JSONArray provinces = new JSONArray(body);
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("id", p.getInt("id"));
                cv.put("name", p.getString("name"));
                // insert returns -1 instead of throwing on a duplicate id, so a repeated province
                // id keeps its first row and the loop goes on.
                db.insert("provinces", null, cv);
                JSONArray cities = p.getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    ContentValues cc = new ContentValues();
                    cc.put("id", city.getInt("id"));
                    // A city takes its province id from the enclosing object, not from the city
                    // JSON, and that id is how getCitiesNameByProvinceId finds it.
                    cc.put("province_id", p.getInt("id"));
                    cc.put("name", city.getString("name"));
                    db.insert("cities", null, cc);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            Log.e("DBHelper", "addAllCities: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /** The "select" placeholder at index 0, then the province names in id order. */
    public String[] allProvinces(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        // The placeholder sits at index 0, so the province at spinner position n is the nth by id,
        // and looking up the placeholder's name returns 0.
        list.add(context.getString(R.string.select));
        Cursor c = getReadableDatabase().query("provinces", new String[]{"name"}, null, null, null, null, "id");
        while (c.moveToNext())
            list.add(c.getString(0));
        c.close();
        return list.toArray(new String[list.size()]);
    }

    /** City names of a province in id order; empty for an unknown province. */
    public ArrayList<String> getCitiesNameByProvinceId(int provinceId) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = getReadableDatabase().query("cities", new String[]{"name"}, "province_id=?",
                new String[]{String.valueOf(provinceId)}, null, null, "id");
        while (c.moveToNext())
            list.add(c.getString(0));
        c.close();
        return list;
    }

    /** 0 when the province has no city of that name. */
    public int getCityId(int provinceId, String cityName) {
        // If a province had two cities with the same name, the first row SQLite returns decides
        // the id.
        return queryInt("SELECT id FROM cities WHERE province_id=? AND name=?",
                String.valueOf(provinceId), cityName);
    }

    /** 0 for an unknown name (including the "select" placeholder). */
    public int getProvinceIdByProvinceName(String name) {
        return queryInt("SELECT id FROM provinces WHERE name=?", name);
    }

    public String getCityNameByCityId(int cityId) {
        return queryString("SELECT name FROM cities WHERE id=?", String.valueOf(cityId));
    }

    public String getProvinceNameByProvinceId(int provinceId) {
        return queryString("SELECT name FROM provinces WHERE id=?", String.valueOf(provinceId));
    }

    private int queryInt(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        // An empty result gives 0, so a caller cannot tell a stored id of 0 from a miss.
        int result = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return result;
    }

    private String queryString(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        // An empty result gives "", for example for a city id that getCities never sent.
        String result = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return result;
    }

    // ---------------------------------------------------------------- rates

    /** The rating given on this device, or 100 (above 20) when the product was not rated here. */
    public float getRate(int pid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT rate FROM rates WHERE pid=?",
                new String[]{String.valueOf(pid)});
        // 100 is the value returned when no row exists; it is not stored.
        float result = c.moveToFirst() ? c.getFloat(0) : 100;
        c.close();
        return result;
    }

    public void addRate(int pid, float rating) {
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("rate", rating);
        // With CONFLICT_REPLACE a second rating for the same pid replaces the first, so each
        // product keeps only its latest rating.
        getWritableDatabase().insertWithOnConflict("rates", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- sort labels

    /** Labels sent by index as sort= (0 newest, 1 price, 2 name, 3 most sold). */
    public String[] shopSortOptions(Context context) {
        return context.getResources().getStringArray(R.array.shop_sort_options);
    }

    /** Labels sent by index as sortdir= (0 descending, 1 ascending). */
    public String[] shopSortDir(Context context) {
        return context.getResources().getStringArray(R.array.shop_sort_dir);
    }

    /** One cart row. */
    public static class CartItem {
        private int pid;
        private String cid;
        private String name;
        public String type;
        private int number;
        private int price;
        public int off;
        public int forCod;
        private int codPrice;
        private int weight;
        private String color;
        private String colorCode;
        private String value;
        private String img;
        private int mojoodi;
        private int mojoodiType;
        private int mojoodiInfinite;
        /**
         * This is not a column, so every item built by getAllData starts as false.
         */
        private boolean marked;

        public int getPid() {
            return pid;
        }

        public String getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getNumber() {
            return number;
        }

        /**
         * This changes only the object; updateNumberOfItemInCart is what stores a new quantity.
         */
        public void setNumber(int number) {
            this.number = number;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getOff() {
            return off;
        }

        public void setOff(int off) {
            this.off = off;
        }

        public int getForCod() {
            return forCod;
        }

        public void setCodPrice(int codPrice) {
            this.codPrice = codPrice;
        }

        public int getWeight() {
            return weight;
        }

        public String getColor() {
            return color;
        }

        public String getColorCode() {
            return colorCode;
        }

        public String getValue() {
            return value;
        }

        public String getImg() {
            return img;
        }

        /** Maximum quantity (stock count). */
        public int getMojoodi() {
            return mojoodi;
        }

        public void setMojoodi(int mojoodi) {
            this.mojoodi = mojoodi;
        }

        /** Stock code. */
        public void setMojoodiType(int mojoodiType) {
            this.mojoodiType = mojoodiType;
        }

        public int getMojoodiInfinite() {
            return mojoodiInfinite;
        }

        public void setMojoodiInfinite(int mojoodiInfinite) {
            this.mojoodiInfinite = mojoodiInfinite;
        }

        /** UI flag: the row cannot be sent with the chosen payment method. */
        public boolean isMarked() {
            return marked;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }
    }
}
