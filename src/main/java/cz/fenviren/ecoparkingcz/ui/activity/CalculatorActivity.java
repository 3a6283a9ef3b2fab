/*
 * Runs the calculator screen inside a navigation drawer and handles what happens around a sale:
 * closing the work shift, emailing reports and bills, reversing (storno) bills, and sending EET
 * records. Closing a shift goes through shiftEnd, which reads the last work shift into
 * PexesoActivity.sShiftId; makeStats then totals that shift's bills, and printShift mails the HTML
 * from getBodyOfMailNew. Every network request is sent through the static mAPICallManager with
 * this activity as listener, so results come back to onAPICallRespond or onAPICallFail and are
 * routed by request class. The static context, set in onCreate, lets other classes call
 * makeProgress, makeToolbarTitle and checkEET. Those helpers cast it to CalculatorActivity, so
 * they need onCreate to have run first. A background thread started by checkEET resends unsent EET
 * records until the store reports none left.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.CharMatcher;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CalStatsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CalVatStats;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.interfaces.StatsPrintInterface;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.Scanner.BarcodeScanner;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StornoCalDialogAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorMacroFragment;
import cz.fenviren.ecoparkingcz.ui.threat.ExportThreat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity receives API results, drawer clicks, storno picks from StornoCalDialogAdapter and
 * print-finished callbacks from the shift statistics printout. Much of its state is static, so it
 * is shared with other screens and outlives a single activity instance.
 */
