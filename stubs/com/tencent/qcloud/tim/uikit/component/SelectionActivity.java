// Stand-in for the UI kit's SelectionActivity (edit one line of text and return it).
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Bundle keys: "title", "init_content", "limit" (max length, 0 for none). OK returns the text. */
public class SelectionActivity extends Activity {
    private static OnResultReturnListener sListener;

    public interface OnResultReturnListener {
        void onReturn(Object res);
    }

    /**
     * Only the text form of selection is imitated here; the kit's SelectionActivity also has a
     * list form (startListSelection) for picking one entry from several.
     */
    public static void startTextSelection(Context context, Bundle bundle, OnResultReturnListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(extras.getString("title"));
        title.setTextSize(18);
        root.addView(title);
        final EditText input = new EditText(this);
        int limit = extras.getInt("limit");
        if (limit > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
        String init = extras.getString("init_content");
        if (init != null) {
            input.setText(init);
            input.setSelection(input.getText().length());
        }
        root.addView(input);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sListener != null) {
                    sListener.onReturn(input.getText().toString());
                }
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
