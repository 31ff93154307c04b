/*
 * Backs an auto-complete field with a list of strings and narrows it to the entries that start
 * with the typed text, ignoring case. Rows are read only from dataList. On its first run
 * ListFilter copies dataList into dataListAllItems and then filters that copy. publishResults then
 * replaces dataList with the match list. Changes made to the caller's list after that first copy
 * are not seen by the filter.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelvevex.karaokefull.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAutoCompleteAdapter extends ArrayAdapter {
    private int itemLayout;
    /**
     * One filter instance serves every query, so the snapshot in dataListAllItems survives between
     * keystrokes.
     */
    private ListFilter listFilter = new ListFilter();
    private List<String> dataListAllItems;
    private ArrayList<String> dataList;

    public CustomAutoCompleteAdapter(Context context, int layoutResourceId, ArrayList<String> listData) {
        super(context, layoutResourceId);
        // The list is kept by reference and super receives no items, which is why getCount and
        // getItem are overridden to read dataList.
        this.dataList = listData;
        itemLayout = layoutResourceId;

    }

    public int getCount() {
        return dataList.size();
    }

    public Filter getFilter() {
        return listFilter;
    }

    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView; the layout must contain a
        // TextView with id tvTitle.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        String item = getItem(position);
        if (item != null) {
            TextView tv = view.findViewById(R.id.tvTitle);
            tv.setText(item);
        }
        return view;
    }

    public class ListFilter extends Filter {
        private final Object lock = new Object();

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // The snapshot is taken lazily on the first filtering pass, so it holds whatever
            // dataList contained then; later passes never refresh it.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList(dataList);
                }
            }
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    result.values = dataListAllItems;
                    result.count = dataListAllItems.size();
                }
            } else {
                // Both sides are lowercased, so typing "ab" matches "Abba" and "ABC" but not
                // "Cab".
                String searchStrLowerCase = constraint.toString().toLowerCase();
                ArrayList<String> matchValues = new ArrayList();
                for (String dataItem : dataListAllItems) {
                    if (dataItem.toLowerCase().startsWith(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }
                result.values = matchValues;
                result.count = matchValues.size();
            }
            return result;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                dataList = (ArrayList<String>) results.values;
            } else {
                dataList = new ArrayList<>();
            }
            // A zero count signals invalidation rather than a change.
            if (results.count > 0) {
                CustomAutoCompleteAdapter.this.notifyDataSetChanged();
            } else {
                CustomAutoCompleteAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
