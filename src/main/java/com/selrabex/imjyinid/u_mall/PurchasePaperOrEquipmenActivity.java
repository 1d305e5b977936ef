package com.selrabex.imjyinid.u_mall;

import android.net.Uri;
import android.os.Bundle;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

/**
 * The mall's products for a cloud template: with "ids" "1" the paper for the label whose id is
 * "content", with "2" the printers named in "content". A product opens its detail page, as in the
 * mall.
 */
public class PurchasePaperOrEquipmenActivity extends Activity_Mall {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String ids = getIntent().getStringExtra("ids");
        String content = getIntent().getStringExtra("content");
        userUrl = IMJConfig.HttpServer + "/product/list?mark=" + Uri.encode(ids) + "&content=" + Uri.encode(content == null ? "" : content);
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("1".equals(ids) ? R.string.buyingPaper : R.string.buyingPrinters);
    }
}
