package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the users settings screen: one row per stored user with its name and role.
 * The list is read from storage again on every notifyDataSetChanged.
 *
 * Lists the users of the current app type.
 */
public class UserAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mUsers = new ArrayList<>();

    public UserAdapter(Context context) {
        mContext = context;
        loadUsers();
    }

    private void loadUsers() {
        List<User> users = AppStorage.UserHandler.getAll();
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
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(user.getRole() != null ? user.getRole().toString() : "");
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reload first, so an edited or added user shows up.
        loadUsers();
        super.notifyDataSetChanged();
    }
}
