/*
 * Shows the transactions stored between a start and end date. The range defaults to the span from
 * midnight one month ago to the last millisecond of today. onCreate computes the range, builds a
 * MonthAdapter that queries storage with it, and wires two buttons to DatePickerFragment dialogs.
 * A picked date is written straight into the activity's startDate or endDate field and the button
 * labels are redrawn. Calling notifyDataSetChanged on the adapter then re-runs the range query so
 * the list follows the new bounds.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists the transactions made within a selectable date range.
 *
 */
public class TransactionsJournalActivity extends BaseActivity {

    /**
     * The adapter set on this list is always a MonthAdapter, and onDateSet relies on that when it
     * casts it to refresh the rows.
     */
    ListView list;
    TextView dateSelected;
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
    /**
     * Both bounds start as the moment the activity is constructed. onCreate overwrites them with
     * whole-day values, and DatePickerFragment changes them afterwards.
     */
    Date startDate = new Date();
    Date endDate   = new Date();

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
	// The theme has to be applied before setContentView inflates any views. Theme numbers not
	// listed fall back to the default style.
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
	setContentView(R.layout.activity_transaction_journal);
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	final ActionBar actionBar = getSupportActionBar();
	// Any exception here, such as one from a null action bar, is swallowed so the screen still
	// opens without the bar set up.
	try {
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setIcon(R.drawable.new_0017);
	    actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
	    actionBar.setSubtitle(" " + App.getStr(R.string.transaction_journal));
	} catch (Exception e) {

	}
	// range from the start of the day one month ago to the end of today
	Calendar cal = Calendar.getInstance();
	Calendar today = Calendar.getInstance();
	cal.setTime(endDate);
	// Example: created on 15 March at 10:30, the start becomes 15 February 00:00:00.000. On 31
	// March, Calendar clamps the day to the last day of February.
	today.add(Calendar.MONTH, -1);
	today.set(Calendar.HOUR_OF_DAY, 0);
	today.set(Calendar.MINUTE, 0);
	today.set(Calendar.SECOND, 0);
	today.set(Calendar.MILLISECOND, 0);
	startDate = today.getTime();
	// The same calendar is reset to the construction time, so the end stays on today and is pushed
	// to 23:59:59.999.
	today.setTime(endDate);
	today.set(Calendar.HOUR_OF_DAY, 23);
	today.set(Calendar.MINUTE, 59);
	today.set(Calendar.SECOND, 59);
	today.set(Calendar.MILLISECOND, 999);
	endDate = today.getTime();
	list = (ListView) findViewById(R.id.menuList);
	// The adapter reads startDate and endDate in its constructor, so it must be created after both
	// have been computed.
	list.setAdapter(new MonthAdapter(this));
	// EMPTY VIEW OF LISTVIEW


	View header = getLayoutInflater().inflate(R.layout.analysis_transactions_list_empty, null, false);
	// The empty view is laid over the whole content area. setEmptyView lets the ListView show it
	// only while the adapter has no rows.
	addContentView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	list.setEmptyView(header);

