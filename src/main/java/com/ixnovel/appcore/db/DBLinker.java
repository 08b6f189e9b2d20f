package com.ixnovel.appcore.db;

/**
 * Class to define the database structure and methods
 */
public abstract class DBLinker {
    /**
     * These are read when DBHelper is constructed, so change them before createInstance is called.
     */
    public static String DB_NAME = "WORK_DB";
    /**
     * Raising this value makes onUpgrade wipe and recreate every table on devices that already
     * have the database.
     */
    public static int VERSION = 1;
    public static final String ID = "ID";

    /**
     * Override this method to define the database creation queries
     * You can specify multiple queries, but a query should not exceed the length of a line
     * Note : This method might not be necessary to implement all the time
     * @return  Array of sqlite queries used for database creation
     */
    public String[] getCreateQueries() {
        // The default returns a single empty query, which DBHelper passes on to execSQL.
        return new String[] { "" };
    }

    /**
     * Override this method to define the queries to delete all table data from database
     * @return  Array of sqlite queries used to delete all the table data from database
     * When there is upgrade of database version on user device, all the local user data
     * will be deleted and the database creation queries will get called
     * So make sure not to forget to add a create query in any case.
     */
    public String[] getDeleteQueries() {
        return new String[] { "" };
    }
}
