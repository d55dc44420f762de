/*
 * Shows the details of an order passed in through the launching intent: trade number, name, charge
 * policy, price and an icon bitmap. The user toggles a payment-method check image, and the confirm
 * button checks it before sending a GET request to the confirm-order endpoint. The trade number
 * and notify URL are handed to BaseSharedPreferences under "no_pay_tradeID" when the screen opens,
 * and again with an empty value once the server reports success. The back button goes to
 * BuyRecordActivity when the "take" extra equals TAKE_CODE, otherwise it just closes the screen.
 */
package com.huawei.netopen.appstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends UIActivity {
    protected static final String TAG = OrderInfoActivity.class.getName();

    private TextView orderID;// 订单编号

    private TextView orderBuyingName;// 订单购买的名字

    private TextView orderBuyingStyle;// 订单购买的类型

    private TextView orderPayPrice;// 订单支付的价格

    private ImageView orderCheckbtn;// 选择支付Logo的图片按钮

    private ImageView orderCion;// 订单图标

    private TextView makesruePayingbtn;// 确认支付按钮

    private TextView pageTopTitie;

    private ImageView topdefaultLeftbutton;

    /**
     * Whether the payment-method check image is selected; it starts false, each tap on
     * orderCheckbtn flips it, and the confirm button sends nothing while it is false.
     */
    private boolean flag = false;

    /**
     * Read from the "notify_url" extra in onCreate and later sent as a query parameter of the
     * confirm-order request.
     */
    private String notifyUrl;

    /**
     * Value of the "take" extra that makes the back button open BuyRecordActivity instead of only
     * closing this screen.
     */
    private static final int TAKE_CODE = 1;

    /**
     * Fallback when the "take" extra is absent; since it differs from TAKE_CODE, back then only
     * calls finish().
     */
    private static final int DEFAULE_CODE = -1;

    private int takeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payingbyepay);

        RelativeLayout view = (RelativeLayout) findViewById(R.id.paying_top_default);

        orderID = (TextView) findViewById(R.id.orderID);
        orderBuyingName = (TextView) findViewById(R.id.order_buyingName);
        orderBuyingStyle = (TextView) findViewById(R.id.order_buying_style);
        orderPayPrice = (TextView) findViewById(R.id.order_payPrice);
        orderCheckbtn = (ImageView) findViewById(R.id.order_checkbtn);
        // 设置未选中
        orderCheckbtn.setBackgroundResource(R.drawable.net_mode_unpressed);
        orderCion = (ImageView) findViewById(R.id.order_cion);
        makesruePayingbtn = (TextView) findViewById(R.id.makesrue_payingbtn);

        pageTopTitie = (TextView) view.findViewById(R.id.topdefault_centertitle);
        pageTopTitie.setText(R.string.orderInfotitle);
        topdefaultLeftbutton = (ImageView) view.findViewById(R.id.topdefault_leftbutton);

        Intent intent = getIntent();
        // Any value other than 1, including the -1 default, selects the plain finish() branch of
        // the back button.
        takeId = intent.getIntExtra("take", DEFAULE_CODE);
        intent.getIntExtra("buy", DEFAULE_CODE);

        topdefaultLeftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (takeId == TAKE_CODE) {
                    Intent intent = new Intent(OrderInfoActivity.this, BuyRecordActivity.class);
                    // CLEAR_TOP removes activities above an existing BuyRecordActivity in the task
                    // rather than stacking a second copy, and finish() then drops this screen too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });

        orderCheckbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The drawable and the flag change together, so the image always shows the current
                // selection state.
                if (flag == false) {
                    orderCheckbtn.setBackgroundResource(R.drawable.net_mode_pressed);
                    flag = true;
                } else {
                    orderCheckbtn.setBackgroundResource(R.drawable.net_mode_unpressed);
                    flag = false;
                }

            }
        });
        makesruePayingbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a selected payment method only a toast is shown and no request goes out.
                if (flag == false) {
                    Toast.makeText(getApplicationContext(), R.string.choose_pay_style, Toast.LENGTH_SHORT).show();

                } else {
                    // 确认订单是否成功，然后展示相应的页面
                    getOrderstatus();
                }

            }
        });
        Intent mIntent = getIntent();
        if (null != mIntent) {
            notifyUrl = mIntent.getStringExtra("notify_url");
            orderID.setText(mIntent.getStringExtra("out_trade_no"));
            // Runs on every open, so the saved entry always refers to the trade number shown on
            // this screen.
            BaseSharedPreferences.setString("no_pay_tradeID", orderID.getText().toString(), notifyUrl);
            orderBuyingName.setText(mIntent.getStringExtra("name"));
            // The "body" extra must contain a colon; only the segment after the first colon is
            // parsed, so "x:abc:def" passes "abc". Without a colon, index 1 is out of bounds and
            // onCreate throws.
            Map<String, String> map = Util.matchChargePolicy(mIntent.getStringExtra("body").split(":")[1]);
            // Shows the two entries of the parsed policy joined by a slash, for example "a" and
            // "3" give "a/3".
            orderBuyingStyle.setText(map.get("danwei") + "/" + map.get("value"));
            // The fee text is shown as sent, followed by the currency unit string.
            orderPayPrice.setText(mIntent.getStringExtra("total_fee") + getString(R.string.danwei_yuan));

            // The "bitmap" extra is required; a missing array makes buff.length throw, and bytes
            // that cannot be decoded give a null Bitmap, which leaves the icon empty.
            byte[] buff = mIntent.getByteArrayExtra("bitmap");
            Bitmap mBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
            orderCion.setImageBitmap(mBitmap);
        }

    }

    /**
     * 通过GET请求调用确认订单接口
     */
    private void getOrderstatus() {
        // Carries the trade number and notify URL as the request parameters; the trade number is
        // read back from the TextView filled in onCreate.
        JSONObject mJsonObject = new JSONObject();

        try {
            mJsonObject.put("out_trade_no", orderID.getText().toString());
            mJsonObject.put("notify_url", notifyUrl);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // The activity is held through a SoftReference, and the response arrives later in one of
        // the two callbacks below.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/confirmOrder?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only an error code of exactly "success" counts as a completed trade; any
                        // other code shows the failure toast and keeps the screen open.
                        if ("success".equals(RestUtil.getErrorCode(response))) {
                            BaseSharedPreferences.setString("no_pay_tradeID",
                                    orderID.getText().toString(), "");
                            ToastUtil.show(OrderInfoActivity.this, R.string.trade_success);
                            // Result code 2 tells the activity that started this one that the
                            // payment was confirmed.
                            setResult(2);
                            finish();
                        } else {
                            ToastUtil.show(OrderInfoActivity.this, R.string.trade_fail);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception exception) {
                        // A network or transport failure is only logged; the user sees no toast
                        // and can press confirm again.
                        Logger.warn(TAG, exception);
                    }
                });
    }
}
