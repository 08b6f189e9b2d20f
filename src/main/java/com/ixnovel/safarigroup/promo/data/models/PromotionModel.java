/*
 * Holds one promotion and carries it between the web service and the local PROMOTION table. A
 * reply object comes in through the SoapObject constructor, which reads each property by its name
 * in SOAP_NAMES. getProperty and getPropertyInfo send the same sixteen values back out under the
 * same names and indices. Rows are written by insert, update and delete, which all build their
 * values in getContentValues and do nothing for an empty id. Rows are read back through
 * modelFromCursor, either one at a time by id or as lists by the static queries. The viewed flag
 * lives only in the database: the reply never sets it and getProperty never sends it.
 */
package com.ixnovel.safarigroup.promo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.safarigroup.promo.data.DBManager;
import com.ixnovel.safarigroup.promo.data.DBManager.DBConstants.PROMOTION;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * A promotion, a deal or an item ("S") of PROMOTION_MASTER. The flags are stored as 1 and 0.
 */
public class PromotionModel implements Model, KvmSerializable {
    /**
     * The property names of the service's reply, in the order of getProperty.
     */
    private static final String[] SOAP_NAMES = {"docNo", "promoType", "docDate", "validFrom", "validUpto",
            "title", "promoCode", "oldPrice", "newPrice", "description", "link", "remarks", "parentDoc",
            "partNo", "barcode", "active"};

    /**
     * The row's primary key, exchanged with the service as docNo; getData, isExists, update and
     * delete all look the row up by it.
     */
    private String id;
    private String promoType;
    private String date;
    private String validFrom;
    private String validUpto;
    private String title;
    private String promoCode;
    /**
     * Prices are floats here, real columns in the table and text in SOAP.
     */
    private float oldPrice;
    private float newPrice;
    private String description;
    private String link;
    private String remarks;
    private String parentDoc;
    private String partNum;
    private String barcode;
    private boolean active;
    private boolean viewed;

    public PromotionModel(String id, String promoType, String date, String validFrom, String validUpto,
                          String title, String promoCode, float oldPrice, float newPrice, String description,
                          String link, String remarks, String parentDoc, String partNum, String barcode,
                          boolean active, boolean viewed) {
        this.id = id;
        this.promoType = promoType;
        this.date = date;
        this.validFrom = validFrom;
        this.validUpto = validUpto;
        this.title = title;
        this.promoCode = promoCode;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.description = description;
        this.link = link;
        this.remarks = remarks;
        this.parentDoc = parentDoc;
        this.partNum = partNum;
        this.barcode = barcode;
        this.active = active;
        this.viewed = viewed;
    }

    /**
     * Loads the row at once; if no row has this id, the other fields stay empty.
     */
    public PromotionModel(String id) {
        // Set before getData, which looks the row up by this id.
        this.id = id;
        getData();
    }

    /**
     * Builds the model from one promotion of the service's reply; a property that is absent or
     * not text leaves its field null. A new promotion is not viewed.
     */
    public PromotionModel(SoapObject soapObject) {
        // Arguments follow SOAP_NAMES index by index. Prices go through number, so a missing or
        // unreadable price becomes 0. The active flag goes through Boolean.parseBoolean, which is
        // true only for "true" in any letter case: "TRUE" gives true, while "1" or a missing value
        // gives false.
        this(text(soapObject, SOAP_NAMES[0]), text(soapObject, SOAP_NAMES[1]), text(soapObject, SOAP_NAMES[2]),
                text(soapObject, SOAP_NAMES[3]), text(soapObject, SOAP_NAMES[4]), text(soapObject, SOAP_NAMES[5]),
                text(soapObject, SOAP_NAMES[6]), number(text(soapObject, SOAP_NAMES[7])),
                number(text(soapObject, SOAP_NAMES[8])), text(soapObject, SOAP_NAMES[9]),
                text(soapObject, SOAP_NAMES[10]), text(soapObject, SOAP_NAMES[11]), text(soapObject, SOAP_NAMES[12]),
                text(soapObject, SOAP_NAMES[13]), text(soapObject, SOAP_NAMES[14]),
                Boolean.parseBoolean(text(soapObject, SOAP_NAMES[15])), false);
    }

    private static String text(SoapObject soapObject, String name) {
        if (soapObject == null || !soapObject.hasProperty(name))
            return null;
        Object value = soapObject.getProperty(name);
        // Nested SoapObjects and any other value type also give null, so only plain text values
        // are kept.
        if (value instanceof SoapPrimitive || value instanceof String)
            return value.toString();
        return null;
    }

