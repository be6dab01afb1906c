/*
 * Renders each LanguageBean as a row showing its name and an arrow. The arrow is visible only on
 * the row whose key matches the translate language code saved in ShareprefencesUtils. The adapter
 * keeps a reference to the caller's list, so changes to that list show after the view refreshes.
 */
package com.lannevia.chat.language;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevia.chat.R;
import com.lannevia.chat.utils.ShareprefencesUtils;

import java.util.List;

public class LanguageAdapter extends BaseAdapter
{
    private Context mContext;
    private List<LanguageBean> languageBeanList;

    public LanguageAdapter(Context mContext, List<LanguageBean> languageBeanList)
    {
        this.mContext = mContext;
        this.languageBeanList = languageBeanList;
    }

    @Override
    public int getCount()
    {
        return languageBeanList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the bean; LanguageActivity reads beans from its own
        // list instead.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = LinearLayout.inflate(mContext, R.layout.item_language, null);
        TextView language_name = view.findViewById(R.id.language_name);
        ImageView rightArrow = view.findViewById(R.id.rightArrow);

        final LanguageBean languageBean = languageBeanList.get(position);

        language_name.setText(languageBean.getName());

        // The saved code is read again for each row, so after a new choice is saved the marker
        // moves on the next redraw.
        String currentLanguage = ShareprefencesUtils.getInstance().getTranslateLanguageCode();

        if (currentLanguage.equals(languageBean.getKey()))
        {
            rightArrow.setVisibility(View.VISIBLE);
        } else
        {
            rightArrow.setVisibility(View.GONE);
        }

        return view;
    }
}
