/*
 * Manages turnover groups in a list. A button opens a name dialog that stores a new group, and
 * tapping a row opens a dialog that either renames the group or deletes it. Each change is written
 * through AppStorage.GroupTurnoverHandler. A fresh GroupTurnoverAdapter is then built from getAll
 * and set on the list, so the screen shows what storage returns after every edit. Deletion first
 * asks the price list storage whether any item still refers to the group, and refuses with a toast
 * if one does.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.GroupTurnoverAdapter;

/**
 * Lists the turnover groups and lets the user create, rename and delete them.
 *
 */
public class TurnoverGroupsActivity extends BaseActivity {

    /**
     * Replaced by a new instance after each change. The row click listener reads items from
     * whichever adapter is current at the time of the tap.
     */
    private GroupTurnoverAdapter adapter;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The theme is set before inflating so the layout picks up the chosen style. Unknown numbers
	// fall back to the default.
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
	setContentView(R.layout.groupturnover_listview);
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	final ActionBar actionBar = getSupportActionBar();
	// Any exception while configuring the action bar is ignored, so the screen still opens.
	try {
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setIcon(R.drawable.new_0017);
	    actionBar.setTitle(" " + App.getStr(R.string.statistic));
	    actionBar.setSubtitle(" " + App.getStr(R.string.turnover_group));
	} catch (Exception e) {

	}
	listview = (ListView) findViewById(R.id.waiter_speed_listview);

	Button button = (Button) findViewById(R.id.button_name);
	button.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// With allowEmptyInput set to false, OK stays disabled while the field is empty. A name
		// made only of spaces still passes but is not stored.
		new MaterialDialog.Builder(TurnoverGroupsActivity.this).title(R.string.new_group)
		.positiveText(R.string.ok).input(App.getStr(R.string.name), "", false, new MaterialDialog.InputCallback() {

		    @Override
		    public void onInput(MaterialDialog dialog, CharSequence input) {
			if (input.toString().trim().isEmpty()) return;
			GroupTurnover groupTurnover = new GroupTurnover();
			// Example: the input "  Bar  " is stored as "Bar".
			groupTurnover.setName(input.toString().trim());
			AppStorage.GroupTurnoverHandler.createOrUpdate(groupTurnover);
			// The list is reloaded from storage rather than appended to the old adapter, so its
			// contents and order match getAll.
			adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
			listview.setAdapter(adapter);

		    }

		}).show();
	    }
	});

	adapter = new GroupTurnoverAdapter(this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
	listview.setAdapter(adapter);
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> av, View arg1, int i, long arg3) {
		// gt is final so that both dialog callbacks, delete and rename, act on the same tapped
		// group.
		final GroupTurnover gt = adapter.getItem(i);
		if (gt != null){
		    new MaterialDialog.Builder(TurnoverGroupsActivity.this).title(R.string.new_group)
			    .positiveText(R.string.ok).negativeText(R.string.delete).onNegative(new MaterialDialog.SingleButtonCallback() {

				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
				    // a group still used by price list items must not be deleted
				    if (AppStorage.PriceListItemHandler.getPLIByGroupTurnOver(gt.getId()).isEmpty()){
					AppStorage.GroupTurnoverHandler.delete(gt);
					adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
					listview.setAdapter(adapter);
				    } else {
					Toast.makeText(App.getContext(), R.string.group_is_used, Toast.LENGTH_SHORT).show();
				    }
				}
			    }).input(App.getStr(R.string.name), gt.getName(), false, new MaterialDialog.InputCallback() {

				@Override
				public void onInput(MaterialDialog dialog, CharSequence input) {
				    // Renames the object the adapter already holds, then saves it and reloads the
				    // list. A name made only of spaces is not stored.
				    if (input.toString().trim().isEmpty()) return;
				    gt.setName(input.toString().trim());
				    AppStorage.GroupTurnoverHandler.createOrUpdate(gt);
				    adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
				    listview.setAdapter(adapter);

				}

			    }).show();
		}
	    }});
    }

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

}
