/*
 * Contract for persistable models: CRUD operations plus a validity check, each returning success.
 */
package com.ixnovel.safarigroup.promo.data.models;

interface Model{
    boolean insert();
    boolean getData();
    boolean update();
    boolean delete();
    boolean isValid();
}