	// BUTTON LISTENER
	Button dateStartButton = (Button) findViewById(R.id.dateStart);
	dateStartButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// The current bound travels to the dialog through its arguments, and the boolean tells
		// onDateSet which field to update.
		DialogFragment newFragment = new DatePickerFragment(startDate, true);
		newFragment.show(getFragmentManager(), "datePicker");
	    }
	});
	Button dateEndButton = (Button) findViewById(R.id.dateEnd);
	dateEndButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		DialogFragment newFragment = new DatePickerFragment(endDate, false);
		newFragment.show(getFragmentManager(), "datePicker");
	    }
	});

	dateStartButton.setText(dateFormat.format(startDate));
	dateEndButton.setText(dateFormat.format(endDate));
    }

    /**
     * Date dialog for one range bound. The no-argument constructor lets the framework re-create
     * the fragment. Keeping the date and flag in the arguments bundle makes them survive that
     * re-creation.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	public DatePickerFragment() {
	}

	public DatePickerFragment(Date date, Boolean start) {
	    Bundle args = new Bundle();
	    args.putSerializable("date", date);
	    args.putBoolean("start", start);
	    setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Calendar cal = Calendar.getInstance();
	    // The dialog opens on the day of the stored date. Calendar.MONTH is zero-based, which is
	    // what DatePickerDialog expects.
	    cal.setTime((Date) getArguments().getSerializable("date"));
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
	    TransactionsJournalActivity a = (TransactionsJournalActivity) getActivity();
	    Calendar selected = Calendar.getInstance();
	    // set(year, month, day) keeps the current time of day, and the branches below then
	    // overwrite the hour, minute and second.
	    selected.set(year, month, day);
	    if (getArguments().getBoolean("start")) {
		selected.set(Calendar.HOUR_OF_DAY, 0);
		selected.set(Calendar.MINUTE, 0);
		selected.set(Calendar.SECOND, 0);
		// A start that is not earlier than the current end is ignored without a message, so start
		// stays before end. The end branch applies the mirror rule.
		if (selected.getTime().compareTo(a.endDate) < 0) {
		    a.startDate = selected.getTime();
		}
	    } else {
		selected.set(Calendar.HOUR_OF_DAY, 23);
		selected.set(Calendar.MINUTE, 59);
		selected.set(Calendar.SECOND, 59);
		if (selected.getTime().compareTo(a.startDate) > 0) {
		    a.endDate =  selected.getTime();
		}
	    }

	    Button dateStartButton = (Button) a.findViewById(R.id.dateStart);
	    Button dateEndButton = (Button) a.findViewById(R.id.dateEnd);

	    // Both labels are redrawn in every case, so a rejected pick just shows the unchanged
	    // bound.
	    dateStartButton.setText(a.dateFormat.format(a.startDate));
	    dateEndButton.setText(a.dateFormat.format(a.endDate));
	    // refresh list
	    ((MonthAdapter) a.list.getAdapter()).notifyDataSetChanged();
	}
    }

    /**
     * Adapter over the transactions in the activity's current range. As an inner class it reads
     * the outer startDate and endDate each time it queries.
     */
    class MonthAdapter extends BaseAdapter {
	Context context;
	List<Transaction> transactions;

	public MonthAdapter(Context context) {
	    this.context = context;
	    transactions = AppStorage.TransactionHandler.getTransactionsInRange(startDate, endDate);
	}

	@Override
	public int getCount() {
	    return transactions.size();
	}

	@Override
	public Object getItem(int position) {
	    return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A recycled row is reused, and a new one is inflated only when the list has none to give.
	    if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.transaction_journal_item, parent, false);
	    }

	    Transaction t = (Transaction) getItem(position);


	    TextView transactionDate = (TextView) convertView.findViewById(R.id.transactionDate);
	    transactionDate.setText(dateTimeFormat.format(t.getTime()));

	    TextView transactionUser = (TextView) convertView.findViewById(R.id.transactionUser);
	    // If the user lookup throws, including when the transaction has no user, a fixed
	    // placeholder name is shown instead.
	    try {
		transactionUser.setText(AppStorage.UserHandler.getUser(t.getUser().getId()).getName());
	    } catch (Exception e) {
		transactionUser.setText("Fake name");
	    }

	    TextView transactionCredit = (TextView) convertView.findViewById(R.id.transactionTotal);
	    // BigDecimal.equals also compares scale, so only a zero of scale 0 takes the seconds
	    // branch; 0.00 is formatted as an amount. If either formatter throws, the recycled view
	    // keeps its previous text.
	    if (t.getAmount() == null || t.getAmount().equals(BigDecimal.ZERO)) {
		try {
		    transactionCredit.setText(BillingUtils.convertSec(t.getAmountSec()));
		} catch (Exception e) {

		}
	    } else {
		try {
		    transactionCredit.setText(BillingUtils.convert(t.getAmount()));
		} catch (Exception e) {

		}
	    }

	    TextView transactionNote = (TextView) convertView.findViewById(R.id.transactionNote);
	    if (t.getNote() != null && !t.getNote().isEmpty()) {
		transactionNote.setText(t.getNote());
	    } else {
		// The note is cleared explicitly because a recycled view may still hold another
		// transaction's note.
		transactionNote.setText("");
	    }
	    return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
	    // The query is re-run before notifying, so the rows reflect the current bounds rather than
	    // the list loaded at construction.
	    this.transactions = AppStorage.TransactionHandler.getTransactionsInRange(startDate, endDate);
	    super.notifyDataSetChanged();
	}
    }

}
