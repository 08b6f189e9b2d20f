/*
 * Children that are primitives rather than SoapObjects are skipped, a null reply leaves the vector
 * empty, and the promotions keep the reply's order.
 */
package com.ixnovel.safarigroup.promo.data.models;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The promotions of a GetAllPromo reply, one for each child SoapObject.
 */
public class VectorPromotionModel extends Vector<PromotionModel> {

    public VectorPromotionModel(SoapObject soapObject) {
        if (soapObject != null) {
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                Object child = soapObject.getProperty(i);
                if (child instanceof SoapObject)
                    add(new PromotionModel((SoapObject) child));
            }
        }
    }
}
