/*
 * Children that are primitives rather than SoapObjects are skipped, a null reply leaves the vector
 * empty, and the relations keep the reply's order.
 */
package com.ixnovel.safarigroup.promo.data.models;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The relations of a Get_Related_Promo reply, one for each child SoapObject.
 */
public class VectorRelationModel extends Vector<RelationModel> {

    public VectorRelationModel(SoapObject soapObject) {
        if (soapObject != null) {
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                Object child = soapObject.getProperty(i);
                if (child instanceof SoapObject)
                    add(new RelationModel((SoapObject) child));
            }
        }
    }
}
