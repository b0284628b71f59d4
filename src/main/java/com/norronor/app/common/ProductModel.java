/*
 * Holds one fixed product code, reachable as a static constant or through an instance getter.
 */
package com.norronor.app.common;

public final class ProductModel {
    public static final ProductModel INSTANCE = new ProductModel();

    public static final String JIANC_J0001 = "JIANC-J0001";

    public final String getJIANC_J0001() {
        return JIANC_J0001;
    }
}
