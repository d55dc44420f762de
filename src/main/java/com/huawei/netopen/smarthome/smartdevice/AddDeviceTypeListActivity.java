/*
 * Shows the device types found in the products passed from the brand screen under the "products"
 * extra, skipping hub dongles. On next it opens either the installation guide or an automatic
 * device search for the chosen type. onCreate reads the extra before initView and initData, and
 * initData preselects the first listed type, so next works without a tap. Row taps update
 * deviceType, which the next button resolves against each product group. When a launched screen
 * returns a result intent, this screen sets a cancelled result with an empty intent and finishes,
 * which also closes the brand screen.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加设备选择设备类型
 */
public class AddDeviceTypeListActivity extends AddDeviceOptionsListActivity {
    private String deviceType;
    private List<Products> productsList;
    List<Pair<String, String>> list;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            optionAdapter.setSelPosition(position);
            optionAdapter.notifyDataSetChanged();
            Pair<String, String> pair = list.get(position);
            // deviceType holds the pair's first value, the product name, and the next button looks
            // it up as a key of each group's products map.
            deviceType = pair.first;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // getExtras is read without a null check, so the screen must be started with the products
        // extra.
        productsList = intent.getExtras().getParcelableArrayList("products");
        initView();
        initData();
    }

    private void initView() {
        topCenterTitle.setText(R.string.add_device_select_type);
        tvGuideTitle.setText(R.string.add_device_type_guide);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no type chosen, a toast repeats the select-type title and nothing is
                // launched.
                if (StringUtils.isEmpty(deviceType)) {
                    ToastUtil.show(AddDeviceTypeListActivity.this, R.string.add_device_select_type);
                    return;
                }
                if (productsList != null) {
                    // The first group whose products map contains the type wins; the loop breaks
                    // after one launch, so later groups with the same key are never used.
                    for (Products products : productsList) {
                        if (null != products && products.getProducts().keySet().contains(deviceType)) {
                            Product product = products.getProducts().get(deviceType);
                            EntryView entryView = null;
                            // A product without a default class, or whose view has no guide entry,
                            // goes to the search screen with autoSearchFlag set; otherwise the
                            // guide screen also receives the product itself as a parcelable.
                            if (null != product.getDefaultClass()) {
                                entryView = product.getDefaultClass().getView();
                            }
                            Intent intent;
                            // 根据产品描述文件是否有安装指导，判断是否需要搜索设备
                            if (null == entryView || null == entryView.getDeviceGuideEntry()) {
                                // 跳转，并自动搜索设备
                                intent = new Intent(AddDeviceTypeListActivity.this, SmartHomeDeviceFindFromGuideActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("manufacturer", products.getManufacturer());
                                bundle.putString("brand", products.getBrand());
                                bundle.putString("deviceType", deviceType);
                                intent.putExtra("autoSearchFlag", true);
                                intent.putExtras(bundle);
                            }else{
                                intent = new Intent(AddDeviceTypeListActivity.this, AddDeviceGuideActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("manufacturer", products.getManufacturer());
                                bundle.putString("deviceType", deviceType);
                                bundle.putString("brand", products.getBrand());
                                bundle.putParcelable("product", product);
                                intent.putExtras(bundle);
                            }
                            startActivityForResult(intent, 0);
                            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        list = getOptions();
        // A null list, which comes from a missing products extra, is handled like an empty one by
        // hiding the next button.
        if (null != list && !list.isEmpty()) {
            optionAdapter = new AddDeviceOptionsListAdapter(this.getApplicationContext(), list);
            optionListView.setAdapter(optionAdapter);
            optionListView.setOnItemClickListener(onItemClickListener);
            optionAdapter.notifyDataSetChanged();
            if (optionAdapter.getCount() > 0) {
                // The first pair becomes the default type, so pressing next right away uses it.
                Pair<String, String> pair = list.get(0);
                deviceType = pair.first;
            }
        } else {
            nextBtn.setVisibility(View.GONE);
        }
    }

    protected List<Pair<String, String>> getOptions() {
        List<Pair<String, String>> tmplist;
        if (null == productsList) {
            tmplist = null;
        } else {
            // All groups' product maps are merged into one, so a key present in several groups
            // keeps the product of the last group, and the rows follow HashMap order rather than
            // the incoming order.
            Map<String, Product> map = new HashMap<String, Product>();
            for (Products products : productsList) {
                map.putAll(products.getProducts());
            }
            Set<Map.Entry<String, Product>> set = map.entrySet();
            tmplist = new ArrayList<Pair<String, String>>();
            for (Map.Entry<String, Product> entry : set) {
                // Null products and products classed as hubs are left out; each row pairs the
                // product name with its title.
                if (null != entry.getValue() && !isDongleDev(entry.getValue().getDeviceClasses())) {
                    Pair<String, String> pair = new Pair<String, String>(entry.getValue().getName(), entry.getValue()
                        .getTitle());
                    tmplist.add(pair);
                }
            }
        }
        return tmplist;
    }

    private boolean isDongleDev(Map<String, DeviceClass> deviceClasses) {
        boolean isDongle = false;
        if (null == deviceClasses) {
            return isDongle;
        }
        // A product counts as a dongle if any device class key equals zigbeeHub or zwaveHub
        // ignoring case; a null class map counts as not a dongle.
        for (Map.Entry<String, DeviceClass> clsEntry : deviceClasses.entrySet()) {
            String key = clsEntry.getKey();
            if ("zigbeeHub".equalsIgnoreCase(key) || "zwaveHub".equalsIgnoreCase(key)) {
                return true;
            }
        }
        return isDongle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // RESULT_CANCELED with a non-null intent is what makes the brand screen's
            // onActivityResult finish as well.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }
}