public class CalculatorActivity extends BaseActivity
	implements APICallListener, NavigationView.OnNavigationItemSelectedListener, StornoCalDialogAdapter.OnItemClick, StatsPrintInterface {

	/**
	 * Each send replaces this with a new manager (printShift, sendEmailWithBill,
	 * getmAPICallManager). onAPICallRespond then calls finishTask on whichever manager is stored
	 * at that moment.
	 */
	private static APICallManager mAPICallManager;
	public static boolean helpCurrency;
	/**
	 * Read and written through getHelpCurrency and setHelpCurrency. It starts at 1.
	 */
	public static int helpCurrencyThird = 1;
	/**
	 * Starts true and is set false the first time onResume starts an Ingenico terminal. Because it
	 * is static, the terminal start runs at most once per process, not once per activity instance.
	 */
	private static boolean startWithCheck = true;

	public static int getHelpCurrency() {
		return helpCurrencyThird;
	}

	public static void setHelpCurrency(int helpCurrencyThird) {
		CalculatorActivity.helpCurrencyThird = helpCurrencyThird;

	}

	/**
	 * This is not a plain getter: every call stores a new APICallManager in the static field and
	 * returns it.
	 */
	public static APICallManager getmAPICallManager() {
		mAPICallManager = new APICallManager();
		return mAPICallManager;
	}

	public static Toolbar toolbar;
	/**
	 * The progress dialog shared by makeProgress and dismistakeProgress. Each makeProgress call
	 * overwrites it, so dismistakeProgress only closes the most recent dialog.
	 */
	public static MaterialDialog mat;
	DrawerLayout drawer;
	/**
	 * Set to this in onCreate. Static helpers and API callbacks cast it back to
	 * CalculatorActivity.
	 */
	public static Context context;


	/**
	 * super is not called, so Back never finishes this screen by itself. Instead it starts
	 * InstallActivity on top of it, using the shared context.
	 */
	@Override
	public void onBackPressed() {
		Context mContext = getContext();
		Intent intent = new Intent(mContext, InstallActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code first goes to BarcodeScanner.decodeASCII, so keystrokes from a
		// keyboard-style scanner are collected. Normal key handling then continues.
		BarcodeScanner.decodeASCII(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the inflated
		// views would not use it. It is applied only when the theme preference is 5.
		if (PrefUtils.getTheme() == 5) {
			setTheme(R.style.CalculatorLadyTheme);
		}
		super.onCreate(savedInstanceState);
		// Assigned before anything else, so static helpers called during setup already see this
		// instance.
		context = this;
		setContentView(R.layout.drawer_activity);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer is kept locked closed, so it cannot be swiped open. Closing it locks it
		// again, which means the toolbar button at onClick below is the only way in.
		ActionBarDrawerToggle toogle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
			R.string.navigation_drawer_close) {

			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		drawer.addDrawerListener(toogle);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Brings the toolbar's drawer icon in line with the drawer's current closed state.
		toogle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.inflateMenu(R.menu.calculator_drawer);
		navigationView.setNavigationItemSelectedListener(this);
		LayoutInflater li = getLayoutInflater();
		// The header is inflated by hand, filled with the user's name, and only then attached at
		// addHeaderView. If there is no logged user or the lookup throws, the exception is printed
		// and the header keeps its layout text.
		View headerView = li.inflate(R.layout.nav_header_main, null, false);
		try {
			TextView userID = (TextView) headerView.findViewById(R.id.user_name);
			userID.setText(PrefUtils.getLoggedUser().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlocked before opening, so that while it is open the user can also drag it
				// shut. onDrawerClosed then locks it again.
				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				drawer.openDrawer(GravityCompat.START);

			}
		});

		navigationView.addHeaderView(headerView);

		// Asks the decor view to hide the status bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		// Starts the EET resend thread, but only if auto-resend is enabled and no checker is
		// already alive.
		checkEET();

	}




	/**
	 * Sets the title to the number_of_ticket string, a space, and the given number; for example
	 * "42" gives "<number_of_ticket> 42". It throws ClassCastException if context is not a
	 * CalculatorActivity. It does nothing when there is no support action bar.
	 */
	public static void makeToolbarTitle(String number) {
		ActionBar ab = ((CalculatorActivity) context).getSupportActionBar();
		if (ab != null) {
			ab.setTitle(App.getStr(R.string.number_of_ticket) + " " + number);
		}
	}

	/**
	 * Posted to the UI thread, so it can be called from background threads. The dialog is
	 * indeterminate and can't be dismissed by touch or back; only dismistakeProgress closes it.
	 */
	public static void makeProgress() {
		((CalculatorActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mat = new MaterialDialog.Builder(context).title(R.string.wait).progress(true, 0).canceledOnTouchOutside(false)
					.cancelable(false).autoDismiss(false).show();
			}
		});
	}

	/**
	 * The same dialog as makeProgress, but with a caller-given title, for example the
	 * ministry-wait text used in onItem.
	 */
	public static void makeProgress(final String s) {
		((CalculatorActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mat = new MaterialDialog.Builder(context).title(s).progress(true, 0).canceledOnTouchOutside(false).cancelable(false)
					.autoDismiss(false).show();
			}
		});
	}

	/**
	 * Shows a long snackbar with white text on the awis_confirm background. The text view is
	 * looked up by the library's snackbar_text id.
	 */
	public static void makeSnackBar(View view, int mess_id) {
		Snackbar snackbar = Snackbar.make(view, mess_id, Snackbar.LENGTH_LONG);
		ViewGroup snackbarView = (ViewGroup) snackbar.getView();
		((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(App.getColors(R.color.white));
		snackbarView.setBackgroundColor(App.getColors(R.color.awis_confirm));
		snackbar.show();
	}

	/**
	 * Makes the dialog cancelable, then both dismisses and cancels it. Any exception is swallowed,
	 * including a NullPointerException when no progress dialog has been shown yet.
	 */
	public static void dismistakeProgress() {
		try {
			mat.setCancelable(true);
			mat.dismiss();
			mat.cancel();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the shared context. When it is null, it stores and returns a newly constructed
	 * CalculatorActivity that the system never started.
	 */
	public static Context getContext() {
		if (context == null) {
			context = new CalculatorActivity();
		}
		return context;
	}

	/**
	 * Lets other code replace the shared context. Callers that cast it to CalculatorActivity then
	 * rely on the new value being one.
	 */
	public static void setContext(Context context) {
		CalculatorActivity.context = context;
	}


	/**
	 * After the menu is inflated, the sale item is hidden for users without PERM_DISCOUNT_PAY. If
	 * getLoggedUser fails, the exception is swallowed after inflation, so the sale item stays
	 * visible. It always returns true, so the menu is always shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.calculacka_menu, menu);
			if (!PrefUtils.getLoggedUser().getPerm(User.PERM_DISCOUNT_PAY)) {
				menu.findItem(R.id.sale).setVisible(false);
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both actions call methods on a newly constructed CalculatorFragment that is not attached
		// to this activity.
		switch (item.getItemId()) {
			case R.id.pay:
				new CalculatorFragment().showHistory();
				break;
			case R.id.sale:
				// Opens a numeric, non-empty input dialog and passes the clamped percentage to
				// showSale. Text that won't parse becomes 0, values below 0 become 0, and values
				// above 100 become 100. For example, "150" gives 100 and "25" gives 25.
				new MaterialDialog.Builder(getContext()).title(R.string.sale).inputType(InputType.TYPE_CLASS_NUMBER)
					.input("%", "", false, new MaterialDialog.InputCallback() {
						@Override
						public void onInput(MaterialDialog materialDialog, CharSequence cs) {
							BigDecimal percentage;
							BigDecimal zero = BigDecimal.ZERO;
							try {
								percentage = new BigDecimal(cs.toString().trim());
							} catch (Exception e) {
								percentage = zero;
								e.printStackTrace();
							}
							if (percentage.compareTo(BigDecimal.ZERO) < 0) {
								percentage = zero;
							}
							if (percentage.compareTo(new BigDecimal("100")) > 0) {
								percentage = new BigDecimal("100");
							}
							new CalculatorFragment().showSale(percentage);
						}
					}).show();
				break;
		}
		return true;
	}

	/**
	 * Requires PERM_SHIFT_END; without it, only a toast is shown. Steps in order: start the
	 * optional backup export, find the last work shift, publish its id for makeStats, email the
	 * stats if enabled, end the shift, and open InstallActivity. Ingenico balancing runs after the
	 * shift branch, so it happens even when no shift was found.
	 */
	private void shiftEnd() {
		User loggedUser = PrefUtils.getLoggedUser();
		if (loggedUser != null && loggedUser.getPerm(User.PERM_SHIFT_END)) {

			if (PrefUtils.getBackUpShiftEnd()) {
				// The export runs on its own thread, alongside the rest of this method, which does
				// not wait for it.
				ExportThreat exportThreat = new ExportThreat();
				exportThreat.start();
			}
			WorkShift workShift = null;
			try {
				// Any failure while loading the shift is treated as no running shift.
				workShift = AppStorage.WorkShiftHandler.getLast();
			} catch (Exception e) {

			}
			if (workShift != null) {
				// Must be set before makeStats, which reads this static field to choose which
				// shift's bills to total.
				PexesoActivity.sShiftId = workShift.getId();
				if (PrefUtils.getSendEmailStat()) {
					// The stats are computed synchronously, before endShift is called below. The
					// email itself is sent asynchronously.
					CalStatsEntity e = makeStats();
					printShift(e);
				}

				AppStorage.WorkShiftHandler.endShift();
				Intent intent = new Intent(this, InstallActivity.class);
				startActivity(intent);

			} else {
				Toast.makeText(App.getContext(), "no shift running", Toast.LENGTH_SHORT).show();
			}
			if (PrefUtils.isTerminalUsed() && "Ingenico".equals(PrefUtils.getTypePaymentTerminal())) {
				mPOSValuest.getsMPOS().ballancing();
			}
		} else {
			Toast.makeText(App.getContext(), R.string.not_permision, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Totals one work shift. Fields covered: storno amount, cash, card and ticket sums, gross sums
	 * and VAT for four VAT rates, and per-group and per-turnover-group breakdowns. Amounts on
	 * bills in another currency are multiplied by that bill's rate from
	 * PrefUtils.getOtherCurrencyRate. The shift id comes from PexesoActivity.sShiftId, so callers
	 * set it first, as shiftEnd does.
	 */
	private CalStatsEntity makeStats() {
		CalStatsEntity entity = new CalStatsEntity();
		BigDecimal cash = BigDecimal.ZERO;
		BigDecimal card = BigDecimal.ZERO;
		BigDecimal ticket = BigDecimal.ZERO;
		BigDecimal vatb = BigDecimal.ZERO;
		BigDecimal vat1b = BigDecimal.ZERO;
		BigDecimal vat2b = BigDecimal.ZERO;
		BigDecimal vat3b = BigDecimal.ZERO;
		BigDecimal vat4b = BigDecimal.ZERO;
		List<VAT> vatList = AppStorage.VATHandler.getAll();
		VAT vat1 = null;
		VAT vat2 = null;
		VAT vat3 = null;
		VAT vat4 = null;
		int shiftid = 0;

		// The four VAT rates are the first four rows of the VAT table, so a non-null list must
		// have at least four entries or get throws. When the list is null, vat1 to vat4 stay null
		// and the per-item loops below are skipped.
		if (vatList != null) {
			vat1 = vatList.get(0);
			vat2 = vatList.get(1);
			vat3 = vatList.get(2);
			vat4 = vatList.get(3);
		}

		try {
			shiftid = PexesoActivity.sShiftId;

		} catch (Exception e) {

		}

		// The storno total starts at zero and only grows in the first pass below.
		entity.setStorno(BigDecimal.ZERO);

		// First pass: for each bill of the shift, the items from getAllBillItemsByBillStorno that
		// have isStorno set add their total to the storno sum. For example, a 10 item on a
		// foreign-currency bill with rate 25 adds 250. Failures on single items are skipped
		// silently.
		List<CalculatorBill> stornoBills = AppStorage.CalculatorHandler.getAllBillByShiftId(shiftid);

		if(stornoBills != null) {
			for (CalculatorBill bill : stornoBills) {
				List<CalculatorBillItems> billItems = AppStorage.CalculatorHandler.getAllBillItemsByBillStorno(bill);
				if(billItems != null) {
					for (CalculatorBillItems billItem : billItems) {
						if (billItem.isStorno()) {
							try {
								if (bill.isOtherCurrency()) {
									entity.setStorno(entity.getStorno().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
								} else {
									entity.setStorno(entity.getStorno().add(billItem.getTotal()));
								}
							} catch (Exception e) {

							}
						}
					}
				}
			}
		}

			// Second pass, over the same shift's bills. This pass fills the payment sums, VAT sums
			// and group maps.
			List<CalculatorBill> billList = AppStorage.CalculatorHandler.getAllBillByShiftId(shiftid);

			if(billList != null) {
				for (CalculatorBill bill : billList) {
					// Bills whose total is exactly zero are skipped entirely, items included, so
					// they count toward no sum or group.
					if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
						// A bill's total goes to cash, card or ticket according to its payment
						// method. Any other method adds to none of them.
						switch (bill.getPaymentMethod()) {
							case CASH:
								if (bill.isOtherCurrency()) {
									cash = cash.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									cash = cash.add(bill.getTotalSum());
								}
								break;
							case CARD:
								if (bill.isOtherCurrency()) {
									card = card.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									card = card.add(bill.getTotalSum());
								}
								break;
							case TICKET:
								if (bill.isOtherCurrency()) {
									ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									ticket = ticket.add(bill.getTotalSum());
								}
								break;
						}

						// Each item is matched against the four VAT rows by id. Its gross amount
						// goes to the matching vatNb, and the matching coefficient is chosen. An
						// item with any other VAT id adds to no rate sum and keeps a coefficient
						// of zero.
						List<CalculatorBillItems> billItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);

						if (billItems != null && vatList != null) {
							for (CalculatorBillItems billItem : billItems) {
								BigDecimal vat = BigDecimal.ZERO;

								if (billItem.getIdVat() == vat1.getId()) {
									if (bill.isOtherCurrency()) {
										vat1b = vat1b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
									} else {
										vat1b = vat1b.add(billItem.getTotal());
									}
									vat = VAT.calculateCoefficient(vat1.getVat());

								} else if (billItem.getIdVat() == vat2.getId()) {
									if (bill.isOtherCurrency()) {
										vat2b = vat2b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
									} else {
										vat2b = vat2b.add(billItem.getTotal());
									}

									vat = VAT.calculateCoefficient(vat2.getVat());

								} else if (billItem.getIdVat() == vat3.getId()) {
									if (bill.isOtherCurrency()) {
										vat3b = vat3b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
									} else {
										vat3b = vat3b.add(billItem.getTotal());
									}
									vat = VAT.calculateCoefficient(vat3.getVat());

								} else if (billItem.getIdVat() == vat4.getId()) {
									if (bill.isOtherCurrency()) {
										vat4b = vat4b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
									} else {
										vat4b = vat4b.add(billItem.getTotal());
									}
									vat = VAT.calculateCoefficient(vat4.getVat());
								}

								// Gross times coefficient is summed as the VAT share; the total
								// minus this sum becomes the VAT-less total at the end. The
								// currency rate is applied only for foreign-currency bills;
								// otherwise the factor is ONE.
								vatb = vatb.add(billItem.getTotal().multiply(vat).multiply(bill.isOtherCurrency() ? PrefUtils.getOtherCurrencyRate(bill) : BigDecimal.ONE));

								// Items with idItem -1 go into the out_of_groups bucket. Other
								// items are looked up through their CalculatorMacro, and items
								// whose macro or group is missing appear in no group, though they
								// are still in the totals.
								if (billItem.getIdItem() != -1) {

									CalculatorMacro mac = AppStorage.CalculatorMacroHandler.getById(billItem.getIdItem());
									if (mac != null) {
										CalcutalorGroup group = AppStorage.CalculatorGroupHandler.getById(mac.getIdGroup());
										if (group != null) {
											// Entries are keyed by group name, so two groups with
											// the same name share one CalVatStats.
											Map<String, CalVatStats> groupsMap = entity.getGroups();
											CalVatStats vatStat = groupsMap.get(group.getName());
											if (vatStat == null) {
												// A new entry gets all four rate labels in the form
												// "name (percent)", even if only one rate is ever
												// added to it.
												vatStat = new CalVatStats();
												vatStat.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
												vatStat.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
												vatStat.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
												vatStat.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
											}

											if (billItem.getIdVat() == vat1.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal()));
												}
											} else if (billItem.getIdVat() == vat2.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal()));
												}
											} else if (billItem.getIdVat() == vat3.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal()));
												}
											} else if (billItem.getIdVat() == vat4.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal()));
												}
											}

											// Removing and then putting the same key has the net
											// effect of a replace. The map is then handed back to
											// the entity.
											Map<String, CalVatStats> map = entity.getGroups();
											try {
												map.remove(group.getName());
											} catch (Exception e) {
												e.printStackTrace();
											}
											map.put(group.getName(), vatStat);
											entity.setGroups(map);
										}
									}
								} else {
									Map<String, CalVatStats> groupsMap = entity.getGroups();
									CalVatStats vatStat = groupsMap.get(App.getStr(R.string.out_of_groups));
									if (vatStat == null) {
										vatStat = new CalVatStats();
										vatStat.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
										vatStat.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
										vatStat.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
										vatStat.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
									}

									if (billItem.getIdVat() == vat1.getId()) {
										if (bill.isOtherCurrency()) {
											vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
										} else {
											vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal()));
										}
									} else if (billItem.getIdVat() == vat2.getId()) {
										if (bill.isOtherCurrency()) {
											vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
										} else {
											vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal()));
										}
									} else if (billItem.getIdVat() == vat3.getId()) {
										if (bill.isOtherCurrency()) {
											vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
										} else {
											vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal()));
										}
									} else if (billItem.getIdVat() == vat4.getId()) {
										if (bill.isOtherCurrency()) {
											vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
										} else {
											vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal()));
										}
									}

									Map<String, CalVatStats> map = entity.getGroups();
									try {
										map.remove(App.getStr(R.string.out_of_groups));
									} catch (Exception e) {
										e.printStackTrace();
									}
									map.put(App.getStr(R.string.out_of_groups), vatStat);
									entity.setGroups(map);
								}

								// Turnover groups are tracked separately from calculator groups.
								// The same item can count in both: in its macro's calculator group
								// and, when the macro's turnover id is not -1, in that turnover
								// group.
								if (billItem.getIdItem() != -1) {
									CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(billItem.getIdItem());
									if (macro != null) {
										if (macro.getTurnOverGroupId() != -1) {
											GroupTurnover group = AppStorage.GroupTurnoverHandler.getById(macro.getTurnOverGroupId());
											if (group != null) {
												Map<String, CalVatStats> groupsMap = entity.getTurnoverGroups();
												CalVatStats vatStat = groupsMap.get(group.getName());
												if (vatStat == null) {
													vatStat = new CalVatStats();
													vatStat.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
													vatStat.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
													vatStat.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
													vatStat.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
												}

												if (billItem.getIdVat() == vat1.getId()) {
													if (bill.isOtherCurrency()) {
														vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
													} else {
														vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal()));
													}
												} else if (billItem.getIdVat() == vat2.getId()) {
													if (bill.isOtherCurrency()) {
														vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
													} else {
														vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal()));
													}
												} else if (billItem.getIdVat() == vat3.getId()) {
													if (bill.isOtherCurrency()) {
														vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
													} else {
														vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal()));
													}
												} else if (billItem.getIdVat() == vat4.getId()) {
													if (bill.isOtherCurrency()) {
														vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
													} else {
														vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal()));
													}
												}

												Map<String, CalVatStats> map = entity.getTurnoverGroups();
												try {
													map.remove(group.getName());
												} catch (Exception e) {
													e.printStackTrace();
												}
												map.put(group.getName(), vatStat);
												entity.setTurnoverGroups(map);
											}
										}

									}
								}
							}
						}
					}
				}
			}


		/////////////////////////////////////////////////////////////////////////////////////STORNO/////////////////////////////////////////////////////////////////////////

		List<CalculatorBill> allBillByShiftIdStorno = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(shiftid);
		// Third pass: bills from getAllBillByShiftIdStorno go through exactly the same accounting
		// as the pass above. Storno bills made in onItem carry negated totals, so a cash bill of
		// 100 and its storno of -100 net cash to 0 when both are counted.
		if (allBillByShiftIdStorno != null) {
			for (CalculatorBill bill : allBillByShiftIdStorno) {
				if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
					switch (bill.getPaymentMethod()) {
						case CASH:
							if (bill.isOtherCurrency()) {
								cash = cash.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
							} else {
								cash = cash.add(bill.getTotalSum());
							}
							break;
						case CARD:
							if (bill.isOtherCurrency()) {
								card = card.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
							} else {
								card = card.add(bill.getTotalSum());
							}
							break;
						case TICKET:
							if (bill.isOtherCurrency()) {
								ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
							} else {
								ticket = ticket.add(bill.getTotalSum());
							}
							break;
					}

					List<CalculatorBillItems> billItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);

					if (billItems != null && vatList != null) {
						for (CalculatorBillItems billItem : billItems) {
							BigDecimal vat = BigDecimal.ZERO;

							if (billItem.getIdVat() == vat1.getId()) {
								if (bill.isOtherCurrency()) {
									vat1b = vat1b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									vat1b = vat1b.add(billItem.getTotal());
								}

								vat = VAT.calculateCoefficient(vat1.getVat());

							} else if (billItem.getIdVat() == vat2.getId()) {
								if (bill.isOtherCurrency()) {
									vat2b = vat2b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									vat2b = vat2b.add(billItem.getTotal());
								}
								vat = VAT.calculateCoefficient(vat2.getVat());

							} else if (billItem.getIdVat() == vat3.getId()) {
								if (bill.isOtherCurrency()) {
									vat3b = vat3b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									vat3b = vat3b.add(billItem.getTotal());
								}
								vat = VAT.calculateCoefficient(vat3.getVat());

							} else if (billItem.getIdVat() == vat4.getId()) {
								if (bill.isOtherCurrency()) {
									vat4b = vat4b.add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
								} else {
									vat4b = vat4b.add(billItem.getTotal());
								}
								vat = VAT.calculateCoefficient(vat4.getVat());
							}

							vatb = vatb.add(billItem.getTotal().multiply(vat).multiply(bill.isOtherCurrency() ? PrefUtils.getOtherCurrencyRate(bill) : BigDecimal.ONE));

							if (billItem.getIdItem() != -1) {

								CalculatorMacro mac = AppStorage.CalculatorMacroHandler.getById(billItem.getIdItem());
								if (mac != null) {
									CalcutalorGroup group = AppStorage.CalculatorGroupHandler.getById(mac.getIdGroup());
									if (group != null) {
										Map<String, CalVatStats> groupsMap = entity.getGroups();
										CalVatStats vatStat = groupsMap.get(group.getName());
										if (vatStat == null) {
											vatStat = new CalVatStats();
											vatStat.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
											vatStat.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
											vatStat.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
											vatStat.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
										}

										if (billItem.getIdVat() == vat1.getId()) {
											if (bill.isOtherCurrency()) {
												vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
											} else {
												vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal()));
											}
										} else if (billItem.getIdVat() == vat2.getId()) {
											if (bill.isOtherCurrency()) {
												vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
											} else {
												vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal()));
											}
										} else if (billItem.getIdVat() == vat3.getId()) {
											if (bill.isOtherCurrency()) {
												vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
											} else {
												vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal()));
											}
										} else if (billItem.getIdVat() == vat4.getId()) {
											if (bill.isOtherCurrency()) {
												vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
											} else {
												vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal()));
											}
										}

										Map<String, CalVatStats> map = entity.getGroups();
										try {
											map.remove(group.getName());
										} catch (Exception e) {
											e.printStackTrace();
										}
										map.put(group.getName(), vatStat);
										entity.setGroups(map);
									}
								}
							} else {
								Map<String, CalVatStats> groupsMap = entity.getGroups();
								CalVatStats vatStat = groupsMap.get(App.getStr(R.string.out_of_groups));
								if (vatStat == null) {
									vatStat = new CalVatStats();
									vatStat.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
									vatStat.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
									vatStat.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
									vatStat.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
								}

								if (billItem.getIdVat() == vat1.getId()) {
									if (bill.isOtherCurrency()) {
										vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
									} else {
										vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal()));
									}
								} else if (billItem.getIdVat() == vat2.getId()) {
									if (bill.isOtherCurrency()) {
										vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
									} else {
										vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal()));
									}
								} else if (billItem.getIdVat() == vat3.getId()) {
									if (bill.isOtherCurrency()) {
										vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
									} else {
										vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal()));
									}
								} else if (billItem.getIdVat() == vat4.getId()) {
									if (bill.isOtherCurrency()) {
										vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
									} else {
										vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal()));
									}
								}

								Map<String, CalVatStats> map = entity.getGroups();
								try {
									map.remove(App.getStr(R.string.out_of_groups));
								} catch (Exception e) {
									e.printStackTrace();
								}
								map.put(App.getStr(R.string.out_of_groups), vatStat);
								entity.setGroups(map);
							}

							if (billItem.getIdItem() != -1) {
								CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(billItem.getIdItem());
								if (macro != null) {
									if (macro.getTurnOverGroupId() != -1) {
										GroupTurnover group = AppStorage.GroupTurnoverHandler.getById(macro.getTurnOverGroupId());
										if (group != null) {
											Map<String, CalVatStats> groupsMap = entity.getTurnoverGroups();
											CalVatStats vatStat = groupsMap.get(group.getName());
											if (vatStat == null) {
												vatStat = new CalVatStats();
												vatStat.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
												vatStat.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
												vatStat.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
												vatStat.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
											}

											if (billItem.getIdVat() == vat1.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat1(vatStat.getVat1().add(billItem.getTotal()));
												}
											} else if (billItem.getIdVat() == vat2.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat2(vatStat.getVat2().add(billItem.getTotal()));
												}
											} else if (billItem.getIdVat() == vat3.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat3(vatStat.getVat3().add(billItem.getTotal()));
												}
											} else if (billItem.getIdVat() == vat4.getId()) {
												if (bill.isOtherCurrency()) {
													vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
												} else {
													vatStat.setVat4(vatStat.getVat4().add(billItem.getTotal()));
												}
											}

											Map<String, CalVatStats> map = entity.getTurnoverGroups();
											try {
												map.remove(group.getName());
											} catch (Exception e) {
												e.printStackTrace();
											}
											map.put(group.getName(), vatStat);
											entity.setTurnoverGroups(map);
										}
									}

								}
							}
						}
					}
				}
			}
		}

		// The grand total is the sum of the three payment sums; for example card 100, ticket 50
		// and cash 20 give 170.
		entity.setCard(card);
		entity.setCash(cash);
		entity.setTicket(ticket);
		entity.setTotal(card.add(ticket).add(cash));
		entity.setVat1(vat1b);
		entity.setVat1O(vat1);
		try {
			// Wrapped in try because vat1 is null when the VAT list was null. The label is then
			// left unset.
			entity.setVat1Name(vat1.getName() + " (" + BillingUtils.convertPercent(vat1.getVat()) + ")");
		} catch (Exception e) {

		}
		entity.setVat2(vat2b);
		entity.setVat2O(vat2);
		try {
			entity.setVat2Name(vat2.getName() + " (" + BillingUtils.convertPercent(vat2.getVat()) + ")");
		} catch (Exception e) {

		}
		entity.setVat3(vat3b);
		entity.setVat3O(vat3);
		try {
			entity.setVat3Name(vat3.getName() + " (" + BillingUtils.convertPercent(vat3.getVat()) + ")");
		} catch (Exception e) {

		}
		entity.setVat4(vat4b);
		entity.setVat4O(vat4);
		try {
			entity.setVat4Name(vat4.getName() + " (" + BillingUtils.convertPercent(vat4.getVat()) + ")");
		} catch (Exception e) {

		}
		// For example, a total of 121 with a summed VAT share of 21 stores 100 as the VAT-less
		// total.
		entity.setTotalVatless(entity.getTotal().subtract(vatb));
		try {
			// If the last work shift can't be loaded, the entity keeps no work shift.
			entity.setWorkShift(BillingUtils.getWorkShiftLast());
		} catch (Exception e) {

		}
		return entity;
	}

	/**
	 * Despite the print in its name, this sends the stats by email and prints nothing. When
	 * offline it sends nothing and gives no notice. The subject gets the counter id appended only
	 * when EET is used.
	 */
	private void printShift(CalStatsEntity e) {
		if (NetworkingUtils.INSTANCE.isOnline()) {
			mAPICallManager = new APICallManager();
			// One timestamp, formatted like "05.03.2024 14:07:09", is both sent with the request
			// and stored as the last email send time. It is stored when the request is sent,
			// before any response arrives.
			String timeStamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
			PostEmailRequest emailRequest = new PostEmailRequest("reports@mailer.example",
				getString(R.string.shift_report) + (PrefUtils.isEetUse() ? " " + App.getStr(R.string.counter_email) + " " + PrefUtils.getEetPokladna() : ""),
				PrefUtils.getSendEmailStatEmail(), timeStamp, getBodyOfMailNew(e));
			// The listener is the shared context, so the result comes back to onAPICallRespond and
			// then handleEmailResponse.
			mAPICallManager.executeTask(emailRequest, (CalculatorActivity) getContext());
			PrefUtils.setLastEmailSend(timeStamp);
		}
	}

	/**
	 * Builds a short totals summary separated by <br>, recomputing the stats with makeStats. Each
	 * amount passes through BillingUtils.convert twice.
	 */
	private String getBodyOfMail() {
		CalStatsEntity entity = makeStats();
		return App.getContext().getResources().getString(R.string.total_price) + App.getContext().getResources().getString(R.string.only_space)
			+ BillingUtils.convert(BillingUtils.convert(entity.getTotal())) + "<br>" + BillItem.PaymentMethod.CASH.toString()
			+ App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(entity.getCash())) + "<br>"
			+ BillItem.PaymentMethod.CARD.toString() + App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(
			BillingUtils.convert(entity.getCard())) + "<br>" + BillItem.PaymentMethod.TICKET.toString()
			+ App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(entity.getTicket())) + "<br>"
			+ App.getContext().getResources().getString(R.string.storno) + App.getContext().getResources().getString(R.string.only_space)
			+ BillingUtils.convert(BillingUtils.convert(entity.getStorno())) + "<br>";
	}

	/**
	 * Builds the HTML report: a table of the total, cash, card, food ticket and cancelled sums,
	 * plus, for VAT payers only, one row per VAT rate. A null entity is replaced by fresh
	 * makeStats output.
	 */
	private String getBodyOfMailNew(CalStatsEntity entity) {
		if (entity == null) {
			entity = makeStats();
		}
		StringBuilder sb =
				new StringBuilder();
		sb.append("<h1>");
		sb.append(getString(R.string.shift_report));
		sb.append("</h1>");
		sb.append("<table style=\"margin: 0px;\" ><tbody><tr style=\"width: 100%;\" >");
		sb.append("<td align=\"center\">");
		sb.append(App.getStr(R.string.statistics_workshift_total));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(App.getStr(R.string.statistics_workshift_cash));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(App.getStr(R.string.statistics_workshift_card));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(App.getStr(R.string.statistics_workshift_food_ticket));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(App.getStr(R.string.statistics_workshift_cancelled));
		sb.append("</td>");
		sb.append("</tr>");

		sb.append("<tr style=\"width: 100%;\" >");
		sb.append("<td align=\"center\">");
		sb.append(BillingUtils.convertDecRelevant(entity.getTotal(), false));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(BillingUtils.convertDecRelevant(entity.getCash(), false));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(BillingUtils.convertDecRelevant(entity.getCard(), false));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(BillingUtils.convertDecRelevant(entity.getTicket(), false));
		sb.append("</td>");
		sb.append("<td align=\"center\">");
		sb.append(BillingUtils.convertDecRelevant(entity.getStorno(), false));
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</tbody></table>");

		if (PrefUtils.getVatPayer()) {
			sb.append("<h3 style=\"color: #5e9ca0;\"><br />" + App.getStr(R.string.rozpad_dph) + "</h3>");
			sb.append("<table style=\"margin: 0px;\" ><tbody><tr style=\"width: 100%;\" >");
			sb.append("<td align=\"center\">");
			sb.append(App.getStr(R.string.vat_line));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(App.getStr(R.string.utrzeno));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(App.getStr(R.string.vat_base));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(App.getStr(R.string.vat));
			sb.append("</td>");
			sb.append("</tr>");

			BigDecimal sum = BigDecimal.ZERO;
			BigDecimal sumBase = BigDecimal.ZERO;
			BigDecimal sumVat = BigDecimal.ZERO;

			sb.append("</tr><tr style=\"width: 100%;\" >");
			sb.append("<td align=\"center\">");
			// The rate is read back from the label built in makeStats. The text after the last "("
			// keeps only digits, dots and commas; for example, a label ending in "(21 %)" yields
			// "21".
			String[] vat1 = entity.getVat1Name().split("\\(");
			String vatSdb1 = CharMatcher.anyOf("1234567890.,").retainFrom(vat1[vat1.length - 1]);
			BigDecimal vat1Koef = VAT.calculateCoefficient(new BigDecimal(vatSdb1));
			BigDecimal vat1Celk = entity.getVat1();
			// Gross times coefficient is treated as the VAT share. The cell under the vat_base
			// header gets gross minus that share, and the cell under the vat header gets the share
			// itself. For example, a gross of 121 with a share of 21 shows 100 and 21.
			BigDecimal vat1Base = vat1Celk.multiply(vat1Koef);
			sb.append(entity.getVat1Name());
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(entity.getVat1()));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat1Celk.subtract(vat1Base)));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat1Base));
			sb.append("</td>");
			sb.append("</tr>");

			sb.append("</tr><tr style=\"width: 100%;\" >");
			sb.append("<td align=\"center\">");
			String[] vat2 = entity.getVat2Name().split("\\(");
			String vatSdb2 = CharMatcher.anyOf("1234567890.,").retainFrom(vat2[vat2.length - 1]);
			BigDecimal vat2Koef = VAT.calculateCoefficient(new BigDecimal(vatSdb2));
			BigDecimal vat2Celk = entity.getVat2();
			BigDecimal vat2Base = vat2Celk.multiply(vat2Koef);
			sb.append(entity.getVat2Name());
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(entity.getVat2()));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat2Celk.subtract(vat2Base)));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat2Base));
			sb.append("</td>");
			sb.append("</tr>");


			sb.append("</tr><tr style=\"width: 100%;\" >");
			sb.append("<td align=\"center\">");
			String[] vat3 = entity.getVat3Name().split("\\(");
			String vatSdb3 = CharMatcher.anyOf("1234567890.,").retainFrom(vat3[vat3.length - 1]);
			BigDecimal vat3Koef = VAT.calculateCoefficient(new BigDecimal(vatSdb3));
			BigDecimal vat3Celk = entity.getVat3();
			BigDecimal vat3Base = vat3Celk.multiply(vat3Koef);
			sb.append(entity.getVat3Name());
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(entity.getVat3()));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat3Celk.subtract(vat3Base)));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat3Base));
			sb.append("</td>");
			sb.append("</tr>");

			sb.append("</tr><tr style=\"width: 100%;\" >");
			sb.append("<td align=\"center\">");
			String[] vat4 = entity.getVat4Name().split("\\(");
			String vatSdb4 = CharMatcher.anyOf("1234567890.,").retainFrom(vat4[vat4.length - 1]);
			BigDecimal vat4Koef = VAT.calculateCoefficient(new BigDecimal(vatSdb4));
			BigDecimal vat4Celk = entity.getVat4();
			BigDecimal vat4Base = vat4Celk.multiply(vat4Koef);
			sb.append(entity.getVat4Name());
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(entity.getVat4()));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat4Celk.subtract(vat4Base)));
			sb.append("</td>");
			sb.append("<td align=\"center\">");
			sb.append(BillingUtils.convert(vat4Base));
			sb.append("</td>");
			sb.append("</tr>");


			sb.append("</tbody></table>");

		}

		return sb.toString();
	}



	/**
	 * The drawer's shift end runs shiftEnd; the item itself is left unselected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.calc_end_shift) {
			shiftEnd();
		}
		return false;
	}

	/**
	 * Routes by the request's exact class, so subclasses of these requests would not match. After
	 * routing, finishTask always runs on the currently stored static manager.
	 */
	@Override
	public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> basic) {
		if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
			handleEmailResponse((Response<EmailEntity>) basic, task, status);
		}

		if (task.getRequest().getClass().equals(PostEET.class)) {
			handleEetResponse((Response<EETEntity>) basic, task, status);
		}

		if (task.getRequest().getClass().equals(RePostEET.class)) {
			handleReEetResponse((Response<EETEntity>) basic, task, status);
		}

		mAPICallManager.finishTask(task);
	}

	/**
	 * A transport or API error only logs and shows a toast. The record is not marked, so the
	 * checker thread finds it again and resends it 30 s later. A successful response marks the
	 * record sent by UUID, whether or not it carries an EET error.
	 */
	private void handleReEetResponse(Response<EETEntity> basic, APICallTask task, ResponseStatus status) {
		if (basic.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / "
				+ basic.getErrorType()
				+ " / " + basic.getErrorMessage());
			Toast.makeText(App.getContext(), basic.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (task.getRequest().getClass().equals(RePostEET.class)) {
				EETEntity eet = basic.getResponseObject();
				if (eet != null) {
					if (eet.getError() != null) {
						switch (eet.getError()) {

							default:
								AppStorage.EETHandler.odeslano(eet.getUuid());
								break;
						}
					} else {

						AppStorage.EETHandler.odeslano(eet.getUuid());
					}
				}
			}
		}
	}

	@Override
	public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {

		if (task.getRequest().getClass().equals(PostEET.class)) {
			Printer.failEETCall();
			checkEET();
			CalculatorFragment.finnishPayment();

		}

		if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
			Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();

		}



	}

	/**
	 * A transport or API error reports the failure to Printer, finishes the payment and shows the
	 * error. The record is not marked sent in this branch. Without an EET error, the FIK is handed
	 * to Printer before the record is marked sent and the payment finished.
	 */
	private void handleEetResponse(Response<EETEntity> basic, APICallTask task, ResponseStatus status) {

		if (basic.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / "
				+ basic.getErrorType()
				+ " / " + basic.getErrorMessage());

			Printer.failEETCall();
			CalculatorFragment.finnishPayment();
			Toast.makeText(App.getContext(), basic.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (task.getRequest().getClass().equals(PostEET.class)) {
				final EETEntity eet = basic.getResponseObject();
				if (eet != null) {
					if (eet.getError() == null) {

						Printer.setFikCall(eet.getFik());
						AppStorage.EETHandler.odeslano(eet.getUuid());
						CalculatorFragment.finnishPayment();

					} else {
						// On any EET error the record is still marked sent, so the checker will
						// not retry it. The progress dialog is closed here, and the payment is
						// finished without a FIK.
						switch (eet.getError()) {
							default:
								// The checker is (re)started before this record is marked sent
								// below.
								checkEET();
								((CalculatorActivity) getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getContext(), App.getStr(R.string.something_wrong_with_message) + " " + eet.getError(), Toast.LENGTH_LONG).show();
									}
								});
								AppStorage.EETHandler.odeslano(eet.getUuid());
								dismistakeProgress();
								Printer.failEETCall();
								CalculatorFragment.finnishPayment();
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * A toast appears only when the response object exists and getOk is true. An error shows the
	 * error message; otherwise nothing is shown.
	 */
	private void handleEmailResponse(Response<EmailEntity> basic, APICallTask task, ResponseStatus status) {
		if (basic.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / "
				+ basic.getErrorType()
				+ " / " + basic.getErrorMessage());
			Toast.makeText(App.getContext(), basic.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
				EmailEntity response = basic.getResponseObject();
				if (response != null) {
					if (response.getOk()) {
						Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();

					}
				}
			}

		}
	}

	/**
	 * The single record list shared between the checker thread, which replaces it each round, and
	 * the UI runnable that sends it.
	 */
	static List<Eet> eet;
	/**
	 * Kept so checkEET can refuse to start a second thread while one is alive.
	 */
	static Thread eetChecker;

	/**
	 * Returns immediately if a checker is still running or auto-resend is disabled. Otherwise it
	 * starts a new thread, so repeated calls never run two loops at once.
	 */
	public static void checkEET() {
		if (eetChecker != null) {
			if (eetChecker.isAlive()) {

				return;

			}
		}
		if (!PrefUtils.isAutoResended()) {
			return;
		}
		// Resends the oldest unsent EET record every 30 s until none are left
		eetChecker = new Thread(new Runnable() {
			@Override
			public void run() {
				// cont is true when there is nothing left to send, and then the loop stops. It is
				// recomputed after each fetch.
				boolean cont = true;
				eet = new ArrayList<>();
				Eet eetPac = AppStorage.EETHandler.getAllUnsendedFirst();
				if (eetPac != null) {
					eet.add(eetPac);
				}
				if (eet == null || eet.isEmpty()) {
					cont = true;
				} else {
					cont = false;
				}
				// A record stays queued until a response marks it sent. A record that never gets a
				// marking response is therefore sent again every 30 s.
				while (!cont) {
					try {
						((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								resendEETStuff(eet);
							}
						});
					} catch (Exception e) {
					}

					try {
						// An interrupt only cuts this wait short. It is swallowed, and the loop
						// continues.
						Thread.sleep(30000);
					} catch (InterruptedException e) {
					}
					eet = new ArrayList<>();
					eetPac = AppStorage.EETHandler.getAllUnsendedFirst();
					if (eetPac != null) {
						eet.add(eetPac);
					}
					if (eet == null || eet.isEmpty()) {
						cont = true;
					} else {
						cont = false;
					}

				}
			}
		});
		eetChecker.start();


	}

	/**
	 * When offline, this round sends nothing, and the checker tries again after its next sleep.
	 * Each record is rebuilt into a SOAP envelope and sent as a RePostEET, through a new manager,
	 * with the shared activity as listener.
	 */
	private static void resendEETStuff(List<Eet> things) {
		if (!NetworkingUtils.INSTANCE.isOnline()) {
			return;
		}
		for (final Eet eet : things) {
			EET eetGate = new EET();
			mAPICallManager = getmAPICallManager();
			RePostEET postEET = new RePostEET(eetGate.makeSoapFromListBillItemsCall(eet).getEnvelope());
			mAPICallManager.executeTask(postEET, (CalculatorActivity) getContext());
		}
	}

	@Override
	protected void onResume() {
		// Prepares a newly constructed CalculatorMacroFragment; errors are only printed. Then
		// Utils.changeLocation runs.
		super.onResume();

		try {
			CalculatorMacroFragment calculatorMacroFragment = new CalculatorMacroFragment();
			calculatorMacroFragment.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Utils.changeLocation();
		if (PrefUtils.isTerminalUsed()) {
			switch (PrefUtils.getTypePaymentTerminal()) {
				case "Ingenico":
					// The Ingenico terminal is started only on the first resume of the process,
					// because startWithCheck is static. Mint is disabled and the activity cleared
					// from mPOSValuest before the start.
					if (startWithCheck) {
						App.disableMint();
						mPOSValuest.setActivity(null);
						mPOSValuest.getsMPOS().startTerminalCalculacka();
						startWithCheck = false;
					}
					break;
			}
		}


	}

	@Override
	protected void onDestroy() {
		// For an Ingenico terminal, mPop is released. startWithCheck is not reset, so a later
		// instance's onResume does not start the terminal again.
		super.onDestroy();

		if (PrefUtils.isTerminalUsed()) {
			switch (PrefUtils.getTypePaymentTerminal()) {
				case "Ingenico":
					mPop.onDestroy();
					break;
			}
		}

	}

	public void sendEmailWithBill(String text, List<String> print) {

		mAPICallManager = new APICallManager();
		PostEmailRequest emailRequest = new PostEmailRequest("info@mailer.example", App.getStr(R.string.pexeso_bill), text,
			App.getStr(R.string.bill_email) + " " + (PrefUtils.getNumberLine() - 1), makeEmailBill(print));
		mAPICallManager.executeTask(emailRequest, this);

	}

	private String makeEmailBill(List<String> print) {


		// An empty list gives an empty body.
		StringBuilder sb = new StringBuilder();
		for (String string : print) {
			// Each space becomes a normal space followed by a non-breaking one. Runs of spaces in
			// receipt lines therefore keep their width in HTML: "a  b" becomes "a &nbsp; &nbsp;b".
			string = string.replace(" ", " &nbsp;");
			sb.append("<p style>");
			sb.append(string);
			sb.append("</p>");
		}

		return sb.toString();
	}

	/**
	 * Asks for confirmation, then reverses the chosen bill by creating a new storno bill rather
	 * than changing the old one. The new bill copies the currency, payment method and user, and
	 * takes the last shift's id and the negated total.
	 */
	@Override
	public void onItem(final CalculatorBill bill) {
		new MaterialDialog.Builder(context).title(R.string.storno).content(R.string.storno_confirm).positiveText(R.string.ok)
			.negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					CalculatorBill billNew = new CalculatorBill();
					billNew.setStorno(true);
					billNew.setOtherCurrencyType(bill.getOtherCurrencyType());
					billNew.setmDateCreated(new Date());
					billNew.setOtherCurrency(bill.isOtherCurrency());
					billNew.setPaymentMethod(bill.getPaymentMethod());
					try {
						// If there is no last shift, the exception is printed and the storno
						// bill's shift id is left unset. That keeps it out of the per-shift
						// statistics lookups.
						billNew.setShiftId(AppStorage.WorkShiftHandler.getLast().getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For example, a bill of 250 gets a storno bill of -250.
					billNew.setTotalSum(bill.getTotalSum().negate());
					billNew.setUserCreatedID(PrefUtils.getLoggedUserId());

					BigDecimal total = BigDecimal.ZERO;
					// Saved before the items are built, because each copied item takes its bill id
					// from billNew.getId().
					AppStorage.CalculatorHandler.createOrUpdateBill(billNew);

					List<CalculatorBillItems> printLater = new ArrayList<>();

					List<CalculatorBillItems> oldBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
					if (oldBillItems != null) {
						for (CalculatorBillItems oldItem : oldBillItems) {

							CalculatorBillItems billItem = new CalculatorBillItems();
							billItem.setIdBill(billNew.getId());
							total = total.add(oldItem.getTotal());
							billItem.setIdItem(oldItem.getIdItem());
							billItem.setIdVat(oldItem.getIdVat());
							billItem.setNote(oldItem.getNote());
							billItem.setItem(oldItem.getItem());
							billItem.setStorno(oldItem.isStorno());
							// Each copied item keeps the old item's data and storno flag but has
							// its amount negated, so the sums in makeStats cancel against the
							// original.
							billItem.setTotal(oldItem.getTotal().negate());
							AppStorage.CalculatorHandler.createOrUpdateBillItem(billItem);

							printLater.add(billItem);

						}
					}
					// All negated items are printed together after they are saved.
					Printer.printCancel(printLater);

					if (PrefUtils.isEetUse()) {
						// With EET in use, a non-cancelable ministry-wait dialog is shown; only
						// dismistakeProgress closes it.
						CalculatorActivity.makeProgress(App.getStr(R.string.waiting_for_ministry));
					}
				}
			}).show();
	}

	/**
	 * Clears the fragment's saved sum and starts a new CalculatorActivity from the shared context.
	 * The current instance is not finished here.
	 */
	public void resetFragment() {
		CalculatorFragment.setsSaveSum("");
		Context mContext = getContext();
		Intent intent = new Intent(mContext, CalculatorActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0x20, a returned customer is passed on together with its email. For
		// 0x21, only the customer is passed and the email is null. Results that are not OK, and a
		// null customer, are ignored.
		switch (requestCode) {
			case (0x20):
				if (resultCode == RESULT_OK) {
					Zakaznik result = (Zakaznik) data.getSerializableExtra("customer");
					if (result != null) {
						CalculatorFragment.setEmailFromCustomers(result.getEmail(), result);
					}
				}
				break;
			case (0x21):
				if (resultCode == RESULT_OK) {
					Zakaznik result = (Zakaznik) data.getSerializableExtra("customer");
					if (result != null) {
						CalculatorFragment.setEmailFromCustomers(null, result);
					}
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);


	}

	@Override
	public void onPrintFinish(boolean b) {
		if (b) {
			AppStorage.WorkShiftHandler.endShift();
			Intent intent = new Intent(this, InstallActivity.class);
			startActivity(intent);
		} else {
			new MaterialDialog.Builder(getContext()).title(R.string.print_fail).positiveText(R.string.try_again)
				.negativeText(R.string.cancel).neutralText(R.string.end_shift_anyway).callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						shiftEnd();
					}

					@Override
					public void onNeutral(MaterialDialog dialog) {
						super.onNeutral(dialog);
						AppStorage.WorkShiftHandler.endShift();
						Context mContext = getContext();
						Intent intent = new Intent(mContext, InstallActivity.class);
						startActivity(intent);
					}
				}).show();
		}
	}
}
