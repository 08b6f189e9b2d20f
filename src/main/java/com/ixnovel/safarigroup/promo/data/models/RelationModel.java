/*
 * Maps one RELATION_MASTER row, an id linking a document number to a relative, between SQLite and
 * a SOAP service. Instances come from the service through the SoapObject constructor, or from the
 * database through the id constructor and the static getAll queries, which read cursor rows with
 * modelFromCursor. insert, update and delete write back through the shared DBHelper instance, each
 * only after isValid passes. As a KvmSerializable the model exposes three string properties, rID,
 * promoCode and rDocno, the same names the SoapObject constructor reads.
 */
package com.ixnovel.safarigroup.promo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.safarigroup.promo.data.DBManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RelationModel implements Model,KvmSerializable {
    private String id;
    private String docNo;
    private String relative;

    public RelationModel(String id, String docNo, String relative) {
        this.id = id;
        this.docNo = docNo;
        this.relative = relative;
    }

    /**
     * Loads docNo and relative from the row with this id. If no such row exists, both stay null
     * and the object reports itself invalid.
     */
    public RelationModel(String id) {
        this.id = id;
        getData();
    }

    /**
     * Reads the row the cursor currently points at, so callers must have moved it onto a valid
     * row. Columns are found by name, not position.
     */
    private static RelationModel modelFromCursor(Cursor res){
        return new RelationModel(
                res.getString(res.getColumnIndex(DBManager.DBConstants.ID)),
                res.getString(res.getColumnIndex(DBManager.DBConstants.RELATION.FIELD_DOCNO)),
                res.getString(res.getColumnIndex(DBManager.DBConstants.RELATION.FIELD_RELATIVE)));
    }

    public static String getCreateTableQuery() {
        // Builds, for example, create table RELATION_MASTER (ID text primary key, DOCNO text,
        // RELATIVE text), so every column is text.
        String query = "create table " + DBManager.DBConstants.RELATION.TABLE_NAME + " (" +
                DBManager.DBConstants.ID + " text primary key, " +
                DBManager.DBConstants.RELATION.FIELD_DOCNO + " text, " +
                DBManager.DBConstants.RELATION.FIELD_RELATIVE + " text)";
        return query;
    }

    public static String getDeleteTableQuery() {
        // IF EXISTS keeps the drop from failing when the table was never created.
        String query = "DROP TABLE IF EXISTS " + DBManager.DBConstants.RELATION.TABLE_NAME;
        return query;
    }

    public static int count(){
        return DBHelper.getInstance().numberOfRows(DBManager.DBConstants.RELATION.TABLE_NAME);
    }

    public static List<RelationModel> getAll(){
        List<RelationModel> relations = new ArrayList<>();
        // The second argument serves as the row condition, as in the filtered overload below; the
        // condition 1 holds for every row, so all relations are returned.
        Cursor res = DBHelper.getInstance().getAll(DBManager.DBConstants.RELATION.TABLE_NAME, "1");
        // On an empty table isAfterLast is true at once and the list comes back empty.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            relations.add(modelFromCursor(res));
            res.moveToNext();
        }
        res.close();
        return relations;
    }

    /**
     * Returns relations whose column equals the value, compared as text. For AB'12 the condition
     * becomes DOCNO='AB''12'. A null value is concatenated as the word null, giving DOCNO='null',
     * which matches only that literal text and not NULL columns.
     */
    public static List<RelationModel> getAll(String field, String value){
        List<RelationModel> relations = new ArrayList<>();
        // single quotes are doubled so the value stays inside the SQL literal
        Cursor res = DBHelper.getInstance().getAll(DBManager.DBConstants.RELATION.TABLE_NAME,
                field+"='"+(value != null ? value.replace("'", "''") : value)+"'");
        res.moveToFirst();
        while (!res.isAfterLast()) {
            relations.add(modelFromCursor(res));
            res.moveToNext();
        }
        res.close();
        return relations;
    }
    /**
     * One document number may yield several rows, one for each relative.
     */
    public static List<RelationModel> getAllRelatives(String docNo){
        return getAll(DBManager.DBConstants.RELATION.FIELD_DOCNO,docNo);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocNo() {
        return docNo;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public String getRelative() {
        return relative;
    }

    public void setRelative(String relative) {
        this.relative = relative;
    }

    @Override
    public String toString() {
        return "RelationModel{" +
                "id='" + id + '\'' +
                ", docNo='" + docNo + '\'' +
                ", relative='" + relative + '\'' +
                '}';
    }

    /**
     * Two models are equal when id, docNo and relative all match, with two nulls counting as
     * equal; hashCode combines the same three fields, so equal models hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RelationModel)) return false;

        RelationModel that = (RelationModel) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (docNo != null ? !docNo.equals(that.docNo) : that.docNo != null) return false;
        return relative != null ? relative.equals(that.relative) : that.relative == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (docNo != null ? docNo.hashCode() : 0);
        result = 31 * result + (relative != null ? relative.hashCode() : 0);
        return result;
    }

    private ContentValues getContentValues(){
        // The keys are the same column names the create query uses, so the map can go straight to
        // insert or update.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBManager.DBConstants.ID, id);
        contentValues.put(DBManager.DBConstants.RELATION.FIELD_DOCNO, docNo);
        contentValues.put(DBManager.DBConstants.RELATION.FIELD_RELATIVE, relative);
        return contentValues;
    }

    public boolean insert() {
        if(isValid())
            return DBHelper.getInstance().insert(DBManager.DBConstants.RELATION.TABLE_NAME, getContentValues());
        else
            return false;
    }

    /**
     * Queries by id and copies only the first matching row. When nothing matches, the fields keep
     * their previous values and false is returned.
     */
    public boolean getData() {
        boolean returnVal = false;
        Cursor res = DBHelper.getInstance().getData(DBManager.DBConstants.RELATION.TABLE_NAME, id);
        res.moveToFirst();
        if(!res.isAfterLast()){
            this.docNo = res.getString(res.getColumnIndex(DBManager.DBConstants.RELATION.FIELD_DOCNO));
            this.relative = res.getString(res.getColumnIndex(DBManager.DBConstants.RELATION.FIELD_RELATIVE));
            returnVal = true;
        }
        res.close();
        return returnVal;
    }

    /**
     * Writes all three fields to the row with this id, and only when every field is non-empty.
     */
    public boolean update() {
        if(isValid())
            return DBHelper.getInstance().update(DBManager.DBConstants.RELATION.TABLE_NAME, id, getContentValues());
        else
            return false;
    }

    /**
     * Deletion also needs docNo and relative to be set, even though only id selects the row, so a
     * model from a failed id lookup cannot delete.
     */
    public boolean delete() {
        if(isValid())
            return DBHelper.getInstance().delete(DBManager.DBConstants.RELATION.TABLE_NAME, id);
        else
            return false;
    }

    public boolean isValid(){
        // A null field, as after the id-only constructor finds no row, is not valid either.
        return id != null && !id.isEmpty() && docNo != null && !docNo.isEmpty() && relative != null && !relative.isEmpty();
    }
    /**
     * Looks for a row with this id using the same quote doubling as getAll, and does not require
     * the model to be valid; a null id is compared as the text null.
     */
    public boolean isExists(){
        Cursor res = DBHelper.getInstance().getAll(DBManager.DBConstants.RELATION.TABLE_NAME,
                DBManager.DBConstants.ID+"='"+(id != null ? id.replace("'", "''") : id)+"'");
        res.moveToFirst();
        boolean exists = !res.isAfterLast();
        res.close();
        return exists;
    }

    public RelationModel(SoapObject soapObject){
        // A null SoapObject leaves all three fields null.
        if(soapObject!=null ){
            Object value;
            if(soapObject.hasProperty("rID")) {
                value = soapObject.getProperty("rID");
                // Only an exact SoapPrimitive, not a subclass, is converted with toString, and a
                // plain String is taken as it is. Any other type, or a missing property, leaves
                // the field null.
                if(value!=null && value.getClass().equals(SoapPrimitive.class))
                {
                    SoapPrimitive sp = (SoapPrimitive)value;
                    this.id=sp.toString();
                }
                else if(value!=null && value instanceof String)
                {
                    this.id = (String)value;
                }
            }
            if(soapObject.hasProperty("promoCode")) {
                // The service's promoCode property fills docNo, the same name getPropertyInfo
                // gives index 1.
                value = soapObject.getProperty("promoCode");
                if(value!=null && value.getClass().equals(SoapPrimitive.class))
                {
                    SoapPrimitive sp = (SoapPrimitive)value;
                    this.docNo=sp.toString();
                }
                else if(value!=null && value instanceof String)
                {
                    this.docNo = (String)value;
                }
            }

            if(soapObject.hasProperty("rDocno")) {
                value = soapObject.getProperty("rDocno");
                if(value!=null && value.getClass().equals(SoapPrimitive.class))
                {
                    SoapPrimitive sp = (SoapPrimitive)value;
                    this.relative=sp.toString();
                }
                else if(value!=null && value instanceof String)
                {
                    this.relative = (String)value;
                }
            }

        }
    }
    /**
     * The indices follow getPropertyInfo: 0 is id, 1 is docNo and 2 is relative; any other index
     * yields null.
     */
    @Override
    public Object getProperty(int i) {
        switch (i){
            case 0:
                return this.id;
            case 1:
                return this.docNo;
            case 2:
                return this.relative;
            default:
                return null;
        }
    }

    /**
     * Must equal the number of indices that getProperty and getPropertyInfo handle, which is 0 to
     * 2.
     */
    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // All three properties are declared as strings; an index outside 0 to 2 leaves
        // propertyInfo unchanged.
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "rID";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "promoCode";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "rDocno";
                break;
        }
    }
    @Override
    public void setProperty(int i, Object o) {

    }
}
