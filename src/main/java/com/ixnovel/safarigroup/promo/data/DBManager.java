/*
 * Gives the DBLinker base class its database name, schema version and table scripts, and holds the
 * table and column names the models use to build their SQL. The create scripts come from
 * PromotionModel and RelationModel, and the drop scripts list the same two tables in the same
 * order. DBConstants is the one place the column names live, so renaming one changes both the
 * schema and every query built from it.
 */
package com.ixnovel.safarigroup.promo.data;

import com.ixnovel.appcore.db.DBLinker;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.data.models.RelationModel;

public class DBManager extends DBLinker {
    static {
        DB_NAME = "SAFARI_PROMO_DB";
        VERSION = 4;
    }
    @Override
    public String[] getCreateQueries() {
        // Resets the Registered preference whenever the create scripts are requested.
        // SharedPreferencemanager.createSharedPreference must already have run, because its
        // preferences object is null until then.
        SharedPreferencemanager.saveRegistered("FALSE");
        return new String[]{
                PromotionModel.getCreateTableQuery(),
                RelationModel.getCreateTableQuery()
        };
    }

    @Override
    public String[] getDeleteQueries() {
        return new String[]{
                PromotionModel.getDeleteTableQuery(),
                RelationModel.getDeleteTableQuery()
        };
    }
    public interface DBConstants{
        String ID="ID";
        interface PROMOTION{
            String TABLE_NAME="PROMOTION_MASTER";
            String FIELD_VALID_FROM="VALID_FROM";
            String FIELD_VALID_UPTO="VALID_UPTO";
            String FIELD_PROMO_CODE="PROMO_CODE";
            String FIELD_TITLE="TITLE";
            String FIELD_DESC="DESC";
            String FIELD_LINK="LINK";
            String FIELD_REMARKS="REMARKS";
            String FIELD_PARENT_DOC="PARENT_DOC";
            String FIELD_PROMO_TYPE="PROMO_TYPE";
            String FIELD_ACTIVE="ACTIVE";
            String FIELD_OLD_PRICE="OLD_PRICE";
            String FIELD_NEW_PRICE="NEW_PRICE";
            String FIELD_PART_NUM="PART_NUM";
            String FIELD_BARCODE="BARCODE";
            String FIELD_VIEWED="VIEWED";
            String FIELD_DATE="DATE";
        }
        interface RELATION{
            String TABLE_NAME="RELATION_MASTER";
            String FIELD_DOCNO="DOCNO";
            String FIELD_RELATIVE="RELATIVE";
        }
    }
}
