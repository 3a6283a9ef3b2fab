/*
 * Install-wizard step that turns bill printing and order printing on or off, and for each lets the
 * user pick a printer type, a Bluetooth device or IP address, and run a test print. Every control
 * writes its choice to PrefUtils as soon as it changes, so nothing is collected when the step
 * ends. Both type spinners are filled from one shared label list, built once per onCreateView
 * before the adapters are attached. Entering an IP starts PrinterLicenseTask, which looks up the
 * printer's MAC in the background and stores it for bills or orders. Which one it stores depends
 * on the print type the dialog records just before starting the task.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.install;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterLicenseAPI;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.USBPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.DialogsUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallStepperActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.components.stepper.progressMobileStepper;
import cz.fenviren.ecoparkingcz.ui.components.stepper.stepperFragment;

import java.util.ArrayList;
import java.util.List;

public class PrinterInstallFragment extends stepperFragment{
	
	/**
	 * Static so other classes can read it through getPrintBill. It is assigned in onCreateView and
	 * nulled in onDestroy, so it is null before the view exists and after the fragment is
	 * destroyed.
	 */
	private static CheckBox printBill;
	private Spinner printerChooseBill;
	private TextView btChooseBill;
	private TextView btChooseSumBill;
	private TextView ipChooseBill;
	private TextView ipChooseSumBill;
	private EditText header;
	private EditText fooder;
	private CheckBox doubleBill;
	private Button testBill;

	/**
	 * Static for the same reason as printBill, and with the same null lifetime: set in
	 * onCreateView, cleared in onDestroy.
	 */
	private static CheckBox printOrder;
	private Spinner printerChooseOrder;
	private TextView btChooseOrder;
	private TextView btChooseSumOrder;
	private TextView ipChooseOrder;
	private TextView ipChooseSumOrder;




	private CheckBox doubleOrder;
	private Button testOrder;



	/**
	 * Localized labels shared by both spinners. Which labels are present depends on the device, so
	 * list positions are not fixed and every lookup compares label text. Entries are appended in
	 * onCreateView and nothing here clears them.
	 */
	List<String> spinnerArray = new ArrayList<>();
	
	/**
	 * Returns null outside the window between onCreateView and onDestroy.
	 */
	public static CheckBox getPrintBill() {
		return printBill;
	}

	public static void setPrintBill(CheckBox printBill) {
		PrinterInstallFragment.printBill = printBill;
	}
	
	public static CheckBox getPrintOrder() {
		return printOrder;
	}

	public static void setPrintOrder(CheckBox printOrder) {
		PrinterInstallFragment.printOrder = printOrder;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to the container because the fragment returns it and the host
		// attaches it.
		View converter = inflater.inflate(R.layout.fragment_instal_printer, container, false);

		printBill = (CheckBox) converter.findViewById(R.id.use_bill);
		printerChooseBill = (Spinner) converter.findViewById(R.id.type_printer_spinner);
		btChooseBill = (TextView) converter.findViewById(R.id.choose_bt_printer);
		btChooseSumBill = (TextView) converter.findViewById(R.id.choose_bt_printer_value);
		ipChooseBill = (TextView) converter.findViewById(R.id.choose_ip);
		ipChooseSumBill = (TextView) converter.findViewById(R.id.choose_ip_value);
		header = (EditText) converter.findViewById(R.id.header);
		fooder = (EditText) converter.findViewById(R.id.footer);
		doubleBill = (CheckBox) converter.findViewById(R.id.double_print_checkbox);
		testBill = (Button) converter.findViewById(R.id.test_button);

		printOrder = (CheckBox) converter.findViewById(R.id.use_bill2);
		printerChooseOrder = (Spinner) converter.findViewById(R.id.type_printer_spinner2);
		btChooseOrder = (TextView) converter.findViewById(R.id.choose_bt_printer2);
		btChooseSumOrder = (TextView) converter.findViewById(R.id.choose_bt_printer_value2);
		ipChooseOrder = (TextView) converter.findViewById(R.id.choose_ip2);
		ipChooseSumOrder = (TextView) converter.findViewById(R.id.choose_ip_value2);
		doubleOrder = (CheckBox) converter.findViewById(R.id.double_print_checkbox2);
		testOrder = (Button) converter.findViewById(R.id.test_button2);

		// Every detail control starts hidden. Only the two "use" checkbox listeners below bring
		// them back, and the Bluetooth pickers appear only after a spinner selection.
		printerChooseBill.setVisibility(View.GONE);
		btChooseBill.setVisibility(View.GONE);
		btChooseSumBill.setVisibility(View.GONE);
		ipChooseBill.setVisibility(View.GONE);
		ipChooseSumBill.setVisibility(View.GONE);
		header.setVisibility(View.GONE);
		fooder.setVisibility(View.GONE);
		doubleBill.setVisibility(View.GONE);
		testBill.setVisibility(View.GONE);
		printerChooseOrder.setVisibility(View.GONE);
		btChooseOrder.setVisibility(View.GONE);
		btChooseSumOrder.setVisibility(View.GONE);
		ipChooseOrder.setVisibility(View.GONE);
		ipChooseSumOrder.setVisibility(View.GONE);
		doubleOrder.setVisibility(View.GONE);
		testOrder.setVisibility(View.GONE);

		TextView supportTv = (TextView) converter.findViewById(R.id.support_reg);
		supportTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The static activity context is used both as the dialog context and, cast, as the
				// InstallStepperActivity argument.
				DialogsUtils.supportDialog(InstallStepperActivity.getContext(), (InstallStepperActivity)InstallStepperActivity.getContext());
			}
		});

		// Checking shows the bill controls and relabels the stepper's next button. The Bluetooth
		// picker stays hidden here because the spinner listener decides between the IP and
		// Bluetooth rows.
		printBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b) {
					((progressMobileStepper) progressMobileStepper.getContext()).getmNext().setText(R.string.next);

					printerChooseBill.setVisibility(View.VISIBLE);
					header.setVisibility(View.VISIBLE);
					fooder.setVisibility(View.VISIBLE);
					ipChooseBill.setVisibility(View.VISIBLE);
					ipChooseSumBill.setVisibility(View.VISIBLE);
					doubleBill.setVisibility(View.VISIBLE);
					testBill.setVisibility(View.VISIBLE);
				} else {
					// The button switches to "skip" only when order printing is also off, so it
					// reads "skip" exactly when neither kind of printing is enabled.
					if(!printOrder.isChecked()) {
						((progressMobileStepper) progressMobileStepper.getContext()).getmNext().setText(R.string.skip);
					}
					printerChooseBill.setVisibility(View.GONE);
					btChooseBill.setVisibility(View.GONE);
					btChooseSumBill.setVisibility(View.GONE);
					ipChooseBill.setVisibility(View.GONE);
					ipChooseSumBill.setVisibility(View.GONE);
					header.setVisibility(View.GONE);
					fooder.setVisibility(View.GONE);
					doubleBill.setVisibility(View.GONE);
					testBill.setVisibility(View.GONE);
				}
				// Saved on every toggle, whichever branch ran.
				PrefUtils.setPrintingBills(b);
			}
		});

		// Mirror of the bill checkbox for orders. There are no header or footer fields on this
		// side.
		printOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b) {
					((progressMobileStepper) progressMobileStepper.getContext()).getmNext().setText(R.string.next);

					printerChooseOrder.setVisibility(View.VISIBLE);
					ipChooseOrder.setVisibility(View.VISIBLE);
					ipChooseSumOrder.setVisibility(View.VISIBLE);
					doubleOrder.setVisibility(View.VISIBLE);
					testOrder.setVisibility(View.VISIBLE);
				} else {
					// As with bills, "skip" appears only once both checkboxes are unchecked.
					if(!printBill.isChecked()) {
						((progressMobileStepper) progressMobileStepper.getContext()).getmNext().setText(R.string.skip);
					}
					printerChooseOrder.setVisibility(View.GONE);
					btChooseOrder.setVisibility(View.GONE);
					btChooseSumOrder.setVisibility(View.GONE);
					ipChooseOrder.setVisibility(View.GONE);
					ipChooseSumOrder.setVisibility(View.GONE);
					doubleOrder.setVisibility(View.GONE);
					testOrder.setVisibility(View.GONE);
				}
				PrefUtils.setPrintingOrders(b);
			}
		});

		// Ethernet is always added first, so index 0 is always Ethernet, which is the fallback
		// spinnerPosition returns.
		addPrinter(R.string.over_ethernet);
		if (PrinterUtils.hasBlueTooth())
			addPrinter(R.string.print_bluetooth);
		// The CITAQ V1 entry is offered only on devices whose brand is exactly "SUNMI" and whose
		// model contains "V1".
		if (android.os.Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1"))
			addPrinter(R.string.citaqv1);
		if (PrinterUtils.isPoynt()) {
            addPrinter(R.string.print_on_pos);
        }
		// The USB entry is added only when checkIfUSBIsConnected returns false.
		if (!new USBPrinterService().checkIfUSBIsConnected()) {
			addPrinter(R.string.USB_printer);
		}


		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(InstallStepperActivity.getContext(), R.layout.spinner_instal_item, spinnerArray);

		// A new drawable is built from the spinner background's constant state, tinted white with
		// SRC_ATOP, and set back as the background.
		Drawable dr = printerChooseBill.getBackground().getConstantState().newDrawable();
		dr.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		printerChooseBill.setBackground(dr);

		printerChooseBill.setAdapter(spinnerArrayAdapter);
		// Restores the saved bill printer type. The selection is made before the listener is
		// attached and without animation.
		printerChooseBill.setSelection(spinnerPosition(PrefUtils.getPrinterTypeBills()), false);
		printerChooseBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The chosen label is compared against each localized string, so adding a new
				// printer type means adding a label both here and in spinnerPosition.
				String selected = spinnerArray.get(position);

				if (selected.equals(App.getStr(R.string.over_ethernet))) {
					ipChooseBill.setVisibility(View.VISIBLE);
					ipChooseSumBill.setVisibility(View.VISIBLE);
					btChooseBill.setVisibility(View.GONE);
					btChooseSumBill.setVisibility(View.GONE);
					PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
				} else if (selected.equals(App.getStr(R.string.print_on_pos))) {
					// One label covers two stored types: POYNT on Poynt devices, MAIN_CASH_MACHINE
					// elsewhere. spinnerPosition maps both back to this label.
					if(PrinterUtils.isPoynt()) {
						PrefUtils.setPrinterTypeBills(PrinterType.POYNT);
					} else {
						PrefUtils.setPrinterTypeBills(PrinterType.MAIN_CASH_MACHINE);
					}
					ipChooseBill.setVisibility(View.GONE);
					ipChooseSumBill.setVisibility(View.GONE);
					btChooseBill.setVisibility(View.GONE);
					btChooseSumBill.setVisibility(View.GONE);
				} else if (selected.equals(App.getStr(R.string.print_bluetooth))) {
					PrefUtils.setPrinterTypeBills(PrinterType.BLUETOOTH);
					btChooseBill.setVisibility(View.VISIBLE);
					btChooseSumBill.setVisibility(View.VISIBLE);
					ipChooseBill.setVisibility(View.GONE);
					ipChooseSumBill.setVisibility(View.GONE);
				} else if (selected.equals(App.getStr(R.string.USB_printer))) {
					PrefUtils.setPrinterTypeBills(PrinterType.USB);
					ipChooseBill.setVisibility(View.GONE);
					ipChooseSumBill.setVisibility(View.GONE);
					btChooseBill.setVisibility(View.GONE);
					btChooseSumBill.setVisibility(View.GONE);
				} else if(selected.equals(App.getStr(R.string.citaqv1))) {
					PrefUtils.setPrinterTypeBills(PrinterType.CITAQV1);
					ipChooseBill.setVisibility(View.GONE);
					ipChooseSumBill.setVisibility(View.GONE);
					btChooseBill.setVisibility(View.GONE);
					btChooseSumBill.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection the stored bill type falls back to ETHERNET, matching index 0.
				PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
			}
		});

		
		btChooseBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks do nothing while this view's alpha is exactly 0.3f.
				if(view.getAlpha() != 0.3f) {
					// An empty list shows the no-device toast instead of a dialog.
					List<String> ssids = BluetoothPrinterService.getSSIDList2List();
					if (!ssids.isEmpty()) {
						// Index 0 is preselected in the single-choice list.
						int pos = 0;
	
						new MaterialDialog.Builder(InstallStepperActivity.getContext())
		                		.title(R.string.preferences_print_bt_choose_printer)
		                		.items(ssids)
		                		.itemsCallbackSingleChoice(
		                				pos, // preselected index
		                				new MaterialDialog.ListCallbackSingleChoice() {
		                					@Override
		                					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		                						String SSID;
		                						try {
		                							SSID = text.toString();
		                						} catch (Exception e) {
		                							return false;
		                						}
		                						// Choosing the entry whose text is "Please turn on
		                						// bluetooth" stores nothing.
		                						if (SSID.equals("Please turn on bluetooth")) {
		                							return false;
		                						}
		                						// The device name is saved and shown in the summary
		                						// row. The callback returns false in every branch.
		                						PrefUtils.setBtNameBill(SSID);
		                						btChooseSumBill.setText(SSID);
		                						return false;
		                					}
		                				})
		                		.positiveText(R.string.ok)
		                		.show();
					} else {
						Toast.makeText(App.getContext(), R.string.no_device_connected, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		ipChooseBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The input dialog starts empty and, because of the false flag, does not accept
				// empty input.
				if(view.getAlpha() != 0.3f) {
					new MaterialDialog.Builder(InstallStepperActivity.getContext())
							.title(R.string.preferences_print_printer_ip)
							.input("",
									"",
									false, new MaterialDialog.InputCallback() {
										@Override
										public void onInput(MaterialDialog dialog, CharSequence input) {
											String ip = input.toString().trim();
											if (ip == null || ip.length() < 7) return;
											PrefUtils.setPrintBillsIP(ip);
											// Must be set before the task starts, because
											// PrinterLicenseTask reads getPrintType to decide
											// whether the MAC goes to the bill slot or the order
											// slot.
											PrefUtils.setPrintType(TypePrint.BILL);
											// The task receives the current bill printer type,
											// which decides whether it takes the Ethernet path.
											new PrinterLicenseTask(ip, PrefUtils.getPrinterTypeBills()).execute();
										}
									}).positiveText(R.string.ok).show();
				}
			}
		});

		header.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Stored trimmed after every edit, so partial text is saved as the user types.
				PrefUtils.setBillHeader(editable.toString().trim());
			}
		});

		fooder.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same per-keystroke, trimmed saving as the header, for the footer text.
				PrefUtils.setBillFooter(editable.toString().trim());
			}
		});

		doubleBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				PrefUtils.setPrintTwiceBill(b);
			}
		});
		
		testBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view.getAlpha() != 0.3f) {
					// The print type is recorded as BILL before the printer service is obtained.
					PrefUtils.setPrintType(TypePrint.BILL);
					PrinterService p = PrinterFactory.forBills();
					if (p == null) {
						Toast.makeText(getActivity(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
					} else {
						// In fiscal mode p is not used. Only fiscal type "BOWA" prints, through a
						// fresh BluetoothPrinterService example print, and any other fiscal type
						// does nothing.
						if (PrefUtils.isFiskal()) {
							switch (PrefUtils.getFiskalType()) {
								case "BOWA":
									BluetoothPrinterService bps = new BluetoothPrinterService();
									bps.printExample();
									break;
								default:
									break;
							}
						} else {
							// Outside fiscal mode, the service returned by PrinterFactory prints
							// its check page.
							p.printCheck(getActivity());
						}
					}
				}
			}
		});


		// Second adapter over the same spinnerArray, so both spinners always offer identical
		// choices.
		ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<>(InstallStepperActivity.getContext(), R.layout.spinner_instal_item, spinnerArray);

		Drawable dr2 = printerChooseOrder.getBackground().getConstantState().newDrawable();
		dr2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		printerChooseOrder.setBackground(dr2);

		printerChooseOrder.setAdapter(spinnerArrayAdapter2);
		// Restores the saved order printer type with the same label-to-index mapping as the bill
		// spinner.
		printerChooseOrder.setSelection(spinnerPosition(PrefUtils.getPrinterTypeOrders()), false);
		printerChooseOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same label dispatch as the bill spinner, but every result is written to the
				// order preferences.
				String selected = spinnerArray.get(position);

				if (selected.equals(App.getStr(R.string.over_ethernet))) {
					ipChooseOrder.setVisibility(View.VISIBLE);
					ipChooseSumOrder.setVisibility(View.VISIBLE);
					btChooseOrder.setVisibility(View.GONE);
					btChooseSumOrder.setVisibility(View.GONE);
					PrefUtils.setPrinterTypeOrders(PrinterType.ETHERNET);
				} else if (selected.equals(App.getStr(R.string.print_on_pos))) {
					if(PrinterUtils.isPoynt()) {
						PrefUtils.setPrinterTypeOrders(PrinterType.POYNT);
					} else {
						PrefUtils.setPrinterTypeOrders(PrinterType.MAIN_CASH_MACHINE);
					}
					ipChooseOrder.setVisibility(View.GONE);
					ipChooseSumOrder.setVisibility(View.GONE);
					btChooseOrder.setVisibility(View.GONE);
					btChooseSumOrder.setVisibility(View.GONE);
				} else if (selected.equals(App.getStr(R.string.print_bluetooth))) {
					PrefUtils.setPrinterTypeOrders(PrinterType.BLUETOOTH);
					btChooseOrder.setVisibility(View.VISIBLE);
					btChooseSumOrder.setVisibility(View.VISIBLE);
					ipChooseOrder.setVisibility(View.GONE);
					ipChooseSumOrder.setVisibility(View.GONE);
				} else if (selected.equals(App.getStr(R.string.USB_printer))) {
					PrefUtils.setPrinterTypeOrders(PrinterType.USB);
					ipChooseOrder.setVisibility(View.GONE);
					ipChooseSumOrder.setVisibility(View.GONE);
					btChooseOrder.setVisibility(View.GONE);
					btChooseSumOrder.setVisibility(View.GONE);
				} else if(selected.equals(App.getStr(R.string.citaqv1))) {
					PrefUtils.setPrinterTypeOrders(PrinterType.CITAQV1);
					ipChooseOrder.setVisibility(View.GONE);
					ipChooseSumOrder.setVisibility(View.GONE);
					btChooseOrder.setVisibility(View.GONE);
					btChooseSumOrder.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection the stored order type falls back to ETHERNET.
				PrefUtils.setPrinterTypeOrders(PrinterType.ETHERNET);
			}
		});


		btChooseOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same alpha gate as the bill Bluetooth picker.
				if(view.getAlpha() != 0.3f) {
					List<String> ssids = BluetoothPrinterService.getSSIDList2List();
					if (!ssids.isEmpty()) {
						int pos = 0;

						// The dialog items come from a second call to getSSIDList2List, not from
						// the ssids list checked just above.
						new MaterialDialog.Builder(InstallStepperActivity.getContext())
								.title(R.string.preferences_print_bt_choose_printer)
								.items(BluetoothPrinterService.getSSIDList2List())
								.itemsCallbackSingleChoice(
										pos, // preselected index
										new MaterialDialog.ListCallbackSingleChoice() {
											@Override
											public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
												String SSID;
												try {
													SSID = text.toString();
												} catch (Exception e) {
													return false;
												}
												// As on the bill side, the "Please turn on
												// bluetooth" entry is rejected.
												if (SSID.equals("Please turn on bluetooth")) {
													return false;
												}
												// Stored as the order printer's Bluetooth name and
												// shown in the order summary.
												PrefUtils.setBtNameOrder(SSID);
												btChooseSumOrder.setText(SSID);
												return false;
											}
										})
								.positiveText(R.string.ok)
								.show();
					} else {
						Toast.makeText(App.getContext(), R.string.no_device_connected, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ipChooseOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the bill IP picker, this listener has no alpha check.
				new MaterialDialog.Builder(InstallStepperActivity.getContext())
						.title(R.string.preferences_print_printer_ip)
						.input("",
								"",
								false, new MaterialDialog.InputCallback() {
									@Override
									public void onInput(MaterialDialog dialog, CharSequence input) {
										String ip = input.toString().trim();
										// Same 7-character minimum as the bill dialog.
										if (ip == null || ip.length() < 7) return;
										PrefUtils.setPrintOrdersIP(ip);
										// Setting ORDERS here makes PrinterLicenseTask write the
										// MAC and summary text on the order side.
										PrefUtils.setPrintType(TypePrint.ORDERS);
										// The type passed is the bill printer type, so whether the
										// task takes the Ethernet path depends on the bill
										// spinner's choice.
										new PrinterLicenseTask(ip, PrefUtils.getPrinterTypeBills()).execute();
									}
								}).positiveText(R.string.ok).show();
			}
		});

		doubleOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Persists the order double-print flag on every toggle.
				PrefUtils.setPrintTwiceBOrder(b);
			}
		});

		testOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No alpha check here. The print type is set to ORDERS before the order printer
				// service is obtained.
				PrefUtils.setPrintType(TypePrint.ORDERS);
				PrinterService p = PrinterFactory.forOrders();
				if (p == null) {
					Toast.makeText(getActivity(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
				} else {
					// The fiscal handling is the same as the bill test: "BOWA" prints a Bluetooth
					// example, and other fiscal types print nothing.
					if (PrefUtils.isFiskal()) {
						switch (PrefUtils.getFiskalType()) {
							case "BOWA":
								BluetoothPrinterService bps = new BluetoothPrinterService();
								bps.printExample();
								break;
							default:
								break;
						}
					} else {
						p.printCheck(getActivity());
					}
				}
			}
		});


		return converter;
	}
	
	/**
	 * Appends the localized label for the resource, so spinner order follows call order in
	 * onCreateView.
	 */
	private void addPrinter(int stringRes) {
		spinnerArray.add(App.getStr(stringRes));
	}

	/**
	 * Maps a stored PrinterType to its spinner index. Unknown or null types map to the Ethernet
	 * label.
	 */
	private int spinnerPosition(PrinterType type) {
		int res = R.string.over_ethernet;
		if (type == PrinterType.BLUETOOTH) res = R.string.print_bluetooth;
		else if (type == PrinterType.USB) res = R.string.USB_printer;
		else if (type == PrinterType.CITAQV1) res = R.string.citaqv1;
		else if (type == PrinterType.POYNT || type == PrinterType.MAIN_CASH_MACHINE) res = R.string.print_on_pos;
		// If the label is absent, the result falls back to 0 (Ethernet). For example, a saved
		// BLUETOOTH type on a device without Bluetooth has no label, indexOf returns -1, and the
		// result is 0.
		int pos = spinnerArray.indexOf(App.getStr(res));
		return pos < 0 ? 0 : pos;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static checkbox references so callers of the static getters see null once the
		// fragment is gone.
		printBill = null;
		printOrder = null;
	}

	/**
	 * Inner class, so it can update this fragment's summary TextViews. Its integer codes are
	 * compared by equals in onPostExecute.
	 */
	class PrinterLicenseTask extends AsyncTask<Void, Void, Integer> {
		private final Integer BAD_IP = 0;
		private final Integer NOT_VALID = 1;
		private final Integer ERROR_CONNECT = 2;
		private final Integer OKAY = 3;
		private final Integer ALREADY_LOCAL = 4;

		/**
		 * The IP as entered and the printer type given by the caller, both fixed at construction.
		 */
		private String mIp;
		private PrinterType mType;

		public PrinterLicenseTask(String ip, PrinterType type) {
			this.mIp = ip;
			this.mType = type;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// Only an Ethernet type with an empty IP stops here. Non-empty IPs already passed the
			// dialogs' 7-character check.
			if (mIp.isEmpty() && PrinterType.ETHERNET == mType) {
				return BAD_IP; // not valid IP, stop here
			}

			String macAddressFromIp;
			try {
				// Any exception from the MAC lookup is reported as a bad IP.
				macAddressFromIp = PrinterLicenseAPI.getMac(mIp);
			} catch (Exception e) {
				// something went wrong (API call, bad IP?)
				return BAD_IP;
			}
			// Every dash in the returned MAC is turned into a colon before it is stored or
			// compared.
			macAddressFromIp = macAddressFromIp.replace('-', ':');

			// non-ethernet printer, just save its MAC
			if (PrinterType.ETHERNET != mType) {

                // Non-Ethernet path: the MAC is stored with no comparison against the saved one,
                // and OKAY is returned.
                if(PrefUtils.getPrintType() == TypePrint.ORDERS) {
                    ((InstallStepperActivity)InstallStepperActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipChooseSumOrder.setText(mIp);
                        }
                    });
                    PrefUtils.setLocalPrinterOrder(macAddressFromIp);
                } else {
                    PrefUtils.setLocalPrinterPay(macAddressFromIp);
                    ((InstallStepperActivity)InstallStepperActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipChooseSumBill.setText(mIp);
                        }
                    });
                }

				return OKAY;
			}

			// Ethernet path: if the saved MAC for this print type already equals the looked-up
			// one, only the summary is refreshed and ALREADY_LOCAL is returned without writing.
			if(PrefUtils.getPrintType() == TypePrint.ORDERS) {
				if(PrefUtils.getLocalPrinterOrder().equals(macAddressFromIp)) {
                    ((InstallStepperActivity)InstallStepperActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipChooseSumOrder.setText(mIp);
                        }
                    });
					return ALREADY_LOCAL;
				}
			} else {
				if(PrefUtils.getLocalPrinterPay().equals(macAddressFromIp)) {
                    ((InstallStepperActivity)InstallStepperActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipChooseSumBill.setText(mIp);
                        }
                    });
					return ALREADY_LOCAL;
				}
			}

			// The MAC differs from the saved one, so it replaces the stored value for the current
			// print type and the summary shows the IP.
			if(PrefUtils.getPrintType() == TypePrint.ORDERS) {
				PrefUtils.setLocalPrinterOrder(macAddressFromIp);
                ((InstallStepperActivity)InstallStepperActivity.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ipChooseSumOrder.setText(mIp);
                    }
                });
			} else {
				PrefUtils.setLocalPrinterPay(macAddressFromIp);
                ((InstallStepperActivity)InstallStepperActivity.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ipChooseSumBill.setText(mIp);
                    }
                });
			}

			return OKAY;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			try {
				if (integer.equals(BAD_IP)) {
					Toast.makeText(App.getContext(), R.string.printer_validation_bad_ip, Toast.LENGTH_LONG).show();
				} else if (integer.equals(NOT_VALID)) {
					Toast.makeText(App.getContext(), R.string.printer_validation_not_valid, Toast.LENGTH_LONG).show();
				} else if (integer.equals(ERROR_CONNECT)) {
					Toast.makeText(App.getContext(), R.string.printer_validation_error_connect, Toast.LENGTH_LONG).show();
				} else if (integer.equals(OKAY)) {
					// If showing the success toast with the application context throws, it is
					// retried with SettingsOldActivity's context.
					try {
						Toast.makeText(App.getContext(), R.string.printer_validation_okay, Toast.LENGTH_LONG).show();
					} catch (Exception r) {
						Toast.makeText(SettingsOldActivity.getContext(), R.string.printer_validation_okay, Toast.LENGTH_LONG).show();
					}
				} else if (integer.equals(ALREADY_LOCAL)) {
					Toast.makeText(App.getContext(), R.string.printer_validation_already_local, Toast.LENGTH_LONG).show();
				} else {
					// Any code not matched above gets the connection-error message.
					Toast.makeText(App.getContext(), R.string.printer_validation_error_connect, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
            }
		}
	}

	@Override
	public boolean onNextButtonHandler() {

		return true;
	}
}
