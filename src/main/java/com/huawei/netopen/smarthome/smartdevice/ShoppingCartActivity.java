/*
 * Shows a catalogue of smart-home products grouped by manufacturer. Two independent GET requests,
 * each sending the stored token and clientId, fetch the product list and the image list. Each
 * callback stores its JSONArray and calls parseData, which builds rows only once both arrays are
 * present, so whichever reply arrives second fills the list. parseData adds a header entry for
 * each brand, followed by that brand's products, to commodityData, which CommodityAdapter draws as
 * divider rows and product rows. Tapping a product's address view opens CommodityActivity with the
 * product's URL and name.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.CommodityInfo;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class ShoppingCartActivity extends UIActivity{
    private static final String TAG = ShoppingCartActivity.class.getName();
    private TextView topCenterTitle;
    private ImageView topLeftBtn;
    private ListView commodityListView;
    private CommodityAdapter commodityAdapter;
    private List<CommodityInfo> commodityData;

    /**
     * Each array stays null until its request succeeds; parseData checks both.
     */
    private JSONArray smartProductList = null;
    private JSONArray imageList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.furniture_market);
        commodityData = new ArrayList<>();
        this.topCenterTitle = (TextView) this.findViewById(R.id.topdefault_centertitle);
        this.topCenterTitle.setText(R.string.furniture_market);

        this.topLeftBtn = (ImageView) this.findViewById(R.id.topdefault_leftbutton);
        this.topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCartActivity.this.finish();
            }
        });

        commodityListView = (ListView) findViewById(R.id.furniture_market_device_list);

        commodityAdapter = new CommodityAdapter(this);
        commodityListView.setAdapter(commodityAdapter);

        // Both requests are sent here, and parseData copes with their replies arriving in either
        // order.
        getSmartProduct();
        getSmartProductImg();
    }


    public void getSmartProduct() {

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            // identityNames is sent as the text of an empty JSON array, "[]".
            mJsonObject.put("identityNames", new JSONArray().toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getSmartHome?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only error code "0" with a non-empty "smartHomeList" is parsed. Any
                        // other reply, including one whose list fails to parse as a JSON array,
                        // falls through to the failure toast.
                        if("0".equals(RestUtil.getErrorCode(response))){
                            String strResponse = JsonUtil.getParameter(response, "smartHomeList");
                            try {
                                if(!strResponse.isEmpty()){
                                    smartProductList = new JSONArray(strResponse);
                                    parseData();
                                    return;
                                }
                            }catch (JSONException e){
                                Logger.error(TAG, "", e);
                            }
                        }
                        Toast.makeText(ShoppingCartActivity.this, ShoppingCartActivity.this.getString(R.string.error_failed), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // A transport failure shows a timeout message instead of the general
                        // failure one.
                        Logger.debug(TAG, "" + error.toString());
                        ToastUtil.show(ShoppingCartActivity.this, R.string.error_timeout_info);
                    }
                });
    }

    public void getSmartProductImg() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("identityNames", new JSONArray().toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getSmartHomeImage?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike the product request, a reply with another error code or an empty
                        // list shows no message.
                        if("0".equals(RestUtil.getErrorCode(response))){
                            String strResponse = JsonUtil.getParameter(response, "imageList");
                            try {
                                // An unreadable image list is only logged. The product list then stays
                                // empty, because parseData requires imageList.
                                if(!strResponse.isEmpty()){
                                    imageList = new JSONArray(strResponse);

                                    parseData();
                                }
                            }catch (JSONException e){
                                Logger.error(TAG, "", e);
                            }
                        }

                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.debug("ShoppingCartActivity ", error.toString());
                        ToastUtil.show(ShoppingCartActivity.this, R.string.error_timeout_info);
                    }
                });
    }

    /**
     * Does nothing until both arrays are set, so the first of the two replies has no effect here.
     * A product that lacks any field read below, or whose image scan reaches an entry lacking a
     * field, throws JSONException and is left out while the rest still load.
     */
    public void parseData() {
        if(smartProductList != null && imageList != null) {
            ArrayList<CommodityInfo> commodities = new ArrayList<>();
            HashSet<String> brandSet = new HashSet<>();
            for(int i = 0; i < smartProductList.length(); i++){
                try {
                    JSONObject product = smartProductList.getJSONObject(i);
                    CommodityInfo info = new CommodityInfo();
                    info.setCommodityName(product.getString("displayName"));
                    info.setIdentityName(product.getString("identityName"));
                    info.setIconAbstract(product.getString("iconAbstract"));
                    info.setUrl(product.getString("suggestUrl"));
                    info.setUrl(product.getString("suggestUrl"));
                    JSONObject image = null;
                    // Linear search for the first image with the same identityName. With no match
                    // or an empty icon the product gets no icon, and the adapter shows a
                    // placeholder. BitmapFactory returns null for bytes it cannot decode, which
                    // leaves the icon null as well.
                    for(int j = 0; j < imageList.length(); j++){
                        image = imageList.getJSONObject(j);
                        if(product.getString("identityName").equals(image.getString("identityName"))){
                            String iconStr = image.getString("icon");
                            if(!iconStr.isEmpty()){
                                byte[] iconBytes = Base64.decode(iconStr);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                                info.setIcon(bitmap);

                            }
                            break;
                        }
                    }
                    // The brand is recorded only after every other field was read, so each brand
                    // in the set has at least one loaded product under it.
                    info.setManifacture(product.getString("manufacturer"));
                    brandSet.add(product.getString("manufacturer"));
                    commodities.add(info);

                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
            if(commodityData == null){
                commodityData = new ArrayList<>();
            }
            // HashSet has no defined order, so brand sections can appear in any order, while
            // products within a brand keep the server's order. Rows are appended to commodityData,
            // not replaced. Example: A (brand X), B (brand Y) and C (brand X) give X, A, C, Y, B
            // or Y, B, X, A, C.
            for(String brand: brandSet){
                CommodityInfo info = new CommodityInfo(brand);
                commodityData.add(info);
                for(CommodityInfo commodity: commodities){
                    if(commodity.getManifacture() !=  null && commodity.getManifacture().equals(brand)){
                        commodityData.add(commodity);
                    }
                }
            }

            if (commodityAdapter != null) {
                commodityAdapter.notifyDataSetChanged();
            }
        }

    }

     @Override
     protected void onDestroy() {
         Logger.error(TAG, "onDestroy");
         super.onDestroy();
     }

     /**
      * Adapter over the shared commodityData list. A row whose identityName is null but whose
      * manufacturer is set is drawn as a brand header; every other row is drawn as a product.
      */
     private class CommodityAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CommodityAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commodityData.size();
        }

        @Override
        public Object getItem(int position) {
            return commodityData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled, so both branches below set the visibility of the header part and
            // the product part, because a reused view may last have shown the other kind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.commodity_list_item, null);
                holder.dividerTitle = (TextView) convertView.findViewById(R.id.divideTitle);
                holder.itemList = (RelativeLayout) convertView.findViewById(R.id.listItem);
                holder.commodityIcon = (ImageView) convertView.findViewById(R.id.commodity_icon);
                holder.commodityName = (TextView) convertView.findViewById(R.id.commodity_name);
                holder.commodityAddress = (TextView)convertView.findViewById(R.id.commodity_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CommodityInfo oneInfo = commodityData.get(position);
            if (oneInfo.getIdentityName() == null && oneInfo.getManifacture() != null) {
                holder.dividerTitle.setText(commodityData.get(position).getManifacture());
                holder.dividerTitle.setVisibility(View.VISIBLE);
                holder.itemList.setVisibility(View.GONE);
            } else {
                holder.dividerTitle.setVisibility(View.GONE);
                holder.itemList.setVisibility(View.VISIBLE);
                if(oneInfo.getIcon() != null){
                    holder.commodityIcon.setImageBitmap(oneInfo.getIcon());
                } else {
                    holder.commodityIcon.setImageResource(R.drawable.smart_home_placeholder);
                }

                holder.commodityName.setText(oneInfo.getCommodityName());
                // Only the address view opens the product page. The listener is set again each
                // time a row is bound, so it refers to the product now shown.
                holder.commodityAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShoppingCartActivity.this, CommodityActivity.class);
                        intent.putExtra("url", oneInfo.getUrl());
                        intent.putExtra("name", oneInfo.getCommodityName());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the row's child views so that findViewById runs only when a row is first
         * inflated.
         */
        class ViewHolder {
            TextView dividerTitle;
            RelativeLayout itemList;
            ImageView commodityIcon;
            TextView commodityName;
            TextView commodityAddress;
        }
    }
}