    private static float number(String value) {
        try {
            // Example: "12.50" gives 12.5, while null, "" and "abc" all give 0, so a bad price
            // never stops the rest of the promotion from loading.
            return value == null || value.isEmpty() ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static PromotionModel modelFromCursor(Cursor res) {
        // Reads the row the cursor points at and finds each column by name, so the column order in
        // getCreateTableQuery does not matter. A flag is true only when its stored value is 1; 0
        // or any other number reads as false. The cursor is neither moved nor closed here.
        return new PromotionModel(
                res.getString(res.getColumnIndex(DBManager.DBConstants.ID)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_PROMO_TYPE)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_DATE)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_VALID_FROM)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_VALID_UPTO)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_TITLE)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_PROMO_CODE)),
                res.getFloat(res.getColumnIndex(PROMOTION.FIELD_OLD_PRICE)),
                res.getFloat(res.getColumnIndex(PROMOTION.FIELD_NEW_PRICE)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_DESC)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_LINK)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_REMARKS)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_PARENT_DOC)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_PART_NUM)),
                res.getString(res.getColumnIndex(PROMOTION.FIELD_BARCODE)),
                res.getInt(res.getColumnIndex(PROMOTION.FIELD_ACTIVE)) == 1,
                res.getInt(res.getColumnIndex(PROMOTION.FIELD_VIEWED)) == 1);
    }

    private static List<PromotionModel> listFromCursor(Cursor res) {
        List<PromotionModel> promotions = new ArrayList<>();
        // Consumes the cursor and closes it, so callers must not use it afterwards. On an empty
        // result moveToFirst leaves the cursor after the last row, and the list comes back empty.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            promotions.add(modelFromCursor(res));
            res.moveToNext();
        }
        res.close();
        return promotions;
    }

    public static String getCreateTableQuery() {
        // Columns match the keys of getContentValues. The id is the primary key, so the table
        // holds at most one row per promotion id.
        return "create table " + PROMOTION.TABLE_NAME + " (" +
                DBManager.DBConstants.ID + " text primary key, " +
                PROMOTION.FIELD_VALID_FROM + " text, " +
                PROMOTION.FIELD_VALID_UPTO + " text, " +
                PROMOTION.FIELD_PROMO_CODE + " text, " +
                PROMOTION.FIELD_TITLE + " text, " +
                PROMOTION.FIELD_DESC + " text, " +
                PROMOTION.FIELD_LINK + " text, " +
                PROMOTION.FIELD_REMARKS + " text, " +
                PROMOTION.FIELD_PARENT_DOC + " text, " +
                PROMOTION.FIELD_PROMO_TYPE + " text, " +
                PROMOTION.FIELD_ACTIVE + " integer, " +
                PROMOTION.FIELD_OLD_PRICE + " real, " +
                PROMOTION.FIELD_NEW_PRICE + " real, " +
                PROMOTION.FIELD_PART_NUM + " text, " +
                PROMOTION.FIELD_BARCODE + " text, " +
                PROMOTION.FIELD_VIEWED + " integer, " +
                PROMOTION.FIELD_DATE + " text)";
    }

    public static String getDeleteTableQuery() {
        // IF EXISTS lets the drop succeed even on a database where the table was never created.
        return "DROP TABLE IF EXISTS " + PROMOTION.TABLE_NAME;
    }

    /**
     * The promotions whose viewed and active flags are the ones given, in the order they were
     * stored.
     */
    public static List<PromotionModel> getAllViewed(boolean viewed, boolean active) {
        // The flags are bound as the strings "1" and "0", and SQLite's integer affinity on those
        // columns lets them match the stored numbers. Example: getAllViewed(false, true) returns
        // the active promotions whose viewed flag is 0.
        return listFromCursor(DBHelper.getInstance().getReadableDatabase().rawQuery(
                "select * from " + PROMOTION.TABLE_NAME + " where " + PROMOTION.FIELD_VIEWED + "=? and "
                        + PROMOTION.FIELD_ACTIVE + "=?",
                new String[]{viewed ? "1" : "0", active ? "1" : "0"}));
    }

    public static int countOfNotViewed() {
        // Counts rows whose viewed flag is 0 whatever their active flag, so inactive promotions
        // are included.
        return DBHelper.getInstance().numberOfRows(PROMOTION.TABLE_NAME, PROMOTION.FIELD_VIEWED + " = 0");
    }

    /**
     * The stored promotions that RELATION_MASTER lists as relatives of this one.
     */
    public List<PromotionModel> getAllRelatives() {
        List<PromotionModel> relatives = new ArrayList<>();
        // Relations are looked up by promoCode, not by id, and each relative value is taken as a
        // promotion id. Each relative costs two lookups, one in the constructor and one in
        // isExists. Relatives with no stored row are left out rather than returned empty.
        for (RelationModel relation : RelationModel.getAllRelatives(promoCode)) {
            PromotionModel relative = new PromotionModel(relation.getRelative());
            if (relative.isExists())
                relatives.add(relative);
        }
        return relatives;
    }

    public String getId() {
        return id;
    }

    public String getPromoType() {
        return promoType;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidUpto() {
        return validUpto;
    }

    public String getTitle() {
        return title;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public float getOldPrice() {
        return oldPrice;
    }

    public float getNewPrice() {
        return newPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Override
    public String toString() {
        return "PromotionModel{" +
                "id='" + id + '\'' +
                ", promoType='" + promoType + '\'' +
                ", title='" + title + '\'' +
                ", active=" + active +
                ", viewed=" + viewed +
                '}';
    }

    private ContentValues getContentValues() {
        // Writes every column, id included, so update rewrites the whole row from this object's
        // fields. Booleans become 1 and 0 to match how modelFromCursor reads them.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBManager.DBConstants.ID, id);
        contentValues.put(PROMOTION.FIELD_PROMO_TYPE, promoType);
        contentValues.put(PROMOTION.FIELD_DATE, date);
        contentValues.put(PROMOTION.FIELD_VALID_FROM, validFrom);
        contentValues.put(PROMOTION.FIELD_VALID_UPTO, validUpto);
        contentValues.put(PROMOTION.FIELD_TITLE, title);
        contentValues.put(PROMOTION.FIELD_PROMO_CODE, promoCode);
        contentValues.put(PROMOTION.FIELD_OLD_PRICE, oldPrice);
        contentValues.put(PROMOTION.FIELD_NEW_PRICE, newPrice);
        contentValues.put(PROMOTION.FIELD_DESC, description);
        contentValues.put(PROMOTION.FIELD_LINK, link);
        contentValues.put(PROMOTION.FIELD_REMARKS, remarks);
        contentValues.put(PROMOTION.FIELD_PARENT_DOC, parentDoc);
        contentValues.put(PROMOTION.FIELD_PART_NUM, partNum);
        contentValues.put(PROMOTION.FIELD_BARCODE, barcode);
        contentValues.put(PROMOTION.FIELD_ACTIVE, active ? 1 : 0);
        contentValues.put(PROMOTION.FIELD_VIEWED, viewed ? 1 : 0);
        return contentValues;
    }

    /**
     * Returns false without touching the database when the id is empty.
     */
    public boolean insert() {
        if (isValid())
            return DBHelper.getInstance().insert(PROMOTION.TABLE_NAME, getContentValues());
        else
            return false;
    }

    public boolean getData() {
        // Copies every column except id from the row with this id into this object and returns
        // true. With no such row the fields keep their current values and the method returns
        // false. The cursor is closed in both cases.
        boolean returnVal = false;
        Cursor res = DBHelper.getInstance().getData(PROMOTION.TABLE_NAME, id);
        res.moveToFirst();
        if (!res.isAfterLast()) {
            // Reuses modelFromCursor so column reading lives in one place, then copies the fields
            // over.
            PromotionModel row = modelFromCursor(res);
            promoType = row.promoType;
            date = row.date;
            validFrom = row.validFrom;
            validUpto = row.validUpto;
            title = row.title;
            promoCode = row.promoCode;
            oldPrice = row.oldPrice;
            newPrice = row.newPrice;
            description = row.description;
            link = row.link;
            remarks = row.remarks;
            parentDoc = row.parentDoc;
            partNum = row.partNum;
            barcode = row.barcode;
            active = row.active;
            viewed = row.viewed;
            returnVal = true;
        }
        res.close();
        return returnVal;
    }

    public boolean update() {
        // As with insert, a null or empty id returns false before the database is touched;
        // otherwise the helper's result is returned.
        if (isValid())
            return DBHelper.getInstance().update(PROMOTION.TABLE_NAME, id, getContentValues());
        else
            return false;
    }

    public boolean delete() {
        if (isValid())
            return DBHelper.getInstance().delete(PROMOTION.TABLE_NAME, id);
        else
            return false;
    }

    public boolean isValid() {
        // Only the id is checked; every other field may be null.
        return id != null && !id.isEmpty();
    }

    /**
     * True when a row has this id.
     */
    public boolean isExists() {
        Cursor res = DBHelper.getInstance().getData(PROMOTION.TABLE_NAME, id);
        // Any matching row counts; its contents are not read.
        boolean exists = res.getCount() > 0;
        res.close();
        return exists;
    }

    @Override
    public Object getProperty(int i) {
        // Indices follow SOAP_NAMES. Prices go out as Float.toString text, so 12.5 becomes "12.5",
        // and active goes out as "true" or "false"; the SOAP constructor reads these back with
        // number and Boolean.parseBoolean. Any other index, including where viewed would sit,
        // gives null.
        switch (i) {
            case 0:
                return id;
            case 1:
                return promoType;
            case 2:
                return date;
            case 3:
                return validFrom;
            case 4:
                return validUpto;
            case 5:
                return title;
            case 6:
                return promoCode;
            case 7:
                return Float.toString(oldPrice);
            case 8:
                return Float.toString(newPrice);
            case 9:
                return description;
            case 10:
                return link;
            case 11:
                return remarks;
            case 12:
                return parentDoc;
            case 13:
                return partNum;
            case 14:
                return barcode;
            case 15:
                return Boolean.toString(active);
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Sixteen, one per SOAP_NAMES entry, so viewed is not among them.
        return SOAP_NAMES.length;
    }

    /**
     * The names sent out match the names read in by the SOAP constructor.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // Every property is declared as a string, matching the text getProperty returns. An index
        // out of range leaves propertyInfo untouched.
        if (i >= 0 && i < SOAP_NAMES.length) {
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = SOAP_NAMES[i];
        }
    }

    @Override
    public void setProperty(int i, Object o) {

    }
}
