/*
 * Shows one product's detail page, with an image carousel and the product's parameters, and passes
 * those parameters on to the purchase confirmation screen. onCreate reads a product id and a type
 * flag from the launching intent. "1" requests the paper parameters and any other value requests
 * the printer parameters; both post the id to the same info endpoint, and a separate request
 * fetches the carousel images. The response callbacks store parsed values in the activity's fields
 * and send an empty message to the handler, which copies them into the views (what 0) or starts
 * the banner with the image list (what 1). The buy button writes the fields to the "Parm"
 * preferences before opening the confirmation activity.
 */
package com.selrabex.imjyinid.u_mall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.OkHttpUtil;
import com.selrabex.imjyinid.setting.CommodityShoppingBannerEntity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品轮播，参数展示详情页
 */


public class CommodityShoppingActivity extends AppCompatActivity implements View.OnClickListener, OnBannerListener {

    /**
     * Carousel view; it is configured once in initView and only receives images later, in handler
     * case 1.
     */
    public Banner mBanners;

    /**
     * Filled by the info response callbacks. The printer path sets only six of these, so width,
     * height, material, tailDirection, tailLength, fitPrinters and tvquantitys stay null for
     * printers and are shown and saved as they stand.
     */
    public String discountPrice, originalPrice, tvquantitys, mark, productName, PaperOrPrinters,
            width, height, material, tailDirection, tailLength, productId, expressFee, fitPrinters;
    /**
     * POST target for both parameter requests; the form body carries productId.
     */
    public String parameterUrl = IMJConfig.HttpServer+"/product/info";
    /**
     * The product id is appended to this URL as it is, so id "12" gives
     * ".../product/infoImg?productId=12".
     */
    public String imgPathUrl =IMJConfig.HttpServer+"/product/infoImg?productId=";
    public ImageView iv_commodity_shopping_finish;
    public MyImageLoader mMyImageLoader;
    public TextView tv_market_value, tv_market_value_money, tv_show_productName;
    public TextView tv_show_discountPrice, tv_show_width, tv_show_height, tv_show_material,
            tv_show_tailDirection, tv_show_tailLength, tv_show_expressFee, tv_show_quantity, tv_show_fitPrinters;
    public Button btn__shopping_mall;
    public LinearLayout ll_show_paper_or_printers;
    /**
     * Not filled in this class; initView passes it to the banner as it stands.
     */
    public ArrayList<String> imageTitle;
    /**
     * Replaced as a whole by okhttpJsonPh and read by handler case 1. Each element reaches
     * MyImageLoader as its path argument.
     */
    public ArrayList<CommodityShoppingBannerEntity> imagePath;
    public String initproductId;//接收的第一个传输过来的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_shopping);


        ll_show_paper_or_printers = findViewById(R.id.ll_show_paper_or_printers);

        Intent intent = getIntent();
        initproductId = intent.getStringExtra("id");
        PaperOrPrinters = intent.getStringExtra("PaperOrPrinters");//纸或打印机传入

        tv_market_value = findViewById(R.id.tv_market_value);//原价
        iv_commodity_shopping_finish = findViewById(R.id.iv_commodity_shopping_finish);
        iv_commodity_shopping_finish.setOnClickListener(this);
        tv_market_value_money = findViewById(R.id.tv_market_value_money);

