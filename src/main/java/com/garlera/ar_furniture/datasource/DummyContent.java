/*
 * Keeps the app's catalog of furniture products, product groups, prices, favorites and model
 * bounding boxes in static lists and maps shared across the process, and fills them from JSON.
 * parseData reads data.json from the files directory, clears the previous state, builds products
 * first and then groups, whose product ids are kept only if that product was already loaded, and
 * finally restores favorites against the new catalog. Prices arrive separately through
 * parsePricesData and are needed by the group preview and first-priced lookups. Favorites,
 * collision boxes, the first-run flag and other values are kept in SharedPreferences, and
 * collision boxes are computed from OBJ vertex lines when none are stored.
 */
package com.garlera.ar_furniture.datasource;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.garlera.components.CallbackEvent;
import com.garlera.utility.ImageAsyncLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DummyContent {

    public static class DummyColorItem {
        public  String id;
        public  String color;

        public DummyColorItem(String id, String _color) {
            this.id = id;
            this.color = _color;
        }
    }

    public static class DummyDeliveryOptionItem {
        public  String id;
        public  String type;
        public  Long price;

        public DummyDeliveryOptionItem(String id) {
            this.id = id;
        }

        /**
         * Formats as type, a dash, the price and the suffix руб, so type sofa with price 1200
         * gives "sofa - 1200 руб"; a null type or price prints as the text null.
         */
        public String getDisplayName() {
            return String.format("%s - %d руб", this.type, this.price);
        }
    }

    /**
     * price and quantity are what the cart sums further down multiply; the other fields are
     * display text.
     */
    public static class DummyCartItem {
        public  String  id;
        public  String  name;
        public  String nameText;
        public  String colorString;
        public  String sizeText;
        public  int quantity;
        public  long price;

    }

    /**
     * Wraps one product id as stored in a group's product list; the id is a key into
     * CATALOG_ITEM_MAP and PRICES_ITEMS_MAP.
     */
    public static class ProductIdItem {
        public String id;
        ProductIdItem(String _id) {
            id = _id;
        }
    }

    public static class DummyCatalogItem {
        public String id;
        public String name;
        public String description;
        public String category;
        public List<String> images;
        public List<String> models;
        public String articul;
        public float scale;
        public String gestureType;

        /**
         * The content argument becomes the name and the category is fixed to test; parseProducts
         * overwrites id, name and category afterwards, so only the static seed items keep these
         * values, with images and models left null.
         */
        public DummyCatalogItem(String id, String content) {
            this.id = id;
            this.name = content;
            this.category = "test";
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class DummyGroupItem {
        public String id;
        public String name;
        public String description;
        public String category; //view data
        public String articul; //view data
        public String material; //view data
        /**
         * Starts empty so the static seed groups can append to it; parseGroups assigns a fresh
         * list for each parsed group.
         */
        public List<ProductIdItem> products= new ArrayList<>(); //products Data

        DummyGroupItem() { }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class DummyPriceItem {
        public String id;
        public long price;


        /**
         * Zero when the prices JSON has no old_price for the product, as set by parsePrices.
         */
        public long old_price;

        public DummyPriceItem(String id, long _price, long _old_price) {
            this.id = id;
            this.price = _price;
            this.old_price = _old_price;
        }
    }

     /**
      * Axis-aligned bounding box of one model file, stored under geomPath, the model path relative
      * to the data folder of the files directory.
      */
     public static class DummyCollisionInfo {
        public float maxX;
        public float maxY;
        public float maxZ;

        public float minX;
        public float minY;
        public float minZ;

        public String geomPath;
    }

    public final static String HaveNoUpdates = "HaveNoUpdates";

    /**
     * Kept in step with CATALOG_ITEM_MAP by addCatalogItem; the list keeps JSON order and the map
     * is keyed by product id, so a repeated id leaves two list entries but one map entry.
     */
    public static List<DummyCatalogItem> CATALOG_ITEMS = new ArrayList<DummyCatalogItem>();
    public static Map<String, DummyCatalogItem> CATALOG_ITEM_MAP = new HashMap<String, DummyCatalogItem>();
    /**
     * Holds the same instances as the catalog map, keyed by id; loadFavorites fills it only with
     * ids present in CATALOG_ITEM_MAP.
     */
    public static Map<String, DummyCatalogItem> FAVORITE_ITEM_MAP = new HashMap<String, DummyCatalogItem>();
    private static List<DummyGroupItem> GROUP_ITEMS = new ArrayList<DummyGroupItem>();
    public static Map<String, DummyGroupItem> GROUP_ITEMS_MAP = new HashMap<String, DummyGroupItem>();

    /**
     * Replaced wholesale by parsePrices; a product counts as priced when its id is a key of this
     * map.
     */
    public static List<DummyPriceItem> PRICES_ITEMS = new ArrayList<DummyPriceItem>();
    public static Map<String, DummyPriceItem> PRICES_ITEMS_MAP = new HashMap<String, DummyPriceItem>();

    /**
     * Filled by loadCollisions or prepareCollisions and not touched by clearAllData.
     */
    public static List<DummyCollisionInfo> COLLISION_INFOS = new ArrayList<DummyCollisionInfo>();
    public static Map<String, DummyCollisionInfo> COLLISION_INFOS_MAP = new HashMap<String, DummyCollisionInfo>();

    private static void addCatalogItem(DummyCatalogItem item) {
        CATALOG_ITEMS.add(item);
        CATALOG_ITEM_MAP.put(item.id, item);
    }

    private static void addGroupItem(DummyGroupItem item) {
        GROUP_ITEMS.add(item);
        GROUP_ITEMS_MAP.put(item.id, item);
    }

    static {
        // Add items.
        addCatalogItem(new DummyCatalogItem("1", "CatalogItem 1"));
        addCatalogItem(new DummyCatalogItem("2", "CatalogItem 2"));
        addCatalogItem(new DummyCatalogItem("3", "CatalogItem 3"));
        addCatalogItem(new DummyCatalogItem("4", "CatalogItem 4"));


        // Seed groups 1 and 3 share the category common and group 3 holds two products, so
        // filtering by common returns two groups; these seeds stay until parseData clears
        // everything.
        DummyGroupItem group1 = new DummyGroupItem();
        group1.id = "1";
        group1.name = "group1";
        group1.category = "common";
        group1.products.add(new ProductIdItem("1"));
        addGroupItem(group1);

        DummyGroupItem group2 = new DummyGroupItem();
        group2.id = "2";
        group2.name = "group2";
        group2.category = "over";
        group2.products.add(new ProductIdItem("2"));
        addGroupItem(group2);

        DummyGroupItem group3 = new DummyGroupItem();
        group3.id = "3";
        group3.name = "group3";
        group3.category = "common";
        group3.products.add(new ProductIdItem("3"));
        group3.products.add(new ProductIdItem("4"));
        addGroupItem(group3);
    }

    /**
     * Four separate preference files are used: PREFS_NAME for the first-run flag, FAVORITE_KEY and
     * COLLISIONS_KEY for the JSON blobs, and OVERDATA_KEY for the generic string and long helpers.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String FAVORITE_KEY="MyFavorites";
    public static final String COLLISIONS_KEY="MyCollisions";
    public static final String OVERDATA_KEY = "MyData";
    /**
     * Name of the boolean key; a different key name would make isFirstRun report true again,
     * because the lookup defaults to false.
     */
    static final String CurrentVersionFirstRun = "firstRun_v1";
    /**
     * Null until initUserID runs; getUserId returns it as is.
     */
    static String android_id=null;
    /**
     * Always the first entry of both category lists after parsing, and the value that selects
     * every item or group.
     */
    public static String allCategoryName = "ВСЕ ТОВАРЫ";
    public static final String SuccessValue="Success";
    public static final String ErrorValue="Error";


    public static List<String> CatalogCategories = new ArrayList<String>();

    /**
     * Returns the live list rather than a copy, so callers see it change on the next parse.
     */
    public static List<String> getCatalogCategoriesList() {
        return CatalogCategories;
    }

    public static List<String> GroupCategories = new ArrayList<String>();

    public static List<String> getGroupCategoriesList() {
        return GroupCategories;
    }


    /**
     * Writes the ids of all favorite items as a JSON array under the key favorites. Order follows
     * the HashMap key set, not the order items were added. If building the JSON fails, toSave
     * stays null and null is what gets written.
     */
    public static void saveFavorites(ContextWrapper context) {
        String toSave=null;
        try {
            JSONArray catalogArray = new JSONArray();
            for (int i = 0; i < FAVORITE_ITEM_MAP.size(); i++) {
                DummyContent.DummyCatalogItem item = FAVORITE_ITEM_MAP.get(FAVORITE_ITEM_MAP.keySet().toArray()[i]);

                catalogArray.put(item.id);
            }

            JSONObject rootJsonObject = new JSONObject();
            rootJsonObject.put("favorites", catalogArray);
            toSave = rootJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(FAVORITE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("favorites", toSave);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Serializes every box as an object with the six bounds and geomPath under the key Collision;
     * loadCollisions reads the same field names back.
     */
    public static void saveCollisions(ContextWrapper context) {
        String toSave=null;
        try {
            JSONArray catalogArray = new JSONArray();
            for (int i = 0; i < COLLISION_INFOS_MAP.size(); i++) {
                DummyContent.DummyCollisionInfo item = COLLISION_INFOS_MAP.get(COLLISION_INFOS_MAP.keySet().toArray()[i]);

                JSONObject obj = new JSONObject();
                obj.put("maxX", item.maxX);
                obj.put("minX", item.minX);
                obj.put("maxY", item.maxY);
                obj.put("minY", item.minY);
                obj.put("maxZ", item.maxZ);
                obj.put("minZ", item.minZ);
                obj.put("geomPath", item.geomPath);

                catalogArray.put(obj);
            }

            JSONObject rootJsonObject = new JSONObject();
            rootJsonObject.put("Collision", catalogArray);
            toSave = rootJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(COLLISIONS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Collision", toSave);
        editor.commit();
    }

    /**
     * Appends each stored box to COLLISION_INFOS without clearing it first, while the map keeps
     * one entry per geomPath; nothing is read when no value was ever saved.
     */
    static void loadCollisions(ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(COLLISIONS_KEY, Context.MODE_PRIVATE);
        String stored = settings.getString("Collision", null);

        try {
            if (stored != null) {
                JSONObject rootJsonObject = new JSONObject(stored);
                JSONArray catalogArray = rootJsonObject.getJSONArray("Collision");
                for (int i = 0; i < catalogArray.length(); i++) {
                    JSONObject obj = (JSONObject)catalogArray.get(i);
                    DummyCollisionInfo item = new DummyCollisionInfo();
                    // The JSON holds the bounds as doubles, so they are narrowed back to float.
                    item.maxX = (float)obj.getDouble("maxX");
                    item.minX = (float)obj.getDouble("minX");
                    item.maxY = (float)obj.getDouble("maxY");
                    item.minY = (float)obj.getDouble("minY");
                    item.maxZ = (float)obj.getDouble("maxZ");
                    item.minZ = (float)obj.getDouble("minZ");
                    item.geomPath = obj.getString("geomPath");

                    COLLISION_INFOS.add(item);
                    COLLISION_INFOS_MAP.put(item.geomPath, item);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses stored boxes when any exist; otherwise computes one per model path of every catalog
     * item and saves the result. It needs parseData to have run so each item has a models list.
     * Any exception stops the loop and skips saveCollisions, so a partial set stays in memory
     * only.
     */
    public static void prepareCollisions(ContextWrapper context) {
        try {
            loadCollisions(context);
            // An empty list after loading means either no saved data or saved data with no boxes;
            // both lead to recomputation.
            if (COLLISION_INFOS.isEmpty()) {
                for (int i = 0; i != CATALOG_ITEMS.size(); i++) {
                    DummyContent.DummyCatalogItem catalogItem = CATALOG_ITEMS.get(i);
                    for (int m = 0; m != catalogItem.models.size(); m++) {
                        String modelPath = catalogItem.models.get(m);
                        DummyContent.DummyCollisionInfo collisionItem = createCollisionInfoByPath(modelPath, context);

                        COLLISION_INFOS.add(collisionItem);
                        COLLISION_INFOS_MAP.put(collisionItem.geomPath, collisionItem);
                    }
                }
                saveCollisions(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Computes the bounding box of the vertex ("v") lines of an OBJ model file.
    static DummyCollisionInfo createCollisionInfoByPath(String modelPath, ContextWrapper context) throws IOException {
        // Model paths are relative to the data folder under the files directory, the same base
        // readStringFromResources uses.
        String filePath = context.getFilesDir()+"/data/"+modelPath;

        File file = new File(filePath);
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        // As floats, max bounds start at -2147483648 and min bounds at 2147483647, so the first
        // vertex replaces both. A file with no v lines returns these starting values unchanged,
        // with every min above every max.
        float minValue = Integer.MIN_VALUE;
        float maxValue = Integer.MAX_VALUE;

        float maxX = minValue, maxY = minValue, maxZ = minValue;
        float minX = maxValue, minY = maxValue, minZ = maxValue;
        try {
            while ((line = br.readLine()) != null) {
               // Splits on runs of spaces, so "v  1.0 2.5  -3" gives v, 1.0, 2.5 and -3; tabs are
               // not separators, and a line starting with a space yields an empty first word.
               String[] words = line.split("( +)");
                // Only vertex lines count; vn and vt lines have other first words. A v line with
                // fewer than three numbers, or a number that does not parse, throws out of this
                // method after the reader is closed.
                if (words[0] != null && words[0].equals("v")) {
                    float curX = Float.valueOf(words[1]);
                    float curY = Float.valueOf(words[2]);
                    float curZ = Float.valueOf(words[3]);

                    if (curX > maxX) maxX = curX;
                    if (curY > maxY) maxY = curY;
                    if (curZ > maxZ) maxZ = curZ;

                    if (curX < minX) minX = curX;
                    if (curY < minY) minY = curY;
                    if (curZ < minZ) minZ = curZ;
                }
            }
        } finally {
            br.close();
        }
        DummyCollisionInfo collisionItem = new DummyCollisionInfo();
        collisionItem.maxX = maxX;
        collisionItem.minX = minX;
        collisionItem.maxY = maxY;
        collisionItem.minY = minY;
        collisionItem.maxZ = maxZ;
        collisionItem.minZ = minZ;
        collisionItem.geomPath = modelPath;
        return collisionItem;
    }

    /**
     * The string and long helpers share the OVERDATA_KEY file, so reading a key with the other
     * type's getter fails.
     */
    public static void saveStringToPreferences(String key, String key_value, ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(OVERDATA_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, key_value);
        editor.commit();
    }

    public static String getStringFromPreferences(String key, ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(OVERDATA_KEY, Context.MODE_PRIVATE);
        // Returns null when the key was never saved.
        return settings.getString(key, null);
    }

    public static void saveLongToPreferences(String key, long key_value, ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(OVERDATA_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, key_value);
        editor.commit();
    }

    public static long getLongFromPreferences(String key, ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(OVERDATA_KEY, Context.MODE_PRIVATE);
        // Returns 0 when the key was never saved, which is also what parseData stores when
        // data.json has no created value, so the two cases look the same.
        return settings.getLong(key, 0);
    }

    /**
     * Ids no longer in the catalog are dropped silently, so favorites must be loaded after
     * parseProducts; entries are added to whatever the map already holds.
     */
    static void loadFavorites(ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(FAVORITE_KEY, Context.MODE_PRIVATE);
        String stored = settings.getString("favorites", null);

        try {
            if (stored != null) {
                JSONObject rootJsonObject = new JSONObject(stored);
                JSONArray catalogArray = rootJsonObject.getJSONArray("favorites");
                for (int i = 0; i < catalogArray.length(); i++) {
                    String Id = catalogArray.getString(i);
                    DummyCatalogItem item = CATALOG_ITEM_MAP.get(Id);

                    if(item != null) {
                        FAVORITE_ITEM_MAP.put(item.id, item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void addPriceItem(DummyPriceItem item) {
        PRICES_ITEMS.add(item);
        PRICES_ITEMS_MAP.put(item.id, item);
    }

    /**
     * Reads the device's ANDROID_ID setting through the content resolver and caches it for
     * getUserId.
     */
    public static void initUserID(Context context) {
        android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The \A delimiter matches only at the start of input, so the whole stream is one token; an
     * empty stream gives the empty string.
     */
    public static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    /**
     * Collision data is not cleared here.
     */
    static void clearAllData() {
        CATALOG_ITEMS.clear();
        CATALOG_ITEM_MAP.clear();
        FAVORITE_ITEM_MAP.clear();
        GROUP_ITEMS.clear();
        GROUP_ITEMS_MAP.clear();
        PRICES_ITEMS.clear();
        PRICES_ITEMS_MAP.clear();
        CatalogCategories.clear();
        GroupCategories.clear();
    }


    /**
     * True until setItNotFirstRun has stored the flag, because a missing key reads as false.
     */
    public static boolean isFirstRun(ContextWrapper context) {
                boolean firstRunSet;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        firstRunSet = settings.getBoolean(CurrentVersionFirstRun, false);

        return !firstRunSet;
    }


    public static void setItNotFirstRun(ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CurrentVersionFirstRun, true);

        editor.commit();
    }

    /**
     * Progress is reported at 10, 30, 50, 90 and 100 percent at fixed stages. clearAllData runs
     * only after the text parses as JSON, so a file that fails to parse keeps the previous data.
     * Products must precede groups, because groups keep only ids already in CATALOG_ITEM_MAP, and
     * favorites come last for the same reason.
     */
    public static void parseData(ContextWrapper context, CallbackEvent<Float> percentCallback) {
        String jsonStringSource = readStringFromResources(context, "data.json");
        if (percentCallback != null) {
            percentCallback.onEvent(10f);
        }


        try {
            JSONObject rootJsonObject = new JSONObject(jsonStringSource);
            if (percentCallback != null) {
                percentCallback.onEvent(30f);
            }

            clearAllData();
            parseProducts(rootJsonObject);
            if (percentCallback != null) {
                percentCallback.onEvent(50f);
            }

            parseGroups(rootJsonObject);

            if (percentCallback != null) {
                percentCallback.onEvent(90f);
            }

            loadFavorites(context);
            long lastUpdatedTime = 0;
            // created is optional; when absent or null the stored time is 0.
            if (!rootJsonObject.isNull("created")) {
                lastUpdatedTime = rootJsonObject.getLong("created");
            }
            saveLongToPreferences(stringLastUpdatedName, lastUpdatedTime, context);

            if (percentCallback != null) {
                percentCallback.onEvent(100f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String stringLastUpdatedName = "stringLastUpdated";

    /**
     * Adds a category once, keeping first-seen order; the check is case-sensitive, so Sofa and
     * sofa become two entries.
     */
    static void categoriesUpdate(String value) {
        if (!CatalogCategories.contains(value)) {
            CatalogCategories.add(value);
        }
    }

    static void groupCategoriesUpdate(String value) {
        if (!GroupCategories.contains(value)) {
            GroupCategories.add(value);
        }
    }

    /**
     * The all-items name returns the live CATALOG_ITEMS list itself; any other name builds a new
     * list, comparing upper-cased strings so casing does not matter. Here the all-items check uses
     * exact equality, unlike getGroupsByCategory.
     */
    public static List<DummyContent.DummyCatalogItem> getProductsByCategory(String categoryName) {
        List<DummyContent.DummyCatalogItem> result = null;
        if (categoryName.equals(allCategoryName)) {
            result = CATALOG_ITEMS;
        } else {
            result = new ArrayList<DummyContent.DummyCatalogItem>();

            for (int i = 0; i != CATALOG_ITEMS.size(); i++) {
                if (categoryName.toUpperCase().equals(CATALOG_ITEMS.get(i).category.toUpperCase())) {
                    result.add(CATALOG_ITEMS.get(i));
                }
            }
        }

        return result;
    }

    public static List<DummyContent.DummyGroupItem> getGroupsByCategory(String categoryName) {
        // The name is upper-cased before the all-groups check, so any casing of allCategoryName
        // selects every group, and a new list is returned in both cases.
        categoryName = categoryName.toUpperCase();

        List<DummyContent.DummyGroupItem> result = new ArrayList<DummyContent.DummyGroupItem>();
        DummyContent.DummyGroupItem mayBeAddItem;
        for (int i = 0; i != GROUP_ITEMS.size(); i++) {
            mayBeAddItem = GROUP_ITEMS.get(i);
            if (categoryName.equals(allCategoryName)) {
                result.add(mayBeAddItem);
            } else {
                if (categoryName.equals(mayBeAddItem.category.toUpperCase())) {
                    result.add(mayBeAddItem);
                }
            }
        }
        return result;
    }

    /**
     * Returns the position of the first product in the group that has a price, or -1 when none has
     * one or the list is empty; prices must already be parsed.
     */
    static int indexOfFirstPricedProduct(DummyContent.DummyGroupItem item) {
        int result = -1;
        ProductIdItem idItem;
        for (int i = 0; i < item.products.size(); i++) {

            idItem = item.products.get(i);
            if (DummyContent.PRICES_ITEMS_MAP.containsKey(idItem.id)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Reads text as yyyy-MM-dd HH:mm:ss in UTC and writes only the date part in the device's
     * default time zone, so a late-evening UTC time can land on the next day east of UTC. When
     * parsing fails, the current date is returned instead.
     */
    public static String getconvertdate(String dateString) {

        DateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat output = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(); //creating instance of date
        try {
            date = input.parse(dateString); //try to parse input

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output.format(date);
    }
    /**
     * Rebuilds the catalog category list with the all-items name first. name, category, pictures,
     * models and id are required: a missing one throws and ends the loop, keeping the items
     * already added. description and articul default to null, scale to 1 and gestureType to the
     * empty string.
     */
    static void parseProducts(JSONObject jsonMainObject) {
        
         CatalogCategories.clear();
         CatalogCategories.add(allCategoryName);

        try {
            JSONArray catalogArray = jsonMainObject.getJSONArray("catalog");
            for (int i = 0; i < catalogArray.length(); i++) {
                JSONObject jsonObject = catalogArray.getJSONObject(i);

                // The index id and placeholder name are overwritten from the JSON below.
                DummyCatalogItem newItem = new DummyCatalogItem(String.valueOf(i), "CatalogItem 1");
                newItem.name = jsonObject.getString("name");
                newItem.description = null;
                if (!jsonObject.isNull("description")) {
                    newItem.description = jsonObject.getString("description");
                }
                newItem.category = jsonObject.getString("category");
                newItem.images = CreateStringArrayByJSONArray(jsonObject.getJSONArray("pictures"));
                newItem.models = CreateStringArrayByJSONArray(jsonObject.getJSONArray("models"));
                newItem.id = jsonObject.getString("id");
                newItem.articul = null;
                if (!jsonObject.isNull("articul")) {
                    newItem.articul = jsonObject.getString("articul");
                }
                newItem.scale = 1;
                if (!jsonObject.isNull("scale")) {
                    newItem.scale = (float)jsonObject.getDouble("scale");
                }
                newItem.gestureType = "";
                if(!jsonObject.isNull("gestureType")) {
                    newItem.gestureType = jsonObject.getString("gestureType");
                }

                // only items with images are added
                if(newItem.images.size() > 0) {
                    addCatalogItem(newItem);
                    // Categories are registered only for kept items, so a category whose items all
                    // lack pictures never appears.
                    categoriesUpdate(newItem.category);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


  void getCollisionFor(){

  }

    /**
     * Calls percentCallback without a null check, so it must be non-null. After preparing item i
     * it reports i*100/size, so with 4 items it reports 0, 25, 50 and 75 and never 100. Each item
     * needs at least one image, which parseProducts ensures for parsed items.
     */
    public static void prepareAllImagesForPreview(Context context, CallbackEvent<Float> percentCallback) {
        int size = CATALOG_ITEMS.size();
        for (int i = 0; i != CATALOG_ITEMS.size(); i++) {
            String originalImageName = CATALOG_ITEMS.get(i).images.get(0);


            ImageAsyncLoader.prepareResizedImageForPath(context, originalImageName);
            percentCallback.onEvent(((float)(i*100))/size);
        }
   }

    /**
     * Uses the image of the first priced product in each group, so prices must be loaded first;
     * groups without a priced product, or whose product is missing from the catalog, are skipped
     * with no progress call. The percent uses integer division and is reported only when it
     * changes, and lastPercent starts at 0, so with 3 groups it reports 33 and 66 but never 0 or
     * 100.
     */
    public static void prepareAllImagesForPreviewForGroup(Context context, CallbackEvent<Float> percentCallback) {
        int size = GROUP_ITEMS.size();
        DummyContent.DummyGroupItem groupItem;
        String originalImageName;
        int indexOfFirstPriced;
        int lastPercent = 0;
        for (int i = 0; i != GROUP_ITEMS.size(); i++) {
            groupItem = GROUP_ITEMS.get(i);
            indexOfFirstPriced = indexOfFirstPricedProduct(groupItem);
            if (indexOfFirstPriced != -1) {
                ProductIdItem idItem = groupItem.products.get(indexOfFirstPriced);
                DummyContent.DummyCatalogItem catalogItem = DummyContent.CATALOG_ITEM_MAP.get(idItem.id);
                if (catalogItem != null) {
                    originalImageName = catalogItem.images.get(0);
                    ImageAsyncLoader.prepareResizedImageForPath(context, originalImageName);

                    int curPercent = (i*100)/size;
                    if(curPercent != lastPercent) {
                        lastPercent = curPercent;
                        percentCallback.onEvent((float)curPercent);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the group category list with the all-items name first. name, description, category,
     * material and products are required and a missing one ends the loop, keeping groups already
     * added; articul is optional.
     */
    static void parseGroups(JSONObject jsonMainObject) {
        GroupCategories.clear();
        GroupCategories.add(allCategoryName);

        try {

            JSONArray groupsArray = jsonMainObject.getJSONArray("groups");
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject jsonObject = groupsArray.getJSONObject(i);
                DummyGroupItem newItem = new DummyGroupItem();
                newItem.name = jsonObject.getString("name");
                newItem.description = jsonObject.getString("description");
                newItem.category = jsonObject.getString("category");

                newItem.articul = null;
                if (!jsonObject.isNull("articul")) {
                    newItem.articul = jsonObject.getString("articul");
                }
                newItem.material = jsonObject.getString("material");
                newItem.products = new ArrayList<>();
                // The id is the index in the JSON array, counted before filtering, so if the
                // second group is dropped the kept groups get ids 0 and 2.
                newItem.id = String.format("%d", i);
                JSONArray productsIDArray = jsonObject.getJSONArray("products");
                for (int j = 0; j < productsIDArray.length(); j++) {
                    JSONObject jsonObjectProduct= productsIDArray.getJSONObject(j);
                    String productID = jsonObjectProduct.getString("id");
                    // Product ids not present in the catalog are skipped, which is why
                    // parseProducts has to run first.
                    if (CATALOG_ITEM_MAP.get(productID) != null) {
                        newItem.products.add(new ProductIdItem(productID));
                    }
                }

                // Groups left with no known products are dropped and their category is not
                // registered.
                if(!newItem.products.isEmpty()) {
                    groupCategoriesUpdate(newItem.category);
                    addGroupItem(newItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Json parsing error
        }
    }

    /**
     * An element that getString rejects is reported and skipped, so the result can be shorter than
     * the array.
     */
    private static List<String> CreateStringArrayByJSONArray(JSONArray jsonArray) {
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                result.add(jsonArray.getString(i));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return result;
    }

        /**
         * Reads the file as UTF-8 and joins its lines with single \n characters, so line endings
         * are normalized and a trailing newline is dropped; an empty file gives the empty string.
         * Both streams are closed in the finally block even when reading throws.
         */
        public static String readFileAsString(String fileName) throws IOException {
            FileInputStream fStream = null;
            BufferedReader input = null;
            try {
                fStream = new FileInputStream(fileName);
                input = new BufferedReader(new InputStreamReader(fStream, "UTF-8"));
                StringBuilder sbuilder = new StringBuilder();
                String line;
                line = input.readLine();
                while (line != null) {
                    sbuilder.append(line);
                    line = input.readLine();
                    if(line != null) sbuilder.append("\n");

                }
                return sbuilder.toString();
            } finally {
                if (input != null) input.close();
                if (fStream != null) fStream.close();
            }
    }

    public static String readStringFromResources(ContextWrapper context, String fileName) {
        return readStringFromResources(context, fileName, false);
    }

    /**
     * Reads from the data folder of the app's files directory, or from fileName as a complete path
     * when fullPath is true. Returns null when the file cannot be read.
     */
    public static String readStringFromResources(ContextWrapper context, String fileName, boolean fullPath) {
        String result = null;
        try {
            if (fullPath) {
                result = readFileAsString(fileName);
            } else {
                String filePath = context.getFilesDir() + "/data/" + fileName;
                result = readFileAsString(filePath);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites dataMirror.json in the data folder; FileOutputStream does not create missing
     * folders, so the folder must already exist. Errors are printed and not rethrown.
     */
    void writeStringToFile(String jsonString, ContextWrapper context) {
        String sourceFileName = "dataMirror.json";
        String filePath = context.getFilesDir()+"/data/"+sourceFileName;

        File file = new File(filePath);

        try {
            FileOutputStream fout = new FileOutputStream(file);

            fout.write(jsonString.getBytes(Charset.forName("UTF-8")));
            fout.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String getUserId() {
        return android_id;
    }


    /**
     * If the text is not valid JSON, parsePrices is never reached and the previous prices stay.
     */
    public static void parsePricesData(String pricesJsonString) {

        try {
            JSONObject rootJsonObject = new JSONObject(pricesJsonString);

            parsePrices(rootJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears both price collections first, so a failure partway through the array leaves only the
     * entries read before it. id and price are required; old_price defaults to 0 when absent or
     * null.
     */
    private static void parsePrices(JSONObject rootJsonObject) {
        PRICES_ITEMS.clear();
        PRICES_ITEMS_MAP.clear();

        try {
            JSONArray pricesArray = rootJsonObject.getJSONArray("prices");
            for (int i = 0; i < pricesArray.length(); i++) {
                JSONObject jsonObject = pricesArray.getJSONObject(i);
                String id = jsonObject.getString("id");

                long price = jsonObject.getLong("price");
                long old_price;
                if(!jsonObject.isNull("old_price")) {
                    old_price = jsonObject.getLong("old_price");
                }
                else {
                        old_price = 0L;
                    }
                DummyPriceItem newItem = new DummyPriceItem(id, price, old_price);
                addPriceItem(newItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for an unknown id; ids come from the JSON id field of each catalog entry.
     */
    public static DummyContent.DummyCatalogItem getFirstCatalogItemByID(String id) {
        return DummyContent.CATALOG_ITEM_MAP.get(id);
    }

    /**
     * Sums into an int. The long product is narrowed by the compound assignment, so totals above
     * Integer.MAX_VALUE wrap. GetSumFor below keeps the full long value.
     */
    public static int getTotalSumForCartsItems(List<DummyContent.DummyCartItem> cartItemList) {
        int result = 0;
        for(DummyContent.DummyCartItem item : cartItemList) {
            // For example, quantity 2 at price 1500 adds 3000.
            result += item.quantity * item.price;
        }
        return result;
    }

    /**
     * Same sum as above, kept in a long throughout, so 3 items at price 1000000000 give 3000000000
     * here.
     */
    static long GetSumFor(List<DummyContent.DummyCartItem> products) {
        long result = 0;
        for(DummyContent.DummyCartItem item : products) {
            result += item.price*item.quantity;
        }

        return result;
    }

    /**
     * Requires a group id present in GROUP_ITEMS_MAP. Walks the group's products in order and
     * returns the catalog item of the first one with a price, or null when none is priced.
     */
    public static DummyContent.DummyCatalogItem getFirstWherePriceNotNull(String mGroupItemid) {
        DummyContent.DummyCatalogItem result = null;
        DummyGroupItem group = GROUP_ITEMS_MAP.get(mGroupItemid);
        for (int i = 0; i < group.products.size(); i++) {
            ProductIdItem idItem  = group.products.get(i);
            if(PRICES_ITEMS_MAP.containsKey(idItem.id)) {
                result = CATALOG_ITEM_MAP.get(idItem.id);
                break;
            }
        }

        return result;
    }
}
