/*
 * Lists each user with their average order time, shown in seconds with one decimal place. onCreate
 * loads the users from AppStorage.UserHandler.getAllOrderSpeed once and adds a header row. It then
 * hands the users to WaiterSpeedAdapter, which fills each row from the user's name and average
 * time. The data is not reloaded while the screen stays open.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.util.List;

/**
 * Shows the average order speed of each waiter.
 *
 */
public class WaiterSpeedActivity extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
	    // app icon in action bar clicked; go home
	    onBackPressed();
	    return true;
	default:
	    onBackPressed();
	    return true;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The theme must be applied before setContentView inflates the layout. Unknown numbers use the
	// default style.
	switch (PrefUtils.getTheme()) {
	case 2:
	    setTheme(R.style.PreferencesThemeAwis);
	    break;
	case 3:
	    setTheme(R.style.PreferencesThemeFresh);
	    break;
	case 4:
	    setTheme(R.style.PreferencesThemeCoffe);
	    break;
	case 5:
	    setTheme(R.style.PreferencesThemeLady);
	    break;
	default:
	    setTheme(R.style.PreferencesTheme);
	}
	setContentView(R.layout.waiter_speed_activity);
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	final ActionBar actionBar = getSupportActionBar();
	// Any exception while configuring the action bar, such as one from a null bar, is ignored.
	try {
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setIcon(R.drawable.new_0017);
	    actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
	    actionBar.setSubtitle(" " + App.getStr(R.string.preferences_click));
	} catch (Exception e) {

	}
	
	ListView listview = (ListView) findViewById(R.id.waiter_speed_listview);
	List<User> users = AppStorage.UserHandler.getAllOrderSpeed();
	View listHeader = getLayoutInflater().inflate(R.layout.listview_header, null);
        TextView header = (TextView) listHeader.findViewById(R.id.listview_header_name);
        header.setText(getResources().getString(R.string.preferences_waiter_speed));

        // The header is added before setAdapter, which older Android versions require. It takes
        // list position 0, ahead of the adapter rows.
        listview.addHeaderView(listHeader);
	listview.setAdapter(new WaiterSpeedAdapter(this, users));
	
    }

    /**
     * Adapter over the list of users passed in. Row positions map directly to indexes in that
     * list.
     */
    public class WaiterSpeedAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity Act;
	private List<User> Data;

	public WaiterSpeedAdapter(Activity act, List<User> data) {
	    this.Act = act;
	    this.Data = data;
	    inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
	    return this.Data.size();
	}

	public User getItem(int position) {
	    return this.Data.get(position);
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

	    View vi = convertView;

	    // A recycled row is reused, and a new one is inflated only when none is supplied.
	    if (convertView == null) {
		vi = inflater.inflate(R.layout.waiter_speed_listview, null);
	    }

	    TextView name = (TextView) vi.findViewById(R.id.waiter_speed_name);
	    TextView speed = (TextView) vi.findViewById(R.id.waiter_speed_speed);
	    User user = this.Data.get(position);
	    name.setText(user.getName());

	    // average time in tenths of a second, shown with a decimal comma
	    String time = String.valueOf(user.getAvarageTime() / 100L);
	    if (user.getAvarageTime() / 100L < 10L){
	    speed.setText("0" + new StringBuilder(time).insert(time.length() - 1, ",")
		    .toString() + " s");
	    } else {
		speed.setText(new StringBuilder(time).insert(time.length() - 1, ",")
			    .toString() + " s");
	    }

	    return vi;
	}
    }
}
