/*
 * Shows a single text field for editing one setting, taking its title, starting value and input
 * kind from the launching intent extras top_title, old_value and input_type. The input kind
 * selects both the hint and the check run on save: a port from 0 to 65535, a dotted IPv4 address,
 * or any non-empty text whose trimmed length is at most 16. A valid entry goes back to the caller
 * as the new_value extra with RESULT_OK. Invalid input shows a toast and keeps the screen open,
 * and the back button closes it without setting a result.
 */
package com.huawei.netopen.morefind.appdebug;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

public class ModifyValueActivity extends UIActivity
{
	private TextView topcenterTitle; 
 
	private View topdefaultInclud;
	
	private ImageView topleftButton;
	
	private ImageView toprightButton;
	
	private Button saveValueBtn;
	
	/**
	 * Input kinds passed in input_type; any unknown value behaves like DEFAULT_INPUT.
	 */
	public static final int DEFAULT_INPUT = 0;

	public static final int SET_LOCAL_PORT = 1;
	
	public static final int SET_REMOTE_IP = 2;
	
	private EditTextWithClear etwNewValue;
	
	private static final String TAG = ModifyValueActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_value);
		String titleStr = getIntent().getStringExtra("top_title");
		String oldValue = getIntent().getStringExtra("old_value");
		final int inputType = getIntent().getIntExtra("input_type", DEFAULT_INPUT);
		topdefaultInclud = findViewById(R.id.modify_value_topdefault_includ);
		topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
		toprightButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
		topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(titleStr);
		etwNewValue = (EditTextWithClear) findViewById(R.id.etw_new_value);
		// Text size is set in scaled pixels, so it follows the user's font-size setting.
		etwNewValue.getEdtInput().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		switch(inputType)
		{
		case SET_LOCAL_PORT:
			etwNewValue.setHint(R.string.port_rang);
			break;
		case SET_REMOTE_IP:
			etwNewValue.setHint(R.string.please_input_valid_ip);
			break;
		case DEFAULT_INPUT:
		default:
			etwNewValue.setHint(R.string.modifi_ontname_maxlength);
			break;
		}
		
		// An empty or missing old value leaves the field blank so the hint shows.
		if(oldValue != null && !oldValue.isEmpty())
		{
			etwNewValue.getEdtInput().setText(oldValue);
		}
				
		toprightButton.setVisibility(View.GONE);

		topleftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}
			
		});
		
		saveValueBtn = (Button)findViewById(R.id.btn_save_value);
		saveValueBtn.setOnClickListener(new View.OnClickListener()
		{
			// Field of the anonymous listener, overwritten on each click.
			String newValueStr = "";
			@Override
			public void onClick(View v)
			{
				boolean inputValid = false;
				newValueStr = etwNewValue.getText();
				switch (inputType)
				{
				case SET_LOCAL_PORT:
				{
					try
					{
						// Empty text, non-numeric text or text with surrounding spaces fails to
						// parse and shows the same range toast.
						int port = Integer.parseInt(newValueStr);
						if (port < 0 || 65535 < port)
						{
							ToastUtil.show(ModifyValueActivity.this,
									R.string.port_rang);
						}
						else
						{
							inputValid = true;
						}

					}
					catch (NumberFormatException nfe)
					{
						Logger.error(TAG, "", nfe);
						ToastUtil.show(ModifyValueActivity.this,
								R.string.port_rang);
					}
					break;
				}
				case SET_REMOTE_IP:
					if (newValueStr != null && !newValueStr.isEmpty())
					{
						String regEx = "^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$";
						if (newValueStr.trim().matches(regEx))
						{
							// The trimmed address is what gets returned.
							newValueStr = newValueStr.trim();
							inputValid = true;
						}
						else
						{
							ToastUtil.show(ModifyValueActivity.this,
									R.string.please_input_valid_ip);
						}
					}
					else{
						ToastUtil.show(ModifyValueActivity.this,
								R.string.please_input_valid_ip);
					}

					break;
				case DEFAULT_INPUT:
				default:
					if (newValueStr != null && !newValueStr.isEmpty())
					{
						// The length is checked on the trimmed text, but the untrimmed text is
						// returned. Text made only of spaces passes because its trimmed length is
						// 0.
						if (newValueStr.trim().length() > 16)
						{
							ToastUtil.show(ModifyValueActivity.this,
									R.string.modifi_ontname_maxlength);
						}
						else
						{
							inputValid = true;
						}
					}
					else
					{
						ToastUtil.show(ModifyValueActivity.this,
								R.string.input_not_blank);
					}
					break;
				}
				if (inputValid)
				{
					Intent intent = new Intent();
					intent.putExtra("new_value", newValueStr);
					setResult(RESULT_OK, intent);
					finish();
				}
					
			}
			
		});

	}

}