        // setFlags replaces the paint's existing flags, so the current flags are kept and the strike-through is added.
        tv_market_value.getPaint().setFlags(tv_market_value.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        tv_market_value_money.getPaint().setFlags(tv_market_value_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        tv_show_material = findViewById(R.id.tv_show_material);//材质
        tv_show_tailDirection = findViewById(R.id.tv_show_tailDirection);
        tv_show_discountPrice = findViewById(R.id.tv_show_discountPrice);//价格
        tv_show_expressFee = findViewById(R.id.tv_show_expressFee);//邮费
        tv_show_productName = findViewById(R.id.tv_show_productName);//商品名字
        tv_show_quantity = findViewById(R.id.tv_show_quantity);//商品数量
        tv_show_tailLength = findViewById(R.id.tv_show_tailLength);

        tv_show_fitPrinters = findViewById(R.id.tv_show_fitPrinters);//适配打印机

        tv_show_width = findViewById(R.id.tv_show_width);//宽
        tv_show_height = findViewById(R.id.tv_show_height);//高
        btn__shopping_mall = findViewById(R.id.btn__shopping_mall);
        btn__shopping_mall.setOnClickListener(this);

        mBanners = findViewById(R.id.shopping_banner);

        // The flag chooses both the request and whether the paper-only rows are visible.
        // Parameters and images are requested concurrently, so their responses may arrive in
        // either order, and each message updates only its own part of the screen.
        if (PaperOrPrinters.equals("1")) {//纸的
            getPaper(initproductId);
            ll_show_paper_or_printers.setVisibility(View.VISIBLE);
        } else {//打印机
            getPrinters(initproductId);
            ll_show_paper_or_printers.setVisibility(View.GONE);
        }
        // The image request runs for both product types.
        okhttpJsonPh(imgPathUrl+initproductId);
        // initView runs synchronously inside onCreate, while handler messages wait on the same
        // main looper. This means the banner is always configured before case 1 calls start on it.
        initView();//设置bannertitle
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * handleMessage runs on the UI thread. That lets the background callbacks update views by
     * sending only a message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Copies every parameter field, including ones the printer request never sets.
                case 0:
                    tv_show_width.setText(width);
                    tv_show_height.setText(height);
                    tv_show_material.setText(material);
                    tv_show_tailDirection.setText(tailDirection);
                    tv_show_tailLength.setText(tailLength);
                    tv_show_fitPrinters.setText(fitPrinters);
                    tv_show_quantity.setText(tvquantitys);
                    tv_show_productName.setText(productName);
                    tv_show_expressFee.setText(expressFee);
                    tv_market_value_money.setText(originalPrice);
                    tv_show_discountPrice.setText(discountPrice);
                    break;
                case 1:
                    // Sets the fetched list as the banner's images and starts the display and
                    // autoplay configured in initView.
                    mBanners.setImages(imagePath).start();
                    break;
            }
        }
    };


    /**
     * Builds a new client for each call and sends a GET whose callback runs off the UI thread.
     */
    public void okhttpJsonPh(String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseImg = response.body().string();
                Gson gson = new Gson();
                ArrayList<CommodityShoppingBannerEntity> images;
                try {
                    // The TypeToken keeps the generic element type, so Gson builds
                    // CommodityShoppingBannerEntity objects rather than maps. Malformed JSON ends
                    // the callback here without updating the banner.
                    images = gson.fromJson(responseImg, new TypeToken<ArrayList<CommodityShoppingBannerEntity>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    return;
                }
                // Gson returns null when the body holds no JSON value, for example an empty body
                // or the literal null.
                if (images == null) {
                    return;
                }
                // Assigned before the message is sent, so handler case 1 sees the new list.
                imagePath = images;
                handler.sendEmptyMessage(1);

            }
        });
    }

    /**
     * 返回纸张的参数
     */
    public void getPaper(final String productIds) {
        // Wraps the post in a new thread; the response is handled in the callback passed to
        // OkHttpUtil.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("productId", productIds);
                OkHttpUtil.post(parameterUrl, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responses = response.body().string();
                        try {
                            // getString throws when any key is missing. In that case the fields
                            // already assigned keep their new values, but no message is sent and
                            // the views are not updated.
                            JSONObject jsonObject = new JSONObject(responses);
                            width = jsonObject.getString("width");
                            height = jsonObject.getString("height");
                            fitPrinters = jsonObject.getString("fitPrinters");
                            material = jsonObject.getString("material");
                            tailDirection = jsonObject.getString("tailDirection");
                            originalPrice = jsonObject.getString("originalPrice");
                            tvquantitys = jsonObject.getString("quantity");
                            mark = jsonObject.getString("mark");
                            discountPrice = jsonObject.getString("discountPrice");
                            tailLength = jsonObject.getString("tailLength");
                            productName = jsonObject.getString("productName");
                            productId = jsonObject.getString("productId");
                            expressFee = jsonObject.getString("expressFee");
                            // Sent only after all thirteen fields are assigned.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 返回打印机的参数
     */

    public void getPrinters(final String productIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("productId", productIds);
                OkHttpUtil.post(parameterUrl, map, new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responses = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(responses);
                            // Reads only the six keys shared by both product types; the paper-only
                            // fields are left untouched.
                            originalPrice = jsonObject.getString("originalPrice");
                            mark = jsonObject.getString("mark");
                            discountPrice = jsonObject.getString("discountPrice");
                            productName = jsonObject.getString("productName");
                            productId = jsonObject.getString("productId");
                            expressFee = jsonObject.getString("expressFee");
                            // Triggers the same case 0 as the paper path, so the unset fields go
                            // to their views as they stand.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_commodity_shopping_finish://返回键
                // Uses AppIMJEditor.gotoMain with code 33 instead of finish().
                AppIMJEditor.gotoMain(this,33);
                break;
            case R.id.btn__shopping_mall://立即购买
                // Keys match the field names, except that the JSON key "quantity" is stored under
                // "tvquantitys". PaperOrPrinters is also saved so the next screen can tell the
                // product type.
                SharedPreferences sharedPreferences = getSharedPreferences("Parm", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("width", width);
                edit.putString("height", height);
                edit.putString("fitPrinters", fitPrinters);
                edit.putString("material", material);
                edit.putString("tailDirection", tailDirection);
                edit.putString("originalPrice", originalPrice);
                edit.putString("tvquantitys", tvquantitys);
                edit.putString("mark", mark);
                edit.putString("discountPrice", discountPrice);
                edit.putString("tailLength", tailLength);
                edit.putString("productName", productName);
                edit.putString("productId", productId);
                edit.putString("expressFee", expressFee);
                edit.putString("PaperOrPrinters", PaperOrPrinters);
                // commit writes synchronously, so the values are stored before the confirmation
                // activity starts and reads them.
                edit.commit();
                startActivity(new Intent(this, ConfirmPurchaseActivity.class));
                break;
        }
    }

    /**
     * Configures the banner only; it has no images until the image request completes.
     */
    private void initView() {
        //init image loader  初始化图片加载器
        mMyImageLoader = new MyImageLoader();
        mBanners.setBannerStyle(BannerConfig.NOT_INDICATOR)//BannerConfig.NOT_INDICATOR隐藏
                .setImageLoader(mMyImageLoader)
                .setBannerAnimation(Transformer.ZoomOutSlide)//动画
                .setBannerTitles(imageTitle)//轮播图上文字
                .setDelayTime(3000)//时间间隔
                .isAutoPlay(true)
                .setIndicatorGravity(BannerConfig.CENTER)//指示器居中
                .setOnBannerListener(this);
    }


    /**
     * Banner clicks are registered but do nothing.
     */
    @Override
    public void OnBannerClick(int i) {
    }

    /**
     * Every banner item must be a CommodityShoppingBannerEntity, because the path is cast without
     * a check. Glide loads the URL from getStr using the application context, not the activity.
     */
    public static class MyImageLoader extends ImageLoader {


        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            CommodityShoppingBannerEntity commodityShoppingBannerEntity = (CommodityShoppingBannerEntity) path;
            Glide.with(context.getApplicationContext()).load(commodityShoppingBannerEntity.getStr()).into(imageView);
        }
    }


}
