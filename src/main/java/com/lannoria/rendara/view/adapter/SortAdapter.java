/*
 * Shows each country's localised name and dialling code, and shows the letter header only on the
 * first row that has that letter. The header logic relies on the list being grouped by letter, as
 * sorting with PinyinComparator does.
 */
package com.lannoria.rendara.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.bean.CountryBean;
import com.lannoria.rendara.utils.ToolsUtils;

import java.util.List;

/**
 * The sorted country list; the first row of each letter carries the letter as a header.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private List<CountryBean.MesssageBodyBean> list;

    public SortAdapter(Context context, List<CountryBean.MesssageBodyBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference and redraws; later changes to the old list no longer show.
     */
    public void updateListView(List<CountryBean.MesssageBodyBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Row views are recycled, so every field of the row, including the header's
            // visibility, is set again on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        }
        CountryBean.MesssageBodyBean country = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.tv_catalog);
        // A section is the character code of the sort letter's first character. A row heads its
        // section when the first index with that character is its own index, so rows A, A, B show
        // headers on rows 0 and 2.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(country.getSortLetters());
        } else {
            letter.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_country_name)).setText(
                ToolsUtils.getLanguage(context) ? country.getCodeChValue() : country.getCodeEnValue());
        ((TextView) convertView.findViewById(R.id.tv_country_code)).setText("+" + country.getCodeKey());
        return convertView;
    }

    /**
     * The first position whose sort letter is the section's character, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan, so getView pays one pass up to the matching row for every row it draws.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section array is offered; sections exist only as the character codes used by the two
        // methods above.
        return null;
    }
}
