/*
 * Loads the device's image albums on a background thread and shows them in a grid; tapping an
 * album opens ImageGridActivity with that album's images and closes this screen. initView shows a
 * loading dialog first. initData then fetches the album list through AlbumHelper on a ThreadUtils
 * worker and posts QUERY_OK to a BaseHandler. callBack handles that message by dismissing the
 * dialog and binding the list to the grid through ImageBucketAdapter. dataList is written by the
 * worker and read afterwards by callBack and the click listener.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.ImageBucket;
import com.huawei.netopen.common.utils.AlbumHelper;
import com.huawei.netopen.common.utils.ImageBucketAdapter;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.util.List;

public class PicListActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack{

	private GridView gridView;
	private ImageBucketAdapter adapter;  // 自定义的适配器
	private List<ImageBucket> dataList; 
	private Dialog mDialog;
	// 头部的布局
	private View topdefaultInclud;
	// 头部的左按钮
	private ImageView topleftButton;
	// 头部的右按钮
	private ImageView toprightButton;
	// 头部的标题
	private TextView topcenterTitle;
	/**
	 * Key for the image-list extra passed to ImageGridActivity.
	 */
	private static final String EXTRA_IMAGE_LIST = "imagelist";
	protected static final int QUERY_OK = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		
		
		initView();
		
		
		
		initData();
		
		
	}

	private void initData() {
		// The worker thread only sends a message, so the adapter is set up later in callBack
		// rather than on the worker.
		final BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				dataList = AlbumHelper.getImagesBucketList(BaseApplication.getInstance());
				mHandler.sendEmptyMessage(QUERY_OK) ;
			}
		});
	}

	private void initView() {
		topdefaultInclud = findViewById(R.id.activity_image_bucket_includ);
		topleftButton = (ImageView) topdefaultInclud
				.findViewById(R.id.topdefault_leftbutton);
		toprightButton = (ImageView) topdefaultInclud
				.findViewById(R.id.topdefault_rightbutton);
		topcenterTitle = (TextView) topdefaultInclud
				.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.scene_icon);
		toprightButton.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.gridview);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PicListActivity.this, ImageGridActivity.class);
				// The position indexes dataList directly; that matches the grid because the
				// adapter is built from the same list. The image list is cast to Serializable so
				// it can be put into the intent.
				intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
				startActivity(intent);
				// This screen closes after opening the album, so going back from the image grid
				// does not return here.
				finish();
			}
		});
		
		
		topleftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog is shown in initView, before initData starts the query, and stays until
		// QUERY_OK arrives.
		mDialog = RestUtil.createLoadingDialog(this, getResources().getString(R.string.loading));
		mDialog.show();
	}

	@Override
	public void callBack(Message msg) {
        if (msg.what == QUERY_OK){
            if(mDialog != null) {
                mDialog.dismiss();
            }
			// If the query yields no list, the dialog still closes but the grid stays empty.
			if (dataList != null) {
				adapter = new ImageBucketAdapter(this, dataList);
				gridView.setAdapter(adapter);
			}
        }
	}



}
