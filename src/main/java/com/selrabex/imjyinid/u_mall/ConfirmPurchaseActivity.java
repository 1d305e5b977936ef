/*
 * Builds a checkout screen for one product and places its order. Product fields come from the
 * "Parm" preferences file, and the shipping address comes from intent extras or the "adress"
 * preferences file. The plus and minus buttons change number_confirm and keep tv_total_price at
 * quantity times the discount price. getImage posts the product id to /product/buyPage and hands
 * the base64 image to the main-thread Handler. submitsOrders posts the quantity, total and address
 * read back from the views to /createOrder, then opens OrderDetailsActivity with the returned
 * orderId.
 */
package com.selrabex.imjyinid.u_mall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.OkHttpUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView iv_confirm_purchase_finish;//关闭按钮
    public EditText et_number_of_confirm;//数量设置
    public LinearLayout ll_minus_sign_confirm,ll_plus_confirm;//数量加减号
    public ImageView iv_show_confirm_img;//展示图片
    public TextView tv_show_label_name,tv_unit_price_display;//商品标签内容：平膜纸透明 ，商品单价
    public LinearLayout ll_confirm_getAddress;
    public TextView tv_new_get_address,tv_confirm_address_name,tv_confirm_address_phone,tv_confirm_address_detailed;//收货信息
    public LinearLayout ll_place_order,ll_add_new_address;//提交订单，添加收货地址
    public TextView tv_total_price;//合计价格
    public String userId;//用户id
    public SharedPreferences getPretermitAdress;//获取需要传递的值
    public String PaperOrPrinters;//判断是膜纸还是标签打印机
    public String showImage,getSubmitsOrdersValue;//展示要购买的产品图片，提交订单后订单id返回值
    /**
     * Starts at 1 to match the initial total; the minus branch only decrements while it is above
     * 1, so it never drops below 1.
     */
    public int number_confirm = 1;//购买数量
    /**
     * Each value is a string read from "Parm" and defaults to "" when its key is absent;
     * receive_discountPrice is parsed with Double.parseDouble for every price calculation, so an
     * empty or non-numeric value throws NumberFormatException there.
     */
    public String receive_width,receive_height,receive_fitPrinters,receive_material,receive_tailDirection,receive_mark,receive_productName,receive_productId,receive_expressFee,receive_discountPrice,receive_originalPrice,receive_tailLength,receive_tvquantitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_purchase);
        iv_confirm_purchase_finish = (ImageView)findViewById(R.id.iv_confirm_purchase_finish);//关闭按钮
        iv_confirm_purchase_finish.setOnClickListener(this);
        iv_show_confirm_img = (ImageView)findViewById(R.id.iv_show_confirm_img);//展示图片
        ll_confirm_getAddress = (LinearLayout)findViewById(R.id.ll_confirm_getAddress);//收货地址信息
        tv_show_label_name = (TextView)findViewById(R.id.tv_show_label_name);//商品标签内容：平膜纸透明
        tv_new_get_address = (TextView)findViewById(R.id.tv_new_get_address);//新增收货地址
        tv_confirm_address_name = (TextView)findViewById(R.id.tv_confirm_address_name);//收货人姓名
        tv_confirm_address_phone = (TextView)findViewById(R.id.tv_confirm_address_phone);//收货人电话
        tv_confirm_address_detailed = (TextView)findViewById(R.id.tv_confirm_address_detailed);//收货地址具体内容
        ll_place_order = (LinearLayout)findViewById(R.id.ll_place_order);//提交订单
        ll_place_order.setOnClickListener(this);
        ll_add_new_address = (LinearLayout)findViewById(R.id.ll_add_new_address);//添加收货地址
        ll_add_new_address.setOnClickListener(this);
        ll_minus_sign_confirm = (LinearLayout)findViewById(R.id.ll_minus_sign_confirm);//数量减
        ll_minus_sign_confirm.setOnClickListener(this);
        ll_plus_confirm = (LinearLayout)findViewById(R.id.ll_plus_confirm);//数量加
        ll_plus_confirm.setOnClickListener(this);
        tv_unit_price_display  = (TextView)findViewById(R.id.tv_unit_price_display);//商品单价
        tv_total_price = (TextView)findViewById(R.id.tv_total_price);//合计总价
        et_number_of_confirm = (EditText)findViewById(R.id.et_number_of_confirm);//数量
        et_number_of_confirm.setText(String.valueOf(number_confirm));//默认为1
        et_number_of_confirm.setCursorVisible(false);//光标隐藏
        // TYPE_NULL keeps the soft keyboard closed, so the quantity only changes through the plus
        // and minus buttons, which rewrite this text.
        et_number_of_confirm.setInputType(InputType.TYPE_NULL);//只读EditText，可禁止弹出软件盘并隐藏光标

        // An empty userId is treated as logged out by onClick and getAddressIntent, so this must
        // be assigned before getAddressIntent runs.
        userId= AppIMJEditor.getInst().getEncryptUserId();
        getPretermitAdress = getSharedPreferences("Parm", Context.MODE_PRIVATE);
        receive_width = getPretermitAdress.getString("width","");
        receive_height = getPretermitAdress.getString("height","");
        receive_fitPrinters  = getPretermitAdress.getString("fitPrinters","");
        receive_material = getPretermitAdress.getString("material","");
        receive_tailDirection = getPretermitAdress.getString("tailDirection","");
        receive_originalPrice = getPretermitAdress.getString("originalPrice","");
        receive_tvquantitys = getPretermitAdress.getString("tvquantitys","");
        receive_mark = getPretermitAdress.getString("mark","");
        receive_discountPrice = getPretermitAdress.getString("discountPrice","");
        receive_tailLength = getPretermitAdress.getString("tailLength","");
        receive_productName = getPretermitAdress.getString("productName","");
        receive_productId = getPretermitAdress.getString("productId","");
        receive_expressFee =  getPretermitAdress.getString("expressFee","");
        PaperOrPrinters =  getPretermitAdress.getString("PaperOrPrinters","");
        tv_unit_price_display.setText(receive_discountPrice);
        tv_show_label_name.setText(receive_productName);
        // The total starts equal to the unit price because the quantity starts at 1.
        tv_total_price.setText(receive_discountPrice);
        // Returns false so the EditText still receives the touch after the total is recalculated.
        et_number_of_confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        et_number_of_confirm.setCursorVisible(true);// 再次点击显示光标
                        // Rebuilds the total from the quantity instead of the displayed text, e.g.
                        // quantity 3 at price 2.5 shows 7.5.
                        tv_total_price.setText(String.valueOf(mul(number_confirm,Double.parseDouble(receive_discountPrice))));//合计总价
                        break;
                }
                return false;
            }
        });
        // Reads userId, so it has to stay after its assignment above.
        getAddressIntent();//收货地址
        // Runs asynchronously; the image appears later, when the Handler receives message 0.
        getImage(receive_productId);//展示要购买的产品图片
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_confirm_purchase_finish://关闭按钮
                finish();
                break;
            case R.id.ll_add_new_address://添加收货地址
                if(userId.equals("")){
                    Toast.makeText(ConfirmPurchaseActivity.this,"请登录",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(ConfirmPurchaseActivity.this,AddressManagementActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_minus_sign_confirm://数量减
                if(number_confirm>1){
                    number_confirm--;
                    et_number_of_confirm.setText(String.valueOf(number_confirm));
                    // Subtracts one unit price from the total currently shown rather than
                    // multiplying again, e.g. 7.5 minus 2.5 gives 5.0, so it relies on
                    // tv_total_price holding a number.
                    tv_total_price.setText(String.valueOf(sub(Double.parseDouble(tv_total_price.getText().toString()),Double.parseDouble(receive_discountPrice))));//合计总价
                }
                break;
            case R.id.ll_plus_confirm://数量加
                number_confirm++;
                et_number_of_confirm.setText(String.valueOf(number_confirm));
                // The total is recomputed from scratch on every increment.
                tv_total_price.setText(String.valueOf(mul(number_confirm,Double.parseDouble(receive_discountPrice))));//合计总价
                break;
            case R.id.ll_place_order:
                if(userId.equals("")){
                    Toast.makeText(ConfirmPurchaseActivity.this,"请登录",Toast.LENGTH_SHORT).show();
                }else{
                    // An empty receiver name means no address was filled in, because
                    // getAddressIntent only sets the name when it shows an address.
                    if(tv_confirm_address_name.getText().toString().equals("")){
                        Toast.makeText(ConfirmPurchaseActivity.this,"请选择收货地址",Toast.LENGTH_SHORT).show();
                    }else{
                        // Quantity and total are sent as the text shown on screen, e.g. "3" and
                        // "7.5", not as the numeric fields.
                        submitsOrders(userId,receive_mark,receive_productId,et_number_of_confirm.getText().toString(),tv_total_price.getText().toString(),tv_confirm_address_name.getText().toString(),tv_confirm_address_phone.getText().toString(),tv_confirm_address_detailed.getText().toString(),receive_expressFee);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * 用BigDecimal计算乘法
     */
    public static double mul(double v1, double v2) {
        // Each double is converted to a BigDecimal holding its exact binary value, multiplied
        // exactly, and rounded once when converted back to double.
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 用BigDecimal计算减法
     */
    public static double sub(double v1, double v2) {
        // Works like mul: an exact subtraction of the two binary values, rounded once on the
        // return to double.
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        return b1.subtract(b2).doubleValue();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage can update the ImageView; getImage sends 0, the only value
     * handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                iv_show_confirm_img.setImageBitmap(IMJBitmap.base64ToBitmap(showImage));
            }
        }
    };
    //获取intet数据
    public void getAddressIntent(){
        Intent intent = this.getIntent();   //得到该Activity的Inten
        // The presence of this extra, whatever its value, selects the source: the address extras
        // when present, or the saved "adress" preferences when absent.
        String  isPretermit = intent.getStringExtra("isPretermit");
        if(isPretermit==null){
            // Reassigns the shared field, so from here it points at "adress" rather than "Parm".
            getPretermitAdress = getSharedPreferences("adress", Context.MODE_PRIVATE);
            String receiverName = getPretermitAdress.getString("receiverName","");
            String phone = getPretermitAdress.getString("phone","");
            String address = getPretermitAdress.getString("address","");
            String addressExpand = getPretermitAdress.getString("addressExpand","");
            // When logged out, the add-address prompt is shown even if a saved address exists.
            if(userId.equals("")){//未登录
                tv_new_get_address.setVisibility(View.VISIBLE);
                ll_confirm_getAddress.setVisibility(View.GONE);
            }else{//已登录
                if(receiverName.equals("")){//地址为空
                    tv_new_get_address.setVisibility(View.VISIBLE);
                    ll_confirm_getAddress.setVisibility(View.GONE);
                }else{//地址有内容
                    tv_new_get_address.setVisibility(View.GONE);
                    ll_confirm_getAddress.setVisibility(View.VISIBLE);
                    tv_confirm_address_name.setText(receiverName);
                    tv_confirm_address_phone.setText(phone);
                    // The address and its extension are joined with no separator.
                    tv_confirm_address_detailed.setText(address+addressExpand);
                }
            }
        }else{
            tv_new_get_address.setVisibility(View.GONE);
            ll_confirm_getAddress.setVisibility(View.VISIBLE);
            tv_confirm_address_name.setText(intent.getStringExtra("receiverName"));
            tv_confirm_address_phone.setText(intent.getStringExtra("phone"));
            // If either extra is missing, string concatenation shows it as the text "null".
            tv_confirm_address_detailed.setText(intent.getStringExtra("address")+intent.getStringExtra("addressExpand"));

        }
    }
    /***
     * 提交订单，成功后跳转到订单详情页
     */
    public void submitsOrders(final String userId, final String mark, final String productId, final String number, final String money, final String receiverName, final String phone, final String address, final String expressFee){
        // The work thread only builds the form fields and starts the POST; the result is handled
        // in the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("userId",userId);
                map.put("mark",mark);
                map.put("productId",productId);
                map.put("number",number);
                map.put("money",money);
                map.put("receiverName",receiverName);
                map.put("phone",phone);
                map.put("address",address);
                map.put("expressFee",expressFee);
                OkHttpUtil.post(IMJConfig.HttpServer+"/createOrder", map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string once, then parsed as JSON.
                        String result = response.body().string();
                        JSONObject jsObject = null;
                        try {
                            jsObject = new JSONObject(result);
                            // This is a field, so it is only overwritten when "orderId" parses; on
                            // a JSONException it keeps its earlier value.
                            getSubmitsOrdersValue = jsObject.getString("orderId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Java null covers a value never set, and the string "null" covers a JSON
                        // null, which getString returns as that text.
                        if(getSubmitsOrdersValue == null || getSubmitsOrdersValue.equals("null")){
                            // Looper.prepare lets the Toast be made on this non-UI thread;
                            // Looper.loop then keeps this thread processing its messages.
                            Looper.prepare();
                            Toast.makeText(ConfirmPurchaseActivity.this,"请重试",Toast.LENGTH_SHORT).show();
                            Looper.loop();
                        }else{
                            Looper.prepare();
                            Intent intent = new Intent(ConfirmPurchaseActivity.this, OrderDetailsActivity.class);
                            // "1" sends paper "1"; any other value, including an empty one, sends
                            // paper "2"; both branches pass the same orderId and userId.
                            if(PaperOrPrinters.equals("1")){//1默认膜纸订单
                                intent.putExtra("orderId",getSubmitsOrdersValue);
                                intent.putExtra("userId",userId);
                                intent.putExtra("paper","1");
                            }else{//2默认标签打印
                                intent.putExtra("orderId",getSubmitsOrdersValue);
                                intent.putExtra("userId",userId);
                                intent.putExtra("paper","2");
                            }
                            startActivity(intent);
                            Looper.loop();
                        }
                    }
                });
            }
        }).start();
    }
    //获取展示要购买的产品图片
    public void getImage(final String productId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("productId",productId);
                // The product id is the only form field sent; the reply is expected to carry the
                // image as base64 under "img".
                OkHttpUtil.post(IMJConfig.HttpServer+"/product/buyPage", map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        JSONObject jsObject = null;
                        try {
                            jsObject = new JSONObject(result);
                            showImage = jsObject.getString("img");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The message is sent even if parsing failed, so the Handler then decodes
                        // whatever showImage holds, possibly null.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }).start();
    }
}
