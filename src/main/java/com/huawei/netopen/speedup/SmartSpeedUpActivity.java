/*
 * Shows the smart speed-up screen: a header with a back button and a grid of tool entries built
 * from the parallel image and names arrays. The inner adapter reports one cell per entry in names
 * and sets each cell's icon, label and height. Tapping the cell at position 0 opens
 * OneKeySpeedActivity.
 */
package com.huawei.netopen.speedup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

/**
 * 智能提速页
 */
public class SmartSpeedUpActivity extends UIActivity implements AdapterView.OnItemClickListener {

    private View topSmartSpeed;

    private ImageView topdefaultLeftbutton;

    private TextView topdefaultCentertitle;

    private GridView mGridView;

    /**
     * image must hold at least as many entries as names, because getView reads both arrays at the
     * same position.
     */
    private int[] image = {R.drawable.onkey_speeduo};

    private int[] names = {R.string.onekey_speed_up_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_speed);
        initView();
    }

    private void initView() {
        topSmartSpeed = findViewById(R.id.top_smart_speed);
        topdefaultLeftbutton = (ImageView) topSmartSpeed.findViewById(R.id.topdefault_leftbutton);
        topdefaultCentertitle = (TextView) topSmartSpeed.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.myfamilyspeedup);
        topdefaultLeftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SmartSpeedUpActivity.this.finish();

            }
        });

        mGridView = (GridView) findViewById(R.id.smart_speed_gv);

        SmartSpeedAdapter mAdapter = new SmartSpeedAdapter();

        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(this);
    }

    private class SmartSpeedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {

            // Every cell reports id 0; onItemClick relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call, and convertView is not reused.
            View view = View.inflate(getApplicationContext(), R.layout.smart_speed_item, null);
            ImageView mImageView = (ImageView) view.findViewById(R.id.item_iv);
            TextView mTextView = (TextView) view.findViewById(R.id.item_tv);
            int height = parent.getHeight();
            // Each cell gets a third of the grid height left after subtracting 500 px, using
            // integer division; a 1400 px grid gives 300 px.
            int childHeight = (height - 500) * 1 / 3;
            mImageView.setImageResource(image[position]);
            mTextView.setText(names[position]);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, childHeight);
            view.setLayoutParams(lp);
            return view;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0, the single entry in the arrays, has a destination; other positions do
        // nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(this, OneKeySpeedActivity.class));
                break;
            default:
                break;
        }
    }
}
