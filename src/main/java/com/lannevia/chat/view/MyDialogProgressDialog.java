/*
 * Progress dialog that swaps in the dialog_progress layout. When it is built with a non-empty
 * text, it shows that text in its loading_message view.
 */
package com.lannevia.chat.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lannevia.chat.R;

/**
 * 进度条提示框
 */
public class MyDialogProgressDialog extends ProgressDialog {
	
	private String content;
	
	private TextView loading_message;
	
	public MyDialogProgressDialog(Context context) {
		super(context);
	}

	public MyDialogProgressDialog(Context context, String text) {
		super(context);
		this.content = text;
	}
	
	public MyDialogProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		loading_message=findViewById(R.id.loading_message);
		// The text is applied only here in onCreate. The other constructors leave content null, so
		// the layout's own message stays.
		if(content!=null&&!content.equals("")){
			loading_message.setText(content);
		}
		
	}
}
