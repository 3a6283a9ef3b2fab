/*
 * Lists each group of the current app type with a checkbox for the group's print-orders flag,
 * saving every change at once. The screen is built as in the bill printer variant: the theme from
 * PrefUtils is applied before the layout, then header colors per theme, then the action bar, then
 * GroupsAdapter with an empty view. The differences are the flag read and written on each group,
 * and that the header keeps the text from the layout.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.util.List;

public class PrintOrdersSettings extends BaseActivity{
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView for the views to pick it up. Theme 1 and
		// unknown values use PreferencesTheme.
		switch (PrefUtils.getTheme()) {
			case 1:
			default:
				setTheme(R.style.PreferencesTheme);
				break;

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
		}
		setContentView(R.layout.analysis_list);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		// Themes 2 to 5 recolor the header text and line2. Theme 1 and any other value leave the
		// layout colors in place.
		int i = PrefUtils.getTheme();
		switch (i) {
			case 1:
				break;

			case 2:
				((TextView) findViewById(R.id.text_list_print_groups)).setTextColor(App.getColors(R.color.awis_groups));
				findViewById(R.id.line2).setBackgroundColor(App.getColors(R.color.awis_groups));
				break;

			case 3:
				((TextView) findViewById(R.id.text_list_print_groups)).setTextColor(App.getColors(R.color.fresh_confirm));
				findViewById(R.id.line2).setBackgroundColor(App.getColors(R.color.fresh_confirm));
				break;

			case 4:
				((TextView) findViewById(R.id.text_list_print_groups)).setTextColor(App.getColors(R.color.coffe_pricelist_item));
				findViewById(R.id.line2).setBackgroundColor(App.getColors(R.color.coffe_pricelist_item));
				break;
			case 5:
				((TextView) findViewById(R.id.text_list_print_groups)).setTextColor(App.getColors(R.color.lady_item1));
				findViewById(R.id.line2).setBackgroundColor(App.getColors(R.color.lady_item1));
				break;
		}


		// A missing support action bar makes the first call throw. The exception is swallowed and
		// the remaining bar settings are skipped.
		final  ActionBar actionBar = getSupportActionBar();
		try {
			// Show the select button as a back button to return to the previous activity.
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setIcon(R.drawable.new_0022);


			actionBar.setTitle(R.string.preferences_print);
			actionBar.setSubtitle(R.string.preferences_print_orders_groups);
		} catch (Exception e) {
			// No more to do
		}

		// Groups are loaded once, when the adapter is created here. Resuming the activity does not
		// reload them.
		ListView listView = (ListView) findViewById(R.id.menuList);
		listView.setAdapter(new GroupsAdapter(this));

		// The empty view fills the content area and is shown by the list only while there are no
		// groups.
		View emptyView = getLayoutInflater().inflate(R.layout.activity_settings_print_orders_empty_list, null, false);
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both home and any other item close the screen through onBackPressed.
		switch (item.getItemId()) {
			case android.R.id.home:
				// When the select button is selected act as if the back button was pressed and finish the activity.
				onBackPressed();
				return true;

			default:
				// When the select button is selected act as if the back button was pressed and finish the activity.
				onBackPressed();
				return true;

		}

	}



	@Override
	protected void onResume() {
		super.onResume();

		context=this;

		// Runs on every resume, so the home-as-up setting and the toolbar background are applied
		// again after returning to this screen.
		try {
			// This is the support action bar set up in onCreate. Failures are swallowed so
			// onResume always finishes.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Holds the groups read at construction and builds one checkbox row per group. It saves
	 * through AppCache.GroupHandler while reading through AppStorage.GroupHandler.
	 */
	class GroupsAdapter extends BaseAdapter {
		Context mContext;
		List<Group> mGroups;
		LayoutInflater mInflater;
		
		public GroupsAdapter(Context context) {
			mContext = context;
			mGroups = AppStorage.GroupHandler.getAllGroupsThisAppType();
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
		    return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
		    return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
		    // Uses the group ID as the row id, not the position.
		    return mGroups.get(position).getGroupID();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
		    // Reused rows still carry listeners bound to an earlier group. Both listeners are set
		    // again below, so every tap writes to the group now shown.
		    if (view == null) {
		    	view = mInflater.inflate(R.layout.activity_settings_print_orders_group, parent, false);
		    }
		    
		    // Get the current group and show group name
		    final Group group = (Group) getItem(position);
		    TextView groupNameView = (TextView) view.findViewById(R.id.groupName);
		    groupNameView.setText(group.getName());

            final CheckBox printCheckBox = (CheckBox) view.findViewById(R.id.groupPrintCheckbox);
            printCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled itself on click
                    group.setPrintOrders(printCheckBox.isChecked());
                    // Save the value
                    AppCache.GroupHandler.update(group);
                }
            });
		    
		    // Programmatic setChecked does not call the OnClickListener, so binding a row never
		    // saves anything.
		    printCheckBox.setChecked(group.isPrintOrders());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap flips the checkbox itself, then stores the new value as the
                    // checkbox listener does. For example, a checked row becomes unchecked and the
                    // group is saved with print orders off.
                    printCheckBox.setChecked(!printCheckBox.isChecked());

                    group.setPrintOrders(printCheckBox.isChecked());
                    // Save the value
                    AppCache.GroupHandler.update(group);
                }
            });

		    return view;
		}
	}
}
