/*
 * Lists the distinct brand and brand-resource pairs of the smart home products held by the plugin
 * manager, lets the user pick one, and opens the device-type screen with only that brand's
 * products. onCreate runs the base class setup first, so the inherited views exist before initView
 * wires the next button and initData fills the list. The tapped row index is kept in pos and read
 * when next is pressed. Because pos starts at 0, pressing next without tapping sends the first
 * brand. When the child screen returns any result intent, this screen finishes too.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加设备时选择厂商
 */
public class AddDeviceManufacturerListActivity extends AddDeviceOptionsListActivity {
    private int pos = 0;
    private List<Products> productsList = null;
    private List<Pair<String, String>> pairList = null;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            pos = position;
            optionAdapter.setSelPosition(position);
            optionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // 选择厂商提示
        tvGuideTitle.setText(R.string.add_device_manufacturer_guide);
        // 下一步命令按钮
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到选择设备界面
                Intent intent = new Intent(AddDeviceManufacturerListActivity.this, AddDeviceTypeListActivity.class);
                // Nothing is launched when the product list was never loaded or pos is past the
                // options, so the button then does nothing.
                if (productsList != null) {
                    // 根据点击的数据项，选取不同厂商的list列表，传给下页面
                    ArrayList<Products> brandProducts = new ArrayList<Products>();
                    if (pos < pairList.size()) {
                        Pair<String, String> selectedBrand = pairList.get(pos);
                        for (Products products : productsList) {
                            // A product matches only when both brand and brand resource equal the
                            // chosen pair ignoring case, so one brand with two resources appears
                            // as two rows, each sending its own products.
                            if (selectedBrand.first.equalsIgnoreCase(products.getBrand())
                                    && selectedBrand.second.equalsIgnoreCase(products.getBrandResource())) {
                                brandProducts.add(products);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("products", brandProducts);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    }
                }
            }
        });
    }

    private void initData() {
        pairList = getOptions();
        // An empty option list hides the next button instead of attaching an adapter, so
        // optionAdapter stays unset and no row click can reach it.
        if (!pairList.isEmpty()) {
            optionAdapter = new AddDeviceOptionsListAdapter(this.getApplicationContext(), pairList);
            optionListView.setAdapter(optionAdapter);
            optionListView.setOnItemClickListener(onItemClickListener);
            optionAdapter.notifyDataSetChanged();
        } else {
            nextBtn.setVisibility(View.GONE);
        }
    }

    private List<Pair<String, String>> getOptions() {
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        productsList = PluginManager.getInstance().getSmartHomeProducts();
        Map<String, String> addProducts = new HashMap<String, String>();
        for (Products products : productsList) {
            String brand = products.getBrand();
            String brandResource = products.getBrandResource();
            // 支持说明书，安装指导的，brandResource肯定存在,并且合並相同的brand
            if (null != brandResource && null != brand) {
                // A pair is added when the upper-cased brand is unseen or its last recorded
                // resource differs ignoring case; e.g. products (Acme, r1), (ACME, R1), (acme, r2)
                // give two rows, (Acme, r1) and (acme, r2), and the map then holds r2 for ACME.
                if (!addProducts.keySet().contains(brand.toUpperCase(Locale.getDefault()))
                        || !addProducts.get(brand.toUpperCase(Locale.getDefault()))
                            .equalsIgnoreCase(products.getBrandResource())) {
                    Pair<String, String> pair = new Pair<String, String>(brand, brandResource);
                    list.add(pair);
                    addProducts.put(brand.toUpperCase(Locale.getDefault()), brandResource);
                }
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The type screen sets a result intent when its own child returns data, so a non-null
        // intent here closes this step as well; a plain back press returns no intent and keeps
        // this screen open.
        if (null != data) {
            finish();
        }
    }
}
