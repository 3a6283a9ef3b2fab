package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the user clicks settings screen: one row per user with the number of clicks the
 * user made on the POS screen, fastest users first.
 *
 * Read-only list of users with their click counters.
 */
public class UserClickAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mUsers;

    public UserClickAdapter(Context context) {
        mContext = context;
        // Same order as the waiter speed statistics: ascending average time between clicks.
        List<User> users = AppStorage.UserHandler.getAllOrderSpeed();
        mUsers = users != null ? users : new ArrayList<User>();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public User getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        User user = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                mContext.getString(R.string.user_clicks_count, user.getClicks()));
        return convertView;
    }
}
