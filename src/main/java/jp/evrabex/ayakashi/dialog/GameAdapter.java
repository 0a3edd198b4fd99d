package jp.evrabex.ayakashi.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.R;

/**
 * The menu list's rows: ROW_COUNT rows of menu_item_row, each drawn by ViewHolder.designPopUpMenu
 * for its position, with the activity receiving the row's clicks.
 */
public class GameAdapter extends BaseAdapter {
    private static final int ROW_COUNT = 9;

    /** Rows whose button is pressed; the menu's list resets and empties it on finger up. */
    public static List<ViewHolder> clickView = new ArrayList<ViewHolder>();

    private final LayoutInflater inflater;
    private final CardGameActivity activity;

    public GameAdapter(LayoutInflater inflater, CardGameActivity activity) {
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ROW_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item_row, parent, false);
            holder = new ViewHolder(convertView, activity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.designPopUpMenu(position);
        return convertView;
    }
}
