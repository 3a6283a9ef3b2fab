/*
 * Lists the work shifts inside a chosen date range with per-shift payment totals, lets the user
 * move the range with date pickers, opens a shift's detail screen on tap, and emails an HTML
 * turnover report for the range. onCreate applies the theme, sets up the toolbar and buttons, and
 * sets a default range of one month back from midnight through the end of today. It then calls
 * startAdapter, which loads shifts on a background thread in two passes and posts each result to
 * the UI thread. DatePickerFragment writes a new bound back into the activity and reloads.
 * sendEmail sends the body built by getBodyEmail through APICallManager, and the reply arrives in
 * onAPICallRespond.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftStatsEntity;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.ShiftAdapter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressWarnings("PMD")
public class StatisticsOverviewActivity extends BaseActivity implements APICallListener, ShiftAdapter.OnItemClickShift {
	/**
	 * Most recently created instance, kept in a static field; the loader thread, the email dialog
	 * builder and the static progress helpers all reach the activity through it.
	 */
	private static Context context;
	/**
	 * Progress dialog shared by the static makeProgress and dismistakeProgress.
	 */
	private static MaterialDialog matt;
	TextView dateSelected;
	RecyclerView list;
	protected APICallManager mAPICallManager;
	/**
	 * Default-locale date format used for the labels of the two range buttons.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance();
	/**
	 * Range bounds that startAdapter and getBodyEmail read. onCreate normalises them, and
	 * DatePickerFragment.onDateSet replaces them.
	 */
	Date startDate = new Date();
	Date endDate = new Date();
	/**
	 * Calendars last accepted by the date picker; they are only written here, while the Date
	 * fields drive the queries.
	 */
	Calendar starts = new GregorianCalendar();
	Calendar ends = new GregorianCalendar();
	/**
	 * Row label pattern: two-digit day, month and year, then 24-hour time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
	/**
	 * Field list that is only reset after a complete load; the loader builds its own local list of
	 * the same name.
	 */
	List<ShiftStatsEntity> LSSE = new ArrayList<>();
	/**
	 * Incremented on every startAdapter call; each UI post compares the value it captured, so only
	 * the newest load updates the adapter. For example, if load 1 is still summing when a date
	 * pick starts load 2, load 1's posts are dropped.
	 */
	private int loadGeneration;


	/**
	 * Orders shifts by end time, latest first, because it compares the other shift's end against
	 * this one, reversing the natural order.
	 */
	private static final Comparator<WorkShift> SHIFT_COMPARATOR = new Comparator<WorkShift>() {
		@Override
		public int compare(WorkShift workShift, WorkShift otherShift) {
			Date end = workShift.getEnd();
			Date otherEnd = otherShift.getEnd();

			return otherEnd.compareTo(end);
		}
	};

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// The theme has to be applied before setContentView so the layout inflates with it.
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

		setContentView(R.layout.activity_statistics_overview);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		final ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar can return null; any exception is swallowed so the screen still
		// opens without the toolbar setup.
		try {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setIcon(R.drawable.new_0017);

			actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
			actionBar.setSubtitle(" " + App.getStr(R.string.preferences_statistics_old));
		} catch (Exception ignored) {
		}

		Button back_button = (Button) findViewById(R.id.backButtonJournal);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		final Button printer_button = (Button) findViewById(R.id.printBowaTimeJournal);

		// Hidden only when fiscal mode is off and the fiscal type is not "BOWA"; either condition
		// alone keeps the button visible.
		if (!PrefUtils.isFiskal() && (!PrefUtils.getFiskalType().equals("BOWA"))) {
			printer_button.setVisibility(View.GONE);
		}

		printer_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Default start is one calendar month before now at 00:00:00.000; opened on the 15th, it
		// becomes the 15th of the previous month at midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		startDate = cal.getTime();

		// Default end is today at 23:59:59.999, so the whole current day falls inside the range.
		cal.setTime(endDate);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		endDate = cal.getTime();

		list = (RecyclerView) findViewById(R.id.menuList);

		final LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		list.setLayoutManager(llm);
		// Starts empty; startAdapter fills it later through updateThis.
		final ShiftAdapter adapter = new ShiftAdapter(new ArrayList<ShiftStatsEntity>(), this);
		list.setAdapter(adapter);


		// Must run after the adapter is attached, because the UI posts cast list.getAdapter() to
		// ShiftAdapter.
		startAdapter();

		Button dateStart = (Button) findViewById(R.id.dateStart);
		dateStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the current bound plus a flag saying which bound to write back.
				DialogFragment newFragment = new DatePickerFragment(startDate, true);
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		dateStart.setText(dateFormat.format(startDate));
		Button dateEnd = (Button) findViewById(R.id.dateEnd);
		dateEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment(endDate, false);
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		dateEnd.setText(dateFormat.format(endDate));

		Button send_report= (Button) findViewById(R.id.sendReport);
		send_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailDialog();
			}
		});
		// Button backgrounds follow the same theme numbers as the activity theme chosen above.
		switch (PrefUtils.getTheme()) {
			case 2:
				back_button.setBackgroundResource(R.drawable.awis_button_selector);
				printer_button.setBackgroundResource(R.drawable.awis_button_selector);
				send_report.setBackgroundResource(R.drawable.awis_button_selector);
				break;

			case 3:
				back_button.setBackgroundResource(R.drawable.fresh_button_selector);
				printer_button.setBackgroundResource(R.drawable.fresh_button_selector);
				send_report.setBackgroundResource(R.drawable.fresh_button_selector);
				break;

			case 4:
				back_button.setBackgroundResource(R.drawable.coffe_button_selector);
				printer_button.setBackgroundResource(R.drawable.coffe_button_selector);
				send_report.setBackgroundResource(R.drawable.coffe_button_selector);
				break;

			case 5:
				back_button.setBackgroundResource(R.drawable.lady_button_selector);
				printer_button.setBackgroundResource(R.drawable.lady_button_selector);
				send_report.setBackgroundResource(R.drawable.lady_button_selector);
				break;

			default:
				back_button.setBackgroundResource(R.drawable.blue_button_selector);
				printer_button.setBackgroundResource(R.drawable.blue_button_selector);
				send_report.setBackgroundResource(R.drawable.blue_button_selector);
				break;
		}
	}

	private void startAdapter() {
		// Loads in two passes: first rows with names and "..." placeholders, then each shift's
		// sums filled in one at a time.
		final int generation = ++loadGeneration;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread so the storage query and the per-shift sums stay off the UI
				// thread.
				List<WorkShift> workShiftsInBetween = AppStorage.WorkShiftHandler.getWorkShiftsInBetween(startDate, endDate);
				// Reverses the storage order, so rows appear in the opposite order to what
				// getWorkShiftsInBetween returns.
				Collections.reverse(workShiftsInBetween);
				final List<ShiftStatsEntity> LSSE = new ArrayList<>();
				for (WorkShift ws:workShiftsInBetween){
					ShiftStatsEntity sse = new ShiftStatsEntity();
					sse.setIdShift(ws.getId());
					sse.setWorkShiftName(sdf.format(ws.getStart()) + " - " + sdf.format(ws.getEnd()));
					sse.setWorkShiftTotalCash("...");
					sse.setWorkShiftTotalCard("...");
					sse.setWorkShiftTotalTicket("...");
					sse.setWorkShiftTotal("...");
					LSSE.add(sse);
				}
				((StatisticsOverviewActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (generation == loadGeneration) ((ShiftAdapter) list.getAdapter()).updateThis(LSSE);
					}
				});
				// set to false when the totals could not be filled for every shift
				boolean end = true;
				// Index i addresses both lists, because LSSE was built from workShiftsInBetween in
				// the same order.
				for (int i = 0;i<workShiftsInBetween.size();i++) {
					WorkShift ws = workShiftsInBetween.get(i);
					BigDecimal cash = TransactionUtils.getSumForShiftByMethod(ws.getId(), BillItem.PaymentMethod.CASH.toString());
					BigDecimal online = TransactionUtils.getSumForShiftByMethod(ws.getId(), BillItem.PaymentMethod.ONLINE.toString());
					BigDecimal faktura = TransactionUtils.getSumForShiftByMethod(ws.getId(), BillItem.PaymentMethod.FAKTURA.toString());
					BigDecimal card = TransactionUtils.getSumForShiftByMethod(ws.getId(), BillItem.PaymentMethod.CARD.toString());
					BigDecimal ticket = TransactionUtils.getSumForShiftByMethod(ws.getId(), BillItem.PaymentMethod.TICKET.toString());
					BigDecimal otherCurrency = TransactionUtils.getSumForShiftOtherCurrency( ws.getId());

					try {
					LSSE.get(i).setWorkShiftTotalCash(BillingUtils.convert(cash));
					LSSE.get(i).setWorkShiftTotalCard(BillingUtils.convert(card));
					LSSE.get(i).setWorkShiftTotalTicket(BillingUtils.convert(ticket));
					// The grand total adds six amounts: cash, card, ticket, other currency,
					// FAKTURA and ONLINE, although only cash, card and ticket get their own
					// fields. With cash 100, card 50 and the rest zero, the total is 150.
					LSSE.get(i).setWorkShiftTotal(BillingUtils.convert(cash.add(card).add(ticket).add(otherCurrency).add(faktura).add(online)));

					((StatisticsOverviewActivity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation == loadGeneration) ((ShiftAdapter) list.getAdapter()).updateThis(LSSE);
						}
					});
					}catch (Exception e){
						// Any exception, for instance a null amount making add throw, stops the
						// loop. The remaining rows keep "..." and the final post is skipped.
						end = false;
						break;
					}
				}
				// Final refresh, run only when every shift got its totals.
				if (end){((StatisticsOverviewActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (generation == loadGeneration) ((ShiftAdapter) list.getAdapter()).updateThis(LSSE);
						// Clears the activity's field list, not the local list just shown.
						StatisticsOverviewActivity.this.LSSE = new ArrayList<>();
					}
				});}
			}
		});
		t.start();
	}

	/**
	 * The framework needs the public no-argument constructor to recreate the fragment. The date
	 * and flag travel in the arguments Bundle so they survive that.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		public DatePickerFragment() {
		}

		public DatePickerFragment(Date d, Boolean start) {
			Bundle args = new Bundle();
			args.putSerializable("date", d);
			args.putBoolean("start", start);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the given date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// The bound passed in becomes the picker's initial day.
			c.setTime((Date) getArguments().getSerializable("date"));
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			StatisticsOverviewActivity a = (StatisticsOverviewActivity) getActivity();
			Calendar c = Calendar.getInstance();
			// set(year, month, day) keeps the current time of day, so the comparison below runs
			// before the time is normalised.
			c.set(year, month, day);
			if (getArguments().getBoolean("start")) {
				// A new start is accepted only if it lies before the current end; otherwise it is
				// ignored. For example, with the end on the 10th at 23:59:59.999, picking the 11th
				// as start is rejected.
				if ((c.getTime().compareTo(a.endDate)) < 0) {
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					a.startDate = c.getTime();
					a.starts = c;
				}

			} else {
				// A new end is accepted only if it lies after the current start.
				if ((c.getTime().compareTo(a.startDate)) > 0) {
					c.set(Calendar.HOUR_OF_DAY, 23);
					c.set(Calendar.MINUTE, 59);
					c.set(Calendar.SECOND, 59);
					c.set(Calendar.MILLISECOND, 999);
					a.endDate = c.getTime();
					a.ends = c;
				}
			}
			((Button) a.findViewById(R.id.dateStart)).setText(a.dateFormat.format(a.startDate));
			((Button) a.findViewById(R.id.dateEnd)).setText(a.dateFormat.format(a.endDate));
			// Reloads even when the pick was rejected; the generation counter drops any load still
			// running.
			a.startAdapter();
		}
	}

	@Override
	public void onShiftClick(ShiftStatsEntity shiftOverviewItem) {


		// The detail screen receives the shift id under the "workShiftID" extra.
		Intent i = new Intent(getApplicationContext(), StatsWorkshiftActivity.class);
		i.putExtra("workShiftID", shiftOverviewItem.getIdShift());
		startActivity(i);
	}



	/**
	 * Formats as ddMMyyyy, with no separators.
	 */
	private static String DateToString(Calendar calendar) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
		return dateFormat.format(calendar.getTime());
	}

	private void emailDialog() {


		// The input is prefilled with the stored statistics address, and the false argument
		// disallows empty input. The typed text goes straight to sendEmail.
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.title(R.string.title_pref_email_stat)
				.input(
						null, PrefUtils.getSendEmailStatEmail(), false,
						new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {
								sendEmail(input.toString());
							}
						}
				)
				.show();
	}

	private void sendEmail(String toEmail){
		// Only sends when online; offline, nothing happens and no message is shown.
		if (NetworkingUtils.INSTANCE.isOnline()) {
			mAPICallManager = new APICallManager();
			// Send timestamp including seconds, passed with the request.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

			String dtSent = sdf.format(new Date());
			PostEmailRequest postEmailRequest = new PostEmailRequest("noreply@mail.example", getString(R.string.turnover_report), toEmail, dtSent, getBodyEmail());
			// This activity is the listener, so the reply comes back through onAPICallRespond.
			mAPICallManager.executeTask(postEmailRequest, this);
		}
	}

	private String getBodyEmail() {
		// Queries the shifts again on the calling thread and keeps the storage order, unlike the
		// reversed on-screen list.
		List<WorkShift> workShiftsInBetween = AppStorage.WorkShiftHandler.getWorkShiftsInBetween(startDate, endDate);

		List<BigDecimal> turnoverList =  new ArrayList<>();
		BigDecimal allTurnover = BigDecimal.ZERO;
		List<BigDecimal> cashList =  new ArrayList<>();
		List<BigDecimal> cardList =  new ArrayList<>();
		List<BigDecimal> ticketList =  new ArrayList<>();
		List<BigDecimal> stornoList =  new ArrayList<>();
		List<BigDecimal> discountList =  new ArrayList<>();

		StringBuilder strBuilder = new StringBuilder();

		if (workShiftsInBetween != null) {
			for (WorkShift workShift : workShiftsInBetween) {
				// getSumForShiftNew is called twice per shift: once for the row value and once for
				// the running total.
				turnoverList.add(TransactionUtils.getSumForShiftNew(workShift.getId()));
				allTurnover = allTurnover.add(TransactionUtils.getSumForShiftNew(workShift.getId()));
				cashList.add(TransactionUtils.getSumForShiftByMethod(workShift.getId(), BillItem.PaymentMethod.CASH.toString()));
				cardList.add(TransactionUtils.getSumForShiftByMethod(workShift.getId(), BillItem.PaymentMethod.CARD.toString()));
				ticketList.add(TransactionUtils.getSumForShiftByMethod(workShift.getId(), BillItem.PaymentMethod.TICKET.toString()));
				// Cancelled amounts are summed under the method string "Storno".
				stornoList.add(TransactionUtils.getSumForShiftByMethod(workShift.getId(), "Storno"));
				discountList.add(TransactionUtils.getSumForShiftDiscount(workShift.getId()));
			}

			SimpleDateFormat sdfDay = new SimpleDateFormat("dd.MM.yyyy");

			// Builds a seven-column HTML table: a title row with the range, a row with the overall
			// turnover, a header row, then one row per shift.
			strBuilder.append("<table style=\"width:100%\">");

			strBuilder.append("<tr>");
			strBuilder.append("<td colspan = 7>");
			strBuilder.append("<h2 style='text-align:center'>");
			strBuilder.append(sdfDay.format(startDate));
			strBuilder.append(" - ");
			strBuilder.append(sdfDay.format(endDate));
			strBuilder.append("</h2>");
			strBuilder.append("</td>");
			strBuilder.append("</tr>");
			strBuilder.append("<tr>");
			strBuilder.append("<td colspan = 7>");
			strBuilder.append("<h3 style='text-align:center'>");
			strBuilder.append(App.getStr(R.string.total_price));
			strBuilder.append(BillingUtils.convert(allTurnover));
			strBuilder.append("</h3>");
			strBuilder.append("</td>");
			strBuilder.append("</tr>");
			strBuilder.append("<tr>");
			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.statistics_overview_workshift));
			strBuilder.append("</td>");


			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.statistics_overview_turnover));
			strBuilder.append("</td>");

			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.statistics_overview_cash));
			strBuilder.append("</td>");

			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.statistics_overview_card));
			strBuilder.append("</td>");

			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.paid_with_meal_ticket));
			strBuilder.append("</td>");
			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.statistics_workshift_cancelled));
			strBuilder.append("</td>");
			strBuilder.append("<td>");
			strBuilder.append(App.getStr(R.string.statistics_workshift_discount));
			strBuilder.append("</td>");

			strBuilder.append("</tr>");

			for (int i = 0; i < workShiftsInBetween.size(); i++) {

				strBuilder.append("<tr>");

				strBuilder.append("<td>");
				// Shift times here use the locale's short date-time style, not the sdf pattern
				// used on screen.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				strBuilder.append(df.format(workShiftsInBetween.get(i).getStart())
						+ " - "
						+ df.format(workShiftsInBetween.get(i).getEnd()));
				strBuilder.append("</td>");

				strBuilder.append("<td>");
				strBuilder.append(BillingUtils.convert(turnoverList.get(i)));
				strBuilder.append("</td>");

				strBuilder.append("<td>");
				strBuilder.append(BillingUtils.convert(cashList.get(i)));
				strBuilder.append("</td>");

				strBuilder.append("<td>");
				strBuilder.append(BillingUtils.convert(cardList.get(i)));
				strBuilder.append("</td>");
				strBuilder.append("<td>");
				strBuilder.append(BillingUtils.convert(ticketList.get(i)));
				strBuilder.append("</td>");
				strBuilder.append("<td>");
				strBuilder.append(BillingUtils.convert(stornoList.get(i)));
				strBuilder.append("</td>");
				strBuilder.append("<td>");
				strBuilder.append(BillingUtils.convert(discountList.get(i)));
				strBuilder.append("</td>");

				strBuilder.append("</tr>");
			}


			strBuilder.append("</table>");


		}

		// When the shift list is null the body is an empty string.
		return strBuilder.toString();
	}

	@Override
	public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
		// Only PostEmailRequest replies are handled.
		if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
			handleEmailResponse((Response<EmailEntity>) response, task, status);
		}
		// Every outstanding task is cancelled after any reply.
		mAPICallManager.cancelAllTasks();
	}

	private void handleEmailResponse(Response<EmailEntity> response, APICallTask task,
									 ResponseStatus status) {
		// On error, the status and error details are logged and the server's message is shown in a
		// toast.
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
				EmailEntity emailEntity = response.getResponseObject();
				// The success toast appears only when the reply entity is present and reports ok.
				if (emailEntity != null && emailEntity.getOk()) {
					Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Failures are not reported to the user.
	 */
	@Override
	public void onAPICallFail(APICallTask task, ResponseStatus responseStatus, Exception e) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				return true;
		}
		// Any other item also leads back, so every menu selection closes the screen.
		onBackPressed();
		return true;
	}
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		StatisticsOverviewActivity.context = context;
	}

	/**
	 * Posts to the UI thread so it can be called from a background thread. The dialog cannot be
	 * cancelled by the user and stays until dismistakeProgress runs.
	 */
	public static void makeProgress() {
		((StatisticsOverviewActivity) StatisticsOverviewActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				matt = new MaterialDialog.Builder(getContext())
						.title(R.string.wait)
						.content(R.string.please_wait)
						.progress(true, 0)
						.canceledOnTouchOutside(false)
						.cancelable(false)
						.autoDismiss(false)
						.show();
			}
		});

	}
	public static void dismistakeProgress() {
		// Closes the shared dialog; any exception, such as the dialog never having been created,
		// is swallowed.
		try {
			matt.setCancelable(true);
			matt.dismiss();
			matt.cancel();
		} catch (Exception ignored) {
		}
	}
}
