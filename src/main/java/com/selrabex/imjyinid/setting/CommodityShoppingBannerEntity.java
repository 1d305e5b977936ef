package com.selrabex.imjyinid.setting;

import java.net.URL;

/**
 * One picture of a product's banner, as /product/infoImg lists them: {"str": "http://..."}.
 */
public class CommodityShoppingBannerEntity {
    private URL str;

    public URL getStr() {
        return str;
    }
}
