/*
 * Shows one order's details and lets the user cancel it. onCreate reads userId, orderId and paper
 * from the intent and picks one of two loaders. Both loaders post the same request to
 * /getOrderDetails but read back different keys. Each loader's callback fills the activity's
 * String fields on a network thread and then sends message 0, and handler copies those fields into
 * the views on the thread that created it. Cancelling goes through a confirmation dialog to
 * cancellationOfOrder, which posts to /closeOrder and closes the screen when the reply's result is
 * "1".
 */
package com.selrabex.imjyinid.u_mall;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.OkHttpUtil;
import com.selrabex.imjyinid.setting.CustomDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    //返回按钮
    public ImageView iv_order_details_finish;
    //取消订单
    public Button btn_cancellation_of_order;


    public TextView tv_get_order_time;//创建时间
    public TextView tv_get_order_receiverName;//收货人姓名
    public TextView tv_get_order_phone;
    public TextView tv_get_order_address;
    public TextView tv_get_order_productName;
    public TextView tv_get_order_height;
    public TextView tv_get_order_width;
    public TextView tv_get_order_material;
    public TextView tv_get_order_payMoney;
    public TextView tv_get_order_expressFee;
    public TextView tv_get_order_true_payMoney;
    public ImageView iv_show_order_image;

    public LinearLayout ll_show_device;
    public LinearLayout ll_show_order_address;
    public TextView tv_get_order_money;
    public TextView tv_get_order_number;
    /**
     * orderIds, paper and userids come from the launching intent and are passed on to the loaders
     * and to cancellationOfOrder.
     */
    public String orderIds;
    public String paper;
    public String userids;
    /**
     * orderId through img are written by the loader callbacks on a network thread and read by
     * handler after message 0; the device loader never writes width, height, material or
     * paperQuantity.
     */
    public String orderId;
    public String state;
    public String number;
    public String payMoney;
    public String money;
    public String createTime;
    public String productName;
    public String mark;
    public String receiverName;
    public String phone;
    public String address;
    public String width;
    public String height;
    public String material;
    public String paperQuantity;
    public String expressFee;
    public String img;
    /**
     * Set from the /closeOrder reply; if that reply fails to parse, it keeps whatever it held
     * before, null on a fresh activity.
     */
    public String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        iv_order_details_finish = (ImageView) findViewById(R.id.iv_order_details_finish);
        iv_order_details_finish.setOnClickListener(this);


        ll_show_device = (LinearLayout) findViewById(R.id.ll_show_device);

        ll_show_order_address = (LinearLayout) findViewById(R.id.ll_show_order_address);
        ll_show_order_address.setOnClickListener(this);


        btn_cancellation_of_order = (Button) findViewById(R.id.btn_cancellation_of_order);
        btn_cancellation_of_order.setOnClickListener(this);


        tv_get_order_time = (TextView) findViewById(R.id.tv_get_order_time);
        tv_get_order_receiverName = (TextView) findViewById(R.id.tv_get_order_receiverName);
        tv_get_order_phone = (TextView) findViewById(R.id.tv_get_order_phone);
        tv_get_order_address = (TextView) findViewById(R.id.tv_get_order_address);
        tv_get_order_productName = (TextView) findViewById(R.id.tv_get_order_productName);
        tv_get_order_height = (TextView) findViewById(R.id.tv_get_order_height);
        tv_get_order_width = (TextView) findViewById(R.id.tv_get_order_width);
        tv_get_order_material = (TextView) findViewById(R.id.tv_get_order_material);
        tv_get_order_payMoney = (TextView) findViewById(R.id.tv_get_order_payMoney);
        tv_get_order_expressFee = (TextView) findViewById(R.id.tv_get_order_expressFee);
        tv_get_order_true_payMoney = (TextView) findViewById(R.id.tv_get_order_true_payMoney);
        iv_show_order_image = (ImageView) findViewById(R.id.iv_show_order_image);

        tv_get_order_money = (TextView) findViewById(R.id.tv_get_order_money);
        tv_get_order_number = (TextView) findViewById(R.id.tv_get_order_number);

        //userId orderId 如果是打印订单 则多  paper 为1
        userids = getIntent().getStringExtra("userId");
        orderIds = getIntent().getStringExtra("orderId");
        paper = getIntent().getStringExtra("paper");
        // paper "1" marks a print order: ll_show_device is shown and the loader that also reads
        // width, height, material and paperQuantity runs; any other value hides that block and
        // runs the shorter loader.
        if (paper.equals("1")) {
            ll_show_device.setVisibility(View.VISIBLE);
            getOrderDetails(userids, orderIds);
        } else {
            ll_show_device.setVisibility(View.GONE);
            getOrderDetailsDevice(userids, orderIds);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order_details_finish:
                finish();
                break;
            // Registered as a click target, but a tap here does nothing.
            case R.id.ll_show_order_address:
                break;
            case R.id.btn_cancellation_of_order:
                CustomDialog.Builder builder = new CustomDialog.Builder(OrderDetailsActivity.this);
                builder.setMessage("订单取消后 再次购买需要重新下单 确认要取消订单么？");
                builder.setTitle("您正在进行取消订单的操作");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // cancellationOfOrder starts its own thread for the request as
                                // well, so this thread only makes that call and ends.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancellationOfOrder(userids, orderIds);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
                break;
        }
    }


    /**
     * Print-order variant. It posts userId and orderId to /getOrderDetails. A failure shows a
     * message and the views keep their layout defaults.
     */
    public void getOrderDetails(String userId, String productId) {
        String userid = userId;
        String productid = productId;
        // Both loaders post the same map to the same endpoint; they differ only in which keys they
        // read back.
        String url = IMJConfig.HttpServer + "/getOrderDetails";
        Map<String, String> map = new HashMap<>();
        map.put("userId", userid);
        map.put("orderId", productid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtil.post(url, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("订单信息获取失败 请检查网络后重试！！！");
                    }


                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();//返回的String类型的数据

                        try {
                            // Every key is read with getString, so a missing key throws
                            // JSONException partway through; fields assigned before that key keep
                            // their new values, but message 0 is not sent.
                            JSONObject json = new JSONObject(body);
                            orderId = json.getString("orderId");
                            state = json.getString("state");
                            number = json.getString("number");
                            payMoney = json.getString("payMoney");
                            createTime = json.getString("createTime");
                            productName = json.getString("productName");
                            mark = json.getString("mark");
                            receiverName = json.getString("receiverName");
                            phone = json.getString("phone");
                            address = json.getString("address");
                            width = json.getString("width");
                            height = json.getString("height");
                            material = json.getString("material");
                            paperQuantity = json.getString("paperQuantity");
                            expressFee = json.getString("expressFee");
                            img = json.getString("img");
                            // money is the unit price: payMoney "25" and number "4" give "6.25",
                            // and "10" with "3" gives "3.33" after half-up rounding to two places.
                            money = String.valueOf(div(payMoney,number,2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IMJToast.show("订单信息获取失败 请重试！！！");
                            return;
                        }
                        // This is sent only after every key has been parsed.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }).start();
    }


    /**
     * Device-order variant of getOrderDetails, with the same request and the same error handling.
     * It reads neither width, height, material nor paperQuantity, so handler shows whatever those
     * fields already hold.
     */
    public void getOrderDetailsDevice(String userId, String productId) {
        String userid = userId;
        String productid = productId;

        String url = IMJConfig.HttpServer + "/getOrderDetails";
        Map<String, String> map = new HashMap<>();
        map.put("userId", userid);
        map.put("orderId", productid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtil.post(url, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("订单信息获取失败 请检查网络后重试！！！");
                    }


                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();//返回的String类型的数据
                        try {
                            JSONObject json = new JSONObject(body);
                            orderId = json.getString("orderId");
                            state = json.getString("state");
                            number = json.getString("number");
                            payMoney = json.getString("payMoney");
                            createTime = json.getString("createTime");
                            productName = json.getString("productName");
                            mark = json.getString("mark");
                            receiverName = json.getString("receiverName");
                            phone = json.getString("phone");
                            address = json.getString("address");
                            expressFee = json.getString("expressFee");
                            img = json.getString("img");
                            money = String.valueOf(div(payMoney,number,2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IMJToast.show("订单信息获取失败 请重试！！！");
                            return;
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs there and may touch views; the callbacks reach it only through message
     * 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tv_get_order_time.setText(createTime);
                    tv_get_order_receiverName.setText(receiverName);
                    tv_get_order_phone.setText(phone);
                    tv_get_order_address.setText(address);
                    tv_get_order_productName.setText(productName);
                    tv_get_order_height.setText(height);
                    tv_get_order_width.setText(width);
                    tv_get_order_material.setText(material);
                    // payMoney fills both the goods amount and the amount actually paid, each with
                    // the yuan suffix; expressFee is shown on its own and is not added in.
                    tv_get_order_payMoney.setText(payMoney + "元");
                    tv_get_order_expressFee.setText(expressFee + "元");
                    tv_get_order_true_payMoney.setText(payMoney + "元");

                    // money is the per-unit price from div, and number is shown as a quantity, for
                    // example "x4".
                    tv_get_order_money.setText(money);
                    tv_get_order_number.setText("x" + number);

                    // img holds a base64 image string that IMJBitmap decodes into the bitmap
                    // shown.
                    Bitmap bitmap = IMJBitmap.base64ToBitmap(img);
                    iv_show_order_image.setImageBitmap(bitmap);
                    break;
            }
        }
    };

    /**
     * Divides v1 by v2 as exact decimals and rounds to scale places with half-up rounding:
     * div("2","3",2) gives "0.67" and div("5","2",0) gives "3". A negative scale throws
     * IllegalArgumentException, a zero v2 throws ArithmeticException, and a non-numeric string
     * throws NumberFormatException.
     */
    public static String div(String v1, String v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "保留的小数位数必须大于零");
        }
        BigDecimal bigDecimal = new BigDecimal(v1);
        bigDecimal = bigDecimal.divide(new BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }


    /**
     * Posts userId and orderId to /closeOrder on a new thread. The reply's result decides the
     * outcome: "1" shows a success toast and finishes the activity, "0" shows a failure toast, and
     * any other value does nothing visible. A reply that fails to parse while result is still null
     * also does nothing visible.
     */
    public void cancellationOfOrder(String userId, String orderId) {
        String userid = userId;
        String orderid = orderId;

        String url = IMJConfig.HttpServer + "/closeOrder";
        Map<String, String> map = new HashMap<>();
        map.put("userId", userid);
        map.put("orderId", orderid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtil.post(url, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("取消订单失败 请检查网络后重试！！！");
                    }


                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();//返回的String类型的数据
                        try {
                            JSONObject json = new JSONObject(body);
                            result = json.getString("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Calling equals on the constant keeps a null result from throwing.
                        if ("1".equals(result)){
                            IMJToast.show("取消订单成功！！！");
                            finish();
                        }else if ("0".equals(result)){
                            IMJToast.show("取消订单失败 请重试！！！");
                        }
                    }
                });
            }
        }).start();
    }



}
