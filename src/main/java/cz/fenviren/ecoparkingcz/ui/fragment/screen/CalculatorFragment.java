/*
 * Runs a till's calculator screen. A typed expression becomes a bill item once a VAT rate is
 * chosen, and a running total is kept and shown in one of three configured currencies. The bill is
 * paid by cash, ticket or card, then saved, optionally printed and replaced by a new one. The
 * views, the open bill, its item list and the total all live in static fields, so static entry
 * points such as addItem, pay and finnishPayment act on whatever the most recently created
 * instance bound. The intended order is: onCreateView binds the views and the spinner,
 * onViewCreated stores a new bill, the input methods edit the expression text, vatSelected turns
 * it into an item, print opens the pay dialog, and pay reaches saveEverythink and then
 * finnishPayment, which starts the next bill.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.IposItem;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.IposTotal;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.ItemIpos;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.Total;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.Varifone;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.display.CustomDisplay;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.print.display.IPOS;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.CalculatorPagerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StornoCalDialogAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * All views and bill state below are static and shared by every instance of this fragment. Each
 * onCreateView rebinds them to the newest view, and the static methods only work after that has
 * happened at least once.
 */
public class CalculatorFragment extends Fragment {
    /**
     * Card-flow state stored by processCardPayment and read later by finnishPaymentCard: whether
     * the receipt should also be sent by e-mail.
     */
    private static boolean sEmail;
    /**
     * The pay dialog handed to processCardPayment, kept so finnishPaymentCard can dismiss it.
     */
    private static MaterialDialog sFragmentik;
    /**
     * Root view of this fragment. It serves as the snackbar anchor and also as the source for
     * findViewById lookups outside onCreateView, such as in setSpinner, setCalView and addNumber.
     */
    private static View viewForSnackBar;
    /**
     * Input field holding the expression being typed, for example "12x3", "10+5-2" or "200x15%".
     */
    private static AppCompatTextView sum;
    private static String DEFAULT_SUM = "";
    /**
     * Running total of every item on the open bill. setTotalSum adds to it, finnishPayment resets
     * it to zero, and the history and discount dialogs rebuild it from zero.
     */
    private static BigDecimal sSum = BigDecimal.ZERO;
    /**
     * Input text kept across view recreation. onSaveInstanceState writes it, and onCreateView puts
     * it back into the field and sets it to null, so it is restored only once.
     */
    private static String sSaveSum = null;
    /**
     * Shows sSum formatted for the currency index chosen in the spinner.
     */
    private static AppCompatTextView totalSum;
    /**
     * Instance that last ran onCreateView. The static pay method uses it to reach the instance
     * method processCardPayment.
     */
    private static CalculatorFragment currentFragment;
    public AppCompatSpinner currencySpinner;
    /**
     * Label next to the input showing only the currency part of a formatted amount (see the
     * zero-stripping in setSpinner).
     */
    private static AppCompatTextView currency;
    private List<String> categories;
    private static ViewPager pager;
    /**
     * Currencies built in setSpinner, in the same order as their symbols in categories, so a
     * spinner position indexes both lists.
     */
    private List<Currency> carencies;

    public static String getsSaveSum() {
        return sSaveSum;
    }

    public static void setsSaveSum(String sSaveSum) {
        CalculatorFragment.sSaveSum = sSaveSum;
    }

    /**
     * Pay dialog most recently opened by print.
     */
    private static CalculatorPayDialog calculatorPayDialog;
    public static CalculatorBill getBill() {
        return bill;
    }

    /**
     * Bill currently being filled. onViewCreated and finnishPayment replace it with a newly stored
     * bill. It carries the running total, the foreign-currency flag and type, and finally the
     * payment method and shift.
     */
    private static CalculatorBill bill;
    private static CalculatorBillItems billItems;

    // Creating Object of List<BillItem>
    private static List<CalculatorBillItems> listBillItems = new ArrayList<>();
    /**
     * Note entered through noteAdd. The next vatSelected call uses it when no note of its own is
     * passed, then clears it, so the note belongs to one item only.
     */
    private static String billItemsNote = null;

    /**
     * Listener na zmenu vybrane polozky u spinneru
     */
    private static AdapterView.OnItemSelectedListener OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            App.logToFileTom("Vybrána položka");

            String btnTextValue = null;
            // The spinner position is passed on unchanged as the currency index: positions 1 and 2
            // mark the bill as foreign-currency with that type, and any other position falls back
            // to index 0 and the main currency.
            if(position == 1)
            {
                App.logToFileTom("Vybrána položka");
                totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,1));
                btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,1);
                CalculatorActivity.setHelpCurrency(position);
                bill.setOtherCurrency(true);
                bill.setOtherCurrencyType(1);
            }
            else if(position == 2)
            {
                App.logToFileTom("Vybrána položka");
                totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,2));
                btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,2);
                CalculatorActivity.setHelpCurrency(position);
                bill.setOtherCurrency(true);
                bill.setOtherCurrencyType(2);
            }
            else
            {
                App.logToFileTom("CZ položka");
                totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,0));
                App.logToFileTom("Nastavena sumarizace");
                btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,0);
                App.logToFileTom("Nula");
                CalculatorActivity.setHelpCurrency(0);
                App.logToFileTom("Nastavena cizi měna");
                bill.setOtherCurrency(false);
                bill.setOtherCurrencyType(0);
                App.logToFileTom("Nastavena cizi měna v účtu");
            }

            // The formatted zero contains no digit other than 0, so removing every '0' and turning
            // dots and commas into spaces leaves only the non-numeric part of the format, which
            // becomes the currency label.
            btnTextValue = btnTextValue.replace("0","");
            App.logToFileTom("Odebrána nula");
            btnTextValue = btnTextValue.replace("."," ");
            App.logToFileTom("Odebrána tečka");
            btnTextValue = btnTextValue.replace(","," ");
            App.logToFileTom("Odebrána nula");

            currency.setText(btnTextValue);

            App.logToFileTom("Nastavena měna pro aktuální položku");
            

            App.logToFileTom("Konec");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            App.logToFileTom("Nic nevybráno");

        }
    };
    /**
     * Payment method chosen in pay. It is kept so that the e-mail callbacks and
     * setEmailFromCustomers can save the bill with it later.
     */
    private static PaymentMethod method = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calculator_new, container, false);

        // Set before anything else so that static calls arriving during setup already find this
        // instance.
        currentFragment = this;

        // Keeps only the first four stored VAT rates; every entry after index 3 is deleted from
        // storage each time the view is created.
        List<VAT> vats = AppStorage.VATHandler.getAll();

        if(vats != null) {
            for (int i = 0; i < vats.size(); i++) {
                if (i > 3) {
                    AppStorage.VATHandler.delete(vats.get(i));
                }
            }
        }

        // Page 0 is CalculatorCalFragment and page 1 is CalculatorMacroFragment; move toggles
        // between these two indices.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new CalculatorCalFragment());
        fragments.add(new CalculatorMacroFragment());

        pager = (ViewPager) view.findViewById(R.id.pager);

        // The adapter receives the activity's fragment manager and a page count of 2, which must
        // match the size of the fragments list.
        CalculatorPagerAdapter pagerAdapter = new CalculatorPagerAdapter(((CalculatorActivity)CalculatorActivity.getContext()).getSupportFragmentManager(), 2,fragments);
        pager.setAdapter(pagerAdapter);

        currencySpinner = (view.findViewById(R.id.currency_spinner));
        totalSum = (view.findViewById(R.id.total_sum));
        sum = (view.findViewById(R.id.calculator));

        currency = (view.findViewById(R.id.currency_shower));

        // Restores the expression saved by onSaveInstanceState, then clears it so a later
        // recreation does not restore stale text.
        if(sSaveSum != null) {
            sum.setText(sSaveSum);
            sSaveSum = null;
        }

        // Must be assigned before setSpinner and setCalView, because both look views up through
        // this field.
        viewForSnackBar = view;

        // Runs last because it writes to currency and reads viewForSnackBar, and both are bound
        // above.
        setSpinner();
        return view;
    }

    /**
     * Builds the three-currency spinner from the locale preferences, sets the currency label for
     * index 0, and installs the listener that switches the display and the bill between
     * currencies. It is also called again from the card flow if the spinner reference is lost.
     */
    private void setSpinner() {
        currencySpinner = null;
        currencySpinner = (viewForSnackBar.findViewById(R.id.currency_spinner));

        // Uses the same zero-stripping as the listener, producing the label for the default
        // currency before any selection.
        String btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO);
        btnTextValue = btnTextValue.replace("0","");
        btnTextValue = btnTextValue.replace("."," ");
        btnTextValue = btnTextValue.replace(","," ");

        currency.setText(btnTextValue);

        categories = new ArrayList<String>();

        carencies  = new ArrayList<Currency>();

        // Currency.getInstance throws IllegalArgumentException when the locale's country has no
        // ISO currency, so each language and country preference pair must name a country that has
        // one.
        Currency mainCurrency = Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        Currency currency2 = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
        Currency currency3 = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird()));

        carencies.add(mainCurrency);
        carencies.add(currency2);
        carencies.add(currency3);

        // Labels are currency symbols; position i in categories corresponds to carencies.get(i)
        // and to currency index i in BillingUtils.
        categories.add(mainCurrency.getSymbol());
        categories.add(currency2.getSymbol());
        categories.add(currency3.getSymbol());

        // Theme 5 uses its own item and dropdown layouts; every other theme shares the default
        // pair.
        int resource = PrefUtils.getTheme() != 5 ? R.layout.spinner_text : R.layout.spinner_lady_text;

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CalculatorActivity.getContext(), resource, categories);

        if(PrefUtils.getTheme() != 5) {
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        }else
        {
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_lady_item);
        }
        currencySpinner.setAdapter(dataAdapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                App.logToFileTom("Vybrána položka");

                String btnTextValue = null;

                // Position 0 is the main currency and clears the foreign-currency flag; positions
                // 1 and 2 set it with type 1 or 2. Each case reformats the running total and
                // records the index in CalculatorActivity so later totals use the same currency.
                switch (position)
                {
                    case 1 :

                        App.logToFileTom("Vybrána položka");

                        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,1));
                        btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,1);
                        CalculatorActivity.setHelpCurrency(1);
                        bill.setOtherCurrency(true);
                        bill.setOtherCurrencyType(1);

                    break;

                    case 2 :

                        App.logToFileTom("Vybrána položka");

                        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,2));
                        btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,2);
                        CalculatorActivity.setHelpCurrency(2);
                        bill.setOtherCurrency(true);
                        bill.setOtherCurrencyType(2);

                        break;

                    case 0 :

                        App.logToFileTom("CZ položka");

                        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,0));
                        App.logToFileTom("Nastavena sumarizace");
                        btnTextValue = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,0);
                        App.logToFileTom("Nula");
                        CalculatorActivity.setHelpCurrency(0);
                        App.logToFileTom("Nastavena cizi měna");
                        bill.setOtherCurrency(false);
                        bill.setOtherCurrencyType(0);
                        App.logToFileTom("Nastavena cizi měna v účtu");

                        break;

                    // Any position beyond 2 returns before the string handling below, which would
                    // otherwise run on a null btnTextValue.
                    default :

                        return;
                }

                btnTextValue = btnTextValue.replace("0","");
                App.logToFileTom("Odebrána nula");
                btnTextValue = btnTextValue.replace("."," ");
                App.logToFileTom("Odebrána tečka");
                btnTextValue = btnTextValue.replace(","," ");
                App.logToFileTom("Odebrána nula");

                currency.setText(btnTextValue);

                App.logToFileTom("Nastavena měna pro aktuální položku");
                

                App.logToFileTom("Konec");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                App.logToFileTom("Nic nevybráno");

            }
        });

        // A new drawable is created from the background's constant state, so the color filter
        // applies to this instance rather than to the drawable it was copied from. White is used
        // for normal themes and lady_vat2 for theme 5.
        Drawable newDrawable = currencySpinner.getBackground().getConstantState().newDrawable();

        if(PrefUtils.getTheme() != 5) {
            newDrawable.setColorFilter(App.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }else
        {
            newDrawable.setColorFilter(App.getContext().getResources().getColor(R.color.lady_vat2), PorterDuff.Mode.SRC_ATOP);
        }

        currencySpinner.setBackground(newDrawable);

        // The screen starts on the main currency.
        currencySpinner.setSelection(0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A new bill is stored before any item is entered, so bill.getId() is available when
        // vatSelected and addItem link items to it.
        bill = new CalculatorBill();
        bill.setUserCreatedID(PrefUtils.getLoggedUserId());
        AppStorage.CalculatorHandler.createOrUpdateBill(bill);
        setCalView();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Applies the theme-5 text colors and makes a tap on the input toggle its sign. It runs from
     * both onViewCreated and onResume, so the colors are restored after the screen returns.
     */
    private void setCalView() {
        if(PrefUtils.getTheme() == 5) {
            totalSum.setTextColor(App.getColors(R.color.lady_vat2));
            currency.setTextColor(App.getColors(R.color.lady_vat2));
            sum.setTextColor(App.getColors(R.color.lady_vat2));
            TextView view2 = viewForSnackBar.findViewById(R.id.textView4);
            view2.setTextColor(App.getColors(R.color.lady_vat2));
            TextView view4 = viewForSnackBar.findViewById(R.id.textView6);
            view4.setTextColor(App.getColors(R.color.lady_vat2));
        }
        sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                makeItNegative();

            }
        });
    }

    /**
     * Toggles the sign of the typed text. If any minus is present, every minus is removed, not
     * only a leading one; otherwise a single minus is prefixed. For example, "12" becomes "-12"
     * and "-12" becomes "12".
     */
    private void makeItNegative() {

        String s1 = sum.getText().toString().trim();

        if (s1.contains("-")) {
            s1 = s1.replace("-", "");
            sum.setText(s1);
        } else {
            s1 = "-" + s1;
            sum.setText(s1);
        }
    }

    /**
     * Adds the typed value as an item with the given VAT id and no explicit note, so a pending
     * note from noteAdd is used if there is one.
     */
    public void vatSelected(int id_vat) {

        vatSelected(id_vat, "");

    }

    /**
     * Asks for a note for the next item, prefilled with the configured default calculator note.
     * Confirming stores the trimmed text in billItemsNote, and vatSelected consumes it.
     */
    public void noteAdd() {
        new MaterialDialog.Builder(CalculatorActivity.getContext())
                .title(R.string.note)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        billItemsNote = input.toString().trim();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();

                    }
                })
                .show();

    }


    /**
     * Evaluates the typed expression, adds the result to the running total and stores it as a bill
     * item with the given VAT id and note s. It then clears the input and mirrors the item on the
     * customer display. Only one kind of operation is evaluated per expression: multiplication,
     * percentage, or a chain of additions and subtractions. This matches what addChar lets the
     * user type.
     */
    public void vatSelected(int id_vat, String s) {


        boolean isNegative = false;

        String calculated = sum.getText().toString().trim();

        // An empty input or a lone "0" creates nothing and only shows the no_value snackbar.
        if(!calculated.isEmpty() && !calculated.equals("0")) {


            BigDecimal calculatedBd = BigDecimal.ZERO;

            BigDecimal total = BigDecimal.ZERO;

            // One leading sign is stripped. A leading minus negates the whole result afterwards,
            // so "-10+5" evaluates 10+5 = 15 and becomes -15, not -5.
            if (calculated.startsWith("-")) {
                isNegative = true;
                calculated = calculated.substring(1);
            } else if (calculated.startsWith("+")) {
                calculated = calculated.substring(1);
            } else if (calculated.startsWith("x")) {
                calculated = calculated.substring(1);
            }

            BigDecimal z_split = null;
            BigDecimal s1_split = null;

            // Percentage form "AxB%": B is divided by 100 and multiplied by A, so "200x15%" gives
            // 200 × 0.15 = 30.00.
            if (calculated.contains("x") && calculated.contains("%")) {

                calculated = calculated.replace("%","");
                String[] split = calculated.split("x");
                // An incomplete form such as "200x%" splits into just ["200"], because trailing
                // empty parts are dropped, and the first number is taken as it is.
                if (split.length != 2) {
                    calculatedBd = new BigDecimal(split[0]);
                    total = calculatedBd;
                } else {

                    z_split = new BigDecimal(split[0]);
                    s1_split = new BigDecimal(split[1]);
                    s1_split = s1_split.divide(new BigDecimal("100"));
                    calculatedBd = z_split.multiply(s1_split);
                    total = calculatedBd;

                }

            } else if (calculated.contains("x")) {

                // Plain product "AxB": "12x3" gives 36. A trailing operator, as in "12x", again
                // keeps only the first number.
                String[] split = calculated.split("x");
                if (split.length != 2) {
                    calculatedBd = new BigDecimal(split[0]);
                    total = calculatedBd;
                } else {

                    z_split = new BigDecimal(split[0]);
                    s1_split = new BigDecimal(split[1]);
                    calculatedBd = z_split.multiply(s1_split);
                    total = calculatedBd;

                }

            } else if (calculated.contains("+") && calculated.contains("-")) {


                // Each operator is swapped for a fixed string before splitting. String.split takes
                // a regular expression, in which '+' alone is a quantifier and not a literal.
                calculated = calculated.replace("+", "rtkekdnawjfnwkja");
                String[] s4 = calculated.split("rtkekdnawjfnwkja");

                // Mixed chain: each '+' part is added, and inside it the first '-' piece is added
                // and the rest subtracted. "10+5-2" splits into "10" and "5-2", giving 10 + 5 - 2
                // = 13.
                for (String ss : s4) {


                    String chunk = ss;
                    ss = ss.replace("-", "rtkekdnawjfnwkjadd");

                    String[] s5 = ss.split("rtkekdnawjfnwkjadd");

                    // An empty split result falls back to parsing the part as it was before its
                    // minus signs were replaced.
                    if (s5.length == 0) {
                        total = total.add(new BigDecimal(chunk));
                    } else {
                        for (int d = 0; d < s5.length; d++) {
                            if (d == 0) {
                                total = total.add(new BigDecimal(s5[d]));
                            } else {
                                total = total.subtract(new BigDecimal(s5[d]));
                            }
                        }
                    }
                }

            } else if (calculated.contains("+")) {

                // Additions only: every part is added, so "3+4+5" gives 12.
                calculated = calculated.replace("+", "rtkekdnawjfnwkja");
                String[] s4 = calculated.split("rtkekdnawjfnwkja");

                for (String ss : s4) {

                    total = total.add(new BigDecimal(ss));

                }

            } else if (calculated.contains("-")) {

                // Subtractions only: the first part sets the total and each later part is
                // subtracted, so "10-2-3" gives 5.
                calculated = calculated.replace("-", "rtkekdnawjfnwkja");
                String[] s4 = calculated.split("rtkekdnawjfnwkja");

                for (int d = 0; d < s4.length; d++) {
                    if (d == 0) {
                        total = new BigDecimal(s4[d]);
                    } else {
                        total = total.subtract(new BigDecimal(s4[d]));
                    }
                }
            } else {

                // A single number. If it cannot be parsed, the exception is swallowed and total
                // stays at zero.
                try {
                    total = new BigDecimal(calculated);
                } catch (Exception e) {
                }

            }

            try {

                if (isNegative) {
                    total = total.negate();
                }

                // The running total and the bill total are updated before the item is built, using
                // the currency index that the spinner last set.
                setTotalSum(total, CalculatorActivity.getHelpCurrency());

                // An explicit note wins over the pending one from noteAdd. The pending note is
                // cleared in either case, so it never carries over to a second item.
                if (billItemsNote != null && s.equals("")) {
                    s = billItemsNote;
                }

                billItemsNote = null;

                billItems = new CalculatorBillItems();
                // The stored item text is the raw expression, such as "12x3". The input is still
                // intact here because it is cleared only after this block.
                billItems.setItem(sum.getText().toString().trim());
                billItems.setIdVat(id_vat);
                billItems.setTotal(total);
                billItems.setIdBill(bill.getId());
                billItems.setStorno(false);
                billItems.setNote(s);
                // An item id of -1 marks a value typed on the calculator rather than one taken
                // from a macro. setEmailFromCustomers checks for this id when naming customer
                // items.
                billItems.setIdItem(-1);

                AppStorage.CalculatorHandler.createOrUpdateBillItem(billItems);
                listBillItems.add(billItems);

            } catch (Exception e) {
            }

            // The input is cleared after the item attempt, whether or not saving it succeeded.
            sum.setText("");

            // When a customer display is configured, an IPOS display receives a "pexesoItem"
            // template with amount 1, the note as its name and the item price. Any other display
            // type gets the plain formatted total.
            if (PrefUtils.isCustumDisplay()) {

                CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
                CustomDisplay customDisplay = customerDispleyUtils.resolveType();
                if (customDisplay instanceof IPOS) {

                    IposItem iposItem = new IposItem();

                    iposItem.setTemplate("pexesoItem");

                    ItemIpos itemIpos = new ItemIpos();

                    itemIpos.setAmount("1");

                    itemIpos.setName(billItems.getNote());

                    itemIpos.setPrice(BillingUtils.convert2(billItems.getTotal()));

                    itemIpos.setSubtotal(BillingUtils.convert2(sSaveSum));

                    itemIpos.setTable("PEXESO");

                    iposItem.setData(itemIpos);

                    customDisplay.showSmart("", iposItem);
                }else {
                    customDisplay.show("", BillingUtils.convert2(total));
                }
            }

        }else {

            CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.no_value);

        }
    }

    /**
     * Entry point for items built elsewhere, such as macros. It adds the item's total to the
     * running sum, stores the item, appends it to the session list and mirrors it on the customer
     * display. It expects bill and totalSum to be bound already.
     */
    public static void addItem(CalculatorBillItems calculatorBillItem) {

        setTotalSum(calculatorBillItem.getTotal(), CalculatorActivity.getHelpCurrency());
        AppStorage.CalculatorHandler.createOrUpdateBillItem(calculatorBillItem);
        listBillItems.add(calculatorBillItem);

        if(PrefUtils.isCustumDisplay()) {

            CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
            CustomDisplay customDisplay = customerDispleyUtils.resolveType();
            if(customDisplay instanceof IPOS)
            {
                IposItem iposItem = new IposItem();

                iposItem.setTemplate("pexesoItem");

                ItemIpos itemIpos = new ItemIpos();

                itemIpos.setAmount("1");

                itemIpos.setName(calculatorBillItem.getNote());

                itemIpos.setPrice(BillingUtils.convert2(calculatorBillItem.getTotal()));

                itemIpos.setSubtotal(BillingUtils.convert2(sSaveSum));

                itemIpos.setTable("PEXESO");

                iposItem.setData(itemIpos);

                customDisplay.showSmart("", iposItem);
            }else {
                customDisplay.show(calculatorBillItem.getNote(), BillingUtils.convert2(calculatorBillItem.getTotal()));
            }
        }
    }

    public static void makeSale(BigDecimal total) {


    }

    /**
     * Adds total to sSum, writes the new sum into the bill and displays it in the given currency
     * index. For example, a sum of 10 plus 2.5 shows 12.5. Because it only adds, callers that
     * rebuild the total must reset sSum to zero first.
     */
    public static void setTotalSum(BigDecimal total, final int helpCurrency) {

        sSum = sSum.add(total);
        bill.setTotalSum(sSum);
        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,helpCurrency));

    }


    /**
     * Same as setTotalSum, but it leaves the bill's stored total untouched. finnishPayment uses it
     * to reset the display while the old bill is being replaced.
     */
    public static void setTotalSumSaveless(BigDecimal total, final int helpCurrency) {

        sSum = sSum.add(total);
        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,helpCurrency));

    }


    /**
     * Opens the pay dialog for the current bill on the UI thread, after checking that there is
     * something to pay and that no typed value is left without a VAT rate. It also shows the bill
     * total on the customer display first.
     */
    public void print() {


        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String sumBill = sum.getText().toString().trim();
                // Payment proceeds only when the input equals DEFAULT_SUM and the bill total is
                // nonzero. With that input and a zero total, the user is asked to select a VAT
                // rate.
                if(sumBill.equals(DEFAULT_SUM) && bill != null && (bill.getTotalSum() == null || bill.getTotalSum().compareTo(BigDecimal.ZERO) == 0)){

                    CalculatorActivity.makeSnackBar(viewForSnackBar,R.string.select_vat);
                    return;
                }else if(bill != null && (bill.getTotalSum() == null || bill.getTotalSum().compareTo(BigDecimal.ZERO) == 0)){

                    CalculatorActivity.makeSnackBar(viewForSnackBar,R.string.no_items);
                    return;
                }
                else if (!sumBill.equals(DEFAULT_SUM)) {

                    // A typed value with a nonzero total still has to be turned into an item with
                    // a VAT rate before paying.
                    CalculatorActivity.makeSnackBar(viewForSnackBar,R.string.select_vat);
                    return;
                }


                makeSound();

                Bundle bundle = new Bundle();
                // The bill is passed to CalculatorPayDialog as a serializable argument. Its choice
                // comes back through the static pay method.
                bundle.putSerializable(CalculatorPayDialog.ARGUMENT, bill);
                FragmentManager fm;
                // Falls back to the activity's fragment manager when this fragment has none, for
                // example when print is called on a detached instance.
                if (getFragmentManager() != null) {
                    fm = getFragmentManager();
                } else {
                    fm = ((CalculatorActivity) CalculatorActivity.getContext()).getSupportFragmentManager();
                }

                if(PrefUtils.isCustumDisplay()) {

                    CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
                    CustomDisplay customDisplay = customerDispleyUtils.resolveType();
                    if(customDisplay instanceof IPOS)
                    {
                        IposTotal iposTotal = new IposTotal();

                        iposTotal.setTemplate("pexesoTotal");

                        Total pexesoTotal = new Total();

                        pexesoTotal.setTotal(BillingUtils.convert2(bill.getTotalSum()));

                        iposTotal.setData(pexesoTotal);

                        customDisplay.showSmart("", iposTotal);
                    }else {
                        customDisplay.show("", BillingUtils.convert2(bill.getTotalSum()));
                    }
                }

                calculatorPayDialog = new CalculatorPayDialog();
                calculatorPayDialog.setArguments(bundle);
                calculatorPayDialog.show(fm, CalculatorPayDialog.TAG);
            }
        });
    }

    /**
     * The pay dialog's choice: cash is saved and printed at once (after the e-mail address when
     * the bill goes by e-mail too), card goes to the payment terminal first.
     */
    public static void pay(PaymentMethod paymentMethod, boolean email, final MaterialDialog dialog) {
        // The method is stored statically, because the e-mail callbacks below run after this call
        // returns and read it from there.
        method = paymentMethod;
        // Card payments are handed to the terminal flow on currentFragment, with the pay dialog
        // still open; that flow closes it once the terminal confirms.
        if (paymentMethod == PaymentMethod.CARD) {
            currentFragment.processCardPayment(dialog, email);
            return;
        }
        // Cash and ticket payments close the pay dialog immediately. Without e-mail, the bill is
        // saved and printed at once.
        dialog.dismiss();
        if (!email) {
            saveEverythink(paymentMethod, true, null);
            return;
        }
        // OK saves the bill together with the entered address. The negative button, labelled
        // print, saves it without an address. The dialog cannot be cancelled, so one of the two
        // must be chosen.
        new MaterialDialog.Builder(CalculatorActivity.context)
                .positiveText(R.string.ok)
                .negativeText(R.string.print)
                .cancelable(false)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .title(R.string.email)
                .input("Email", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String s = input.toString().trim();
                        // Only text containing both '@' and '.' is accepted; any other input saves
                        // nothing.
                        if (s.contains("@") && s.contains(".")) {
                            saveEverythink(method, true, s);
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        saveEverythink(method, true, null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Removes the last typed character on the UI thread and keeps the percentage form consistent.
     */
    public void deleteLastChar() {

        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sum.setFocusable(true);
                String s = sum.getText().toString().trim();

                if (s.length() > 0){

                    // In percentage mode the '%' is set aside first. If an 'x' is then last,
                    // percentage mode is left entirely: "200x%" becomes "200". Otherwise the last
                    // digit is removed and '%' is put back: "200x15%" becomes "200x1%".
                    if(s.contains("%")){

                        s = s.replace("%","");

                        String substring = s.substring(s.length() - 1);

                        if(substring.equals("x")) {

                            substring = s.replace("x", "");
                            sum.setText(substring);
                            makeSound();
                        }else {

                            substring = s.substring(0, s.length() - 1);
                            sum.setText(substring+"%");
                            makeSound();
                        }

                    }else {

                        // Without '%', the last character is simply dropped, so "12x3" becomes
                        // "12x".
                        s = s.substring(0, s.length() - 1);
                        sum.setText(s);
                        makeSound();
                    }
                }
            }
        });
    }

    /**
     * Clears the whole input on the UI thread. The running total and the stored items are
     * unchanged.
     */
    public void deleteAllChars() {

        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sum.setFocusable(true);
                sum.setText("");
            }
        });
    }

    /**
     * Appends a digit or string s on the UI thread and plays the click sound.
     */
    public void addNumber(final String s) {

        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The field is looked up again from the current root view, so the static reference
                // points at the newest layout before it is edited.
                sum = viewForSnackBar.findViewById(R.id.calculator);

                sum.setFocusable(true);
                String s1 = sum.getText().toString().trim();

                sum.setVisibility(View.VISIBLE);

                sum.setTextColor(App.getColors(android.R.color.white));

                // In percentage mode the digit goes in before the trailing '%': "200x1%" plus "5"
                // gives "200x15%".
                if(s1.contains("x") && s1.contains("%")) {
                    s1 = s1.replace("%","");

                    sum.setText(s1 + s + "%");
                }
                else {
                    sum.setText(s1 + s);
                }

                makeSound();
            }
        });
    }

    /**
     * Adds a decimal point to the operand being typed, at most once per operand, on the UI thread.
     */
    public void addPoint() {

        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sum.setFocusable(true);
                String calculated = sum.getText().toString().trim();

                try {
                    // With 'x', only the second operand can receive a point, and a trailing '%'
                    // stays last: "200x1%" becomes "200x1.%".
                    if (calculated.contains("x")) {

                        calculated = calculated.replace("x", "tutriooepe");
                        String[] split = calculated.split("tutriooepe");

                        if (!split[1].contains(".")) {

                            if (!split[1].contains("%")) {
                                split[1] = split[1] + ".";
                                sum.setText(split[0] + "x" + split[1]);
                            } else {
                                split[1] = split[1].replace("%", "");
                                split[1] = split[1] + ".";
                                sum.setText(split[0] + "x" + split[1] + "%");
                            }
                        }
                    } else if (calculated.contains("+")) {


                        // With '+', the point goes to the second operand: "10+5" becomes "10+5.".
                        calculated = calculated.replace("+", "tutriooepe");
                        String[] split = calculated.split("tutriooepe");

                        // When the text ends with the operator, split drops the empty trailing
                        // part, so split[1] throws. The catch below swallows this: nothing is
                        // appended, but the click sound still plays.
                        if (!split[1].contains(".")) {

                            split[1] = split[1] + ".";
                            sum.setText(split[0] + "+" + split[1]);
                        }
                    }
                    else if (!calculated.contains(".")) {


                        // Without an operator, a point is appended only if the number has none
                        // yet.
                        calculated += ".";
                        sum.setText(calculated);
                    }


                } catch (Exception e) {
                }

                makeSound();

            }
        });

    }

    /**
     * Appends an operator s on the UI thread, allowing a single kind of operation per expression.
     * Anything not allowed shows the one_operation snackbar.
     */
    public void addChar(final String s) {

        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sum.setFocusable(true);

                String calculated = sum.getText().toString().trim();

                // Once 'x' or '%' is present, no further operator is accepted.
                if (!calculated.contains("x")) {

                    if(!calculated.contains("%")) {

                        // After '+' or '-', only '+' or '-' may follow, which builds an additive
                        // chain. 'x' or '%' is accepted only when neither '+' nor '-' is present.
                        if(!calculated.contains("+") && !calculated.contains("-") || (s.equals("+") || s.equals("-"))) {
                            // Two operators in a row are rejected: "10+" followed by "-" shows the
                            // snackbar.
                            if(!calculated.endsWith("+") && !calculated.endsWith("-")){
                                // '%' is entered as "x%", which switches to percentage mode: "200"
                                // becomes "200x%", and digits are then inserted before the '%'.
                                if (s.equals("%")) {

                                    sum.setText(calculated + "x%");

                                } else {

                                    sum.setText(calculated + s);

                                }

                                makeSound();

                            }else {

                                CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);

                            }
                        }else {
                            CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                        }
                    }else {
                        CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                    }
                }else {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                }
            }
        });
    }

    /**
     * Shows the configured line number as the toolbar title and reapplies the view styling each
     * time the screen returns.
     */
    @Override
    public void onResume() {

        CalculatorActivity.makeToolbarTitle(String.valueOf(PrefUtils.getNumberLine()));

        setCalView();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Stored in a static field rather than in outState; onCreateView reads it back.
        sSaveSum = sum.getText().toString().trim();

        super.onSaveInstanceState(outState);
    }

    /**
     * Books every item of the open bill to a customer, then saves the bill with the e-mail address
     * and resets the currency index to 0. Each item's total is added to the customer's paid
     * amount. It either increases an existing customer item with the same id or creates a new one
     * from the matching macro.
     */
    public static void setEmailFromCustomers(String email, Zakaznik zakaznik) {

        // The customer's item list is loaded once before the loop. Matches are searched only among
        // items that existed when this method started.
        List<Item> zakaznikItemList = AppStorage.getZakaznikItemList(zakaznik.getId());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy.mm.dd.kk.mm.ss");
        String date = simpleDateFormat.format(new Date());

        zakaznik.setDatum_upd(date);

        for (CalculatorBillItems calculatorBillItems : listBillItems) {

            boolean foundItem = false;

            int idItem = calculatorBillItems.getIdItem();

            ColorPalette groupColor = ColorPalette.randomGroupColor();

            Item item = new Item();

            item.setZakaznik_id(zakaznik.getId());
            // Paid grows by each bill item's total, converted to double.
            zakaznik.setPaid(zakaznik.getPaid() + calculatorBillItems.getTotal().doubleValue());

            if (zakaznikItemList != null && !zakaznikItemList.isEmpty()) {

                for (Item item1 : zakaznikItemList) {


                    // A customer item matches when its pli_id equals the bill item's item id. The
                    // match's count grows by the bill item's total, not by one.
                    if(item1.getPli_id() == calculatorBillItems.getIdItem()) {

                        item1.setCount(item1.getCount() + calculatorBillItems.getTotal().doubleValue());
                        item1.setDate(date);
                        item1.setLast_count(1.0);
                        item1.setColor(groupColor);
                        item1.setHalfPriceNumberLast(0);
                        item1.setHalfPriceNumber(item1.getHalfPriceNumber());
                        AppStorage.createOrUpdateItem(item1);

                        foundItem = true;
                        break;
                    }
                }
            }

            // Without a match, a new customer item is built only if a macro exists for that id.
            // The macro supplies the name and price, and the count starts at 1.
            if(!foundItem){


                CalculatorMacro calculatorMacro = AppStorage.CalculatorMacroHandler.getById(idItem);

                if(calculatorMacro != null) {
                    item.setName(calculatorMacro.getNote());
                    item.setPrice(calculatorMacro.getTotal().doubleValue());
                    item.setColor(groupColor);

                    // Hand-typed calculator items, with id -1, are named with the calculator
                    // string instead of the macro note.
                    if(idItem == -1) {
                        item.setName(App.getStr(R.string.calkulacka));
                    }

                    item.setCount(1.0);
                    item.setPli_id(calculatorMacro.getId());
                    item.setDate(date);
                    item.setLast_count(1.0);

                    item.setHalfPriceNumberLast(0);
                    item.setHalfPriceNumber(0);
                    AppStorage.createOrUpdateItem(item);
                }
            }
        }

        AppStorage.updateZakaznik(zakaznik);

        // The bill is saved and printed with the given address, using the method that pay stored.
        saveEverythink(method, true, email);

        CalculatorActivity.setHelpCurrency(0);

    }

    /**
     * Shows the item history of the open bill.
     */
    public void  showHistory() {

        showHistory(bill);

    }
    /**
     * Lists each item of the session as "(note) expression = amount", or as "expression = amount"
     * without a note. Checked items are cancelled, and the storno button lists the shift's paid
     * bills. The neutral button reprints the last printed receipt as a copy.
     */
    private void showHistory(CalculatorBill calculatorBill) {


        Integer[] selectedIndices = new Integer[0];

        String[] items = new String[listBillItems.size()];

        for (int i = 0; i < listBillItems.size(); i++) {

            if(listBillItems.get(i).getNote() != null && !listBillItems.get(i).getNote().isEmpty()) {
                items[i] = "(" + listBillItems.get(i).getNote() + ") " + listBillItems.get(i).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(i).getTotal());
            }else {
                items[i] = listBillItems.get(i).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(i).getTotal());
            }
        }

        if(items.length == 1){

            selectedIndices = new Integer[] { 1 };
        }

        new MaterialDialog.Builder(CalculatorActivity.getContext())
                .title(R.string.history)
                .items(items)
                .positiveText(R.string.storno)
                .neutralText(R.string.print_last_bill_cal)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Storno lists the paid bills of the shift; a tap asks CalculatorActivity
                        // to cancel that bill.
                        List<CalculatorBill> paid = new ArrayList<>();
                        // Uses the last work shift. With no shift, the list stays empty.
                        WorkShift shift = BillingUtils.getWorkShiftLast();
                        List<CalculatorBill> bills = shift == null ? null : AppStorage.CalculatorHandler.getAllBillByShiftId(shift.getId());
                        if (bills != null) {
                            for (CalculatorBill b : bills) {
                                // Only bills with a nonzero total are listed, so bills that were
                                // opened but never filled do not appear.
                                if (b.getTotalSum().signum() != 0) {
                                    paid.add(b);
                                }
                            }
                        }
                        new MaterialDialog.Builder(CalculatorActivity.getContext())
                                .title(R.string.storno)
                                .adapter(new StornoCalDialogAdapter(paid, (CalculatorActivity) CalculatorActivity.getContext()), new LinearLayoutManager(CalculatorActivity.getContext()))
                                .show();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);

                        // The reprint uses the stored text of the last printed bill, split on its
                        // fixed separator string into lines. The copy label goes at both ends.
                        BillPrinted lastBill = AppStorage.BillPrintedHandler.getLastBill();

                        if (lastBill != null) {

                            PrinterService printerService = PrinterFactory.forBills();

                            List<String> strings = new ArrayList<>();
                            String billPrinted = lastBill.getPrintedBill();
                            String[] split = billPrinted.split("rtfdkerka3");

                            strings.add(App.getStr(R.string.copie_of_bill));

                            Collections.addAll(strings, split);

                            strings.add(App.getStr(R.string.copie_of_bill));

                            try {

                                // Adds as many blank lines as the configured bill spacing. A
                                // non-numeric setting throws inside the try and adds none.
                                int odsazeni = Integer.parseInt(PrefUtils.getOdsazeniBill());

                                for (int i = 1; i <= odsazeni; i++) {
                                    strings.add("\n");
                                }

                            } catch (Exception e) {
                            }

                            // Prints through the bill printer with diacritics stripped from every
                            // line.
                            printerService.print(getActivity(), Printer.diacriticless(strings));

                        }
                    }
                })
                .itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] indices, CharSequence[] sequences) {

                        try {

                            // The indices refer to positions in listBillItems, which must still be
                            // the list the labels were built from. A failed cancellation of one
                            // item does not stop the others.
                            for (Integer index : indices) {

                                try {
                                    AppStorage.CalculatorHandler.stornoBillItem(listBillItems.get(index));
                                } catch (Exception e) {

                                }
                            }

                            // The list is reloaded from storage for this bill, and sSum is rebuilt
                            // by zeroing it and re-adding each stored total. Adding zero on an
                            // empty list still refreshes the bill total and the display.
                            listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);

                            if (listBillItems != null) {

                                sSum = BigDecimal.ZERO;

                                if (!listBillItems.isEmpty()) {

                                    for (CalculatorBillItems calculatorBillItems : listBillItems) {


                                        setTotalSum(calculatorBillItems.getTotal(), CalculatorActivity.getHelpCurrency());

                                    }
                                } else {

                                    setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());

                                }
                            }

                        } catch (Exception e) {

                            App.log(e);
                        }


                        return false;
                    }
                }).show();

    }

    /**
     * Finalizes the open bill: it records the payment method, the rounded total and the shift,
     * stores the bill, and attaches every session item to it. It then either prints the receipt,
     * with optional e-mail address s, or resets directly through finnishPayment. In both cases the
     * customer display returns to its welcome screen.
     */
    private static void saveEverythink(PaymentMethod paymentMethod, boolean printBill, String s) {

        bill.setPaymentMethod(paymentMethod);
        // Cash and ticket totals are rounded with the digits and mode of the active currency: the
        // main settings, the second currency's settings for type 1, and the third currency's for
        // any other foreign type. For example, 12.345 rounded to 2 digits half-up becomes 12.35.
        if (paymentMethod == PaymentMethod.CASH || paymentMethod == PaymentMethod.TICKET) {

            if (bill.isOtherCurrency()) {
                if (bill.getOtherCurrencyType() == 1) {
                    bill.setTotalSum(sSum.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()));
                } else {
                    bill.setTotalSum(sSum.setScale(PrefUtils.getRoundingDigitsSecThird(), PrefUtils.getRoundingModeThird()));
                }
            } else {

                bill.setTotalSum(sSum.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));

            }
        } else {

            // Card and other methods keep the exact unrounded sum.
            bill.setTotalSum(sSum);

        }

        try {
            // If there is no last shift, the exception is swallowed and the bill is stored without
            // a shift id.
            bill.setShiftId(BillingUtils.getWorkShiftLast().getId());
        } catch (Exception e) {

        }

        AppStorage.CalculatorHandler.createOrUpdateBill(bill);

        try {
            sum.setText("");
        } catch (Exception e) {
        }

        // Every session item is re-linked to the bill's id and stored again after the bill itself
        // has been saved.
        for (CalculatorBillItems calculatorBillItems : listBillItems) {

            calculatorBillItems.setIdBill(bill.getId());

            AppStorage.CalculatorHandler.createOrUpdateBillItem(calculatorBillItems);

        }



        // Printing happens only when the caller asks for it and printing is enabled. When EET is
        // used, a progress message is shown first. Without printing, the screen is reset here
        // directly.
        if (printBill && PrefUtils.printingBills()) {

            if(PrefUtils.isEetUse()) {
                CalculatorActivity.makeProgress(App.getStr(R.string.waiting_for_ministry));
            }
            // The printer receives a copy of the item list, so the later replacement of
            // listBillItems in finnishPayment does not affect it.
            Printer.printCalculatorBill(bill, new ArrayList<>(listBillItems), s);

        } else {

            finnishPayment();

        }
        if(PrefUtils.isCustumDisplay()) {
            CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
            customerDispleyUtils.resolveType().showWelcome();
        }
    }

    /**
     * Starts a new bill on the UI thread. It zeroes and redisplays the total in the main currency
     * and empties the session list. A new bill is stored so that it has an id, and the activity is
     * asked to reset this fragment.
     */
    public static void finnishPayment() {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sSum = BigDecimal.ZERO;
                // The saveless variant is used, so the bill that was just saved keeps its stored
                // total.
                setTotalSumSaveless(sSum, 0);

                listBillItems = new ArrayList<>();
                bill = new CalculatorBill();
                bill.setUserCreatedID(PrefUtils.getLoggedUserId());
                AppStorage.CalculatorHandler.createOrUpdateBill(bill);
                ((CalculatorActivity) CalculatorActivity.getContext()).resetFragment();
            }
        });
    }

    /**
     * Plays the click sound on a background thread with a new MediaPlayer for each call, released
     * when playback ends. Any failure is ignored, so a missing sound never blocks input.
     */
    public void makeSound() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final MediaPlayer mp = MediaPlayer.create(App.getContext(), R.raw.sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.start();

                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Starts a card payment of the current sSum on the configured terminal. The pay dialog and the
     * e-mail flag are stored statically so that finnishPaymentCard can complete the bill later.
     */
    private void processCardPayment(final MaterialDialog fragment, final boolean email) {

        sFragmentik = fragment;
        sEmail = email;

        String typePaymentTerminal = PrefUtils.getTypePaymentTerminal();

        int sos = -1;

        // Only the "Ingenico" terminal type selects the mPOS path; every other value uses
        // Varifone.
        switch (typePaymentTerminal){

            case "Ingenico" :

                sos = 0;

            break;

        }

        if(sos == 0){

            if (BluetoothPrinterService.isBt()) {

                // The mPOS path requires Bluetooth. It sends the amount with the line number as
                // reference and shows a non-cancellable progress dialog, which is stored in
                // mPOSValuest.
                mPOSValuest.getsMPOS().payByCard(sSum, PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));

                mPOSValuest.dialogPayment = new MaterialDialog.Builder(CalculatorActivity.getContext())
                        .progressIndeterminateStyle(false)
                        .progress(true, 0)
                        .title(R.string.payment_by_card)
                        .content(R.string.payment_by_card_contetn)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);


                                // This positive action only resets the screen through
                                // finnishPayment; saving the bill is left to finnishPaymentCard.
                                finnishPayment();
                                dialog.cancel();

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.cancel();

                            }
                        })
                        .show();

            } else {
                Toast.makeText(App.getContext(), R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
            }

        }else {

            // The amount is sent to the Varifone terminal immediately, and a yes/no dialog asks
            // whether the payment went through.
            Varifone payment = new Varifone();
            payment.sendPrice(sSum, false);

            new MaterialDialog.Builder(CalculatorActivity.getContext())
                    .title(R.string.pyment)
                    .content(R.string.pyment_contetn)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            // The neutral action sends the same amount again, with the flag set to
                            // true.
                            Varifone varifone = new Varifone();
                            varifone.sendPrice(sSum, true);

                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // A confirmed payment closes the pay dialog, then saves and prints the
                            // bill as a card payment, asking for an e-mail address first if one
                            // was requested.
                            fragment.dismiss();
                            fragment.cancel();

                            if (email) {
                                new MaterialDialog.Builder(CalculatorActivity.context)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.print)
                                        .cancelable(false)
                                        .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                                        .title(R.string.email)
                                        .input("Email", "", false, new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                                String s = input.toString().trim();

                                                if(s.contains("@") && s.contains(".")) {

                                                    saveEverythink(PaymentMethod.CARD, true, s);

                                                    CalculatorActivity.setHelpCurrency(0);

                                                    // The spinner is rebuilt only if its reference has
                                                    // been lost, then it is set to position 1. Through
                                                    // the spinner listener, this sets the currency index
                                                    // back to 1.
                                                    if(currencySpinner == null) {
                                                        setSpinner();
                                                    }

                                                    currencySpinner.setSelection(1);

                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }

                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                                saveEverythink(PaymentMethod.CARD, true, null);

                                                CalculatorActivity.setHelpCurrency(0);

                                                if(currencySpinner == null) {
                                                    setSpinner();
                                                }

                                                currencySpinner.setSelection(1);

                                                dialog.dismiss();
                                                dialog.cancel();

                                            }
                                        })
                                        .show();
                            } else {

                                saveEverythink(PaymentMethod.CARD, true, null);

                                CalculatorActivity.setHelpCurrency(0);

                                if(currencySpinner == null) {
                                    setSpinner();
                                }

                                currencySpinner.setSelection(1);

                            }

                            dialog.cancel();

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Answering no only closes this dialog; the pay dialog stays open for
                            // another attempt.
                            super.onNegative(dialog);
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();

        }
    }

    /**
     * Completes a card payment started by processCardPayment. It closes the stored pay dialog,
     * ignoring any error if it is already gone, then saves and prints the bill as a card payment,
     * with or without an address as sEmail says, and resets the currency index to 0.
     */
    public static void finnishPaymentCard() {

        try {

            sFragmentik.dismiss();
            sFragmentik.cancel();

        } catch (Exception e) {
        }

        if (sEmail) {
            new MaterialDialog.Builder(CalculatorActivity.context)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.print)
                    .cancelable(false)
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .title(R.string.email)
                    .input("Email", "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                            String s = input.toString().trim();

                            if(s.contains("@") && s.contains(".")) {

                                saveEverythink(PaymentMethod.CARD, true, s);

                                CalculatorActivity.setHelpCurrency(0);

                                dialog.dismiss();
                                dialog.cancel();
                            }

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            saveEverythink(PaymentMethod.CARD, true, null);

                            CalculatorActivity.setHelpCurrency(0);

                            dialog.dismiss();
                            dialog.cancel();

                        }
                    })
                    .show();
        } else {

            saveEverythink(PaymentMethod.CARD, true, null);

            CalculatorActivity.setHelpCurrency(0);

        }

    }

    /**
     * Toggles the pager between page 0 (CalculatorCalFragment) and page 1
     * (CalculatorMacroFragment).
     */
    public void move() {

        if(pager.getCurrentItem() == 0){
            pager.setCurrentItem(1);
        }else {
            pager.setCurrentItem(0);
        }

    }


    /**
     * Applies a discount of the given percentage to chosen items of the open bill. The items are
     * listed with the same labels as the history. The neutral button applies the discount to every
     * item of the bill, and after either path the running total is rebuilt from storage.
     */
    public void showSale(final BigDecimal total) {

        Integer[] selectedIndices = new Integer[0];

        String[] items = new String[listBillItems.size()];

        for (int i = 0; i < listBillItems.size(); i++) {

            if(listBillItems.get(i).getNote() != null && !listBillItems.get(i).getNote().isEmpty()) {
                items[i] = "(" + listBillItems.get(i).getNote() + ") " + listBillItems.get(i).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(i).getTotal());
            }else {
                items[i] = listBillItems.get(i).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(i).getTotal());
            }
        }

        if(items.length == 1){

            selectedIndices = new Integer[] { 1 };
        }

        // The title shows the percentage as a plain number, for example "(10 %)".
        new MaterialDialog.Builder(CalculatorActivity.getContext())
                .title(App.getStr(R.string.sale) + " (" + total.toPlainString() + " %)")
                .items(items)
                .positiveText(App.getStr(R.string.sale))
                .neutralText(R.string.sale_all_bill)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);

                        try {

                            // "Whole bill" takes the items from getAllBillItemsByBillNotNull for
                            // this bill, not the session list.
                            List<CalculatorBillItems> lb = AppStorage.CalculatorHandler.getAllBillItemsByBillNotNull(bill);

                            for (CalculatorBillItems b : lb) {
                                try {
                                    // Each item is discounted on its own; a failure on one is
                                    // swallowed and the loop goes on.
                                    AppStorage.CalculatorHandler.sateBillItem(b, total);
                                } catch (Exception e) {

                                }
                            }

                            // As in the history dialog, sSum is rebuilt from zero using the stored
                            // totals, which now include the discount.
                            listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);

                            if (listBillItems != null) {

                                sSum = BigDecimal.ZERO;

                                if (!listBillItems.isEmpty()) {

                                    for (CalculatorBillItems calculatorBillItems : listBillItems) {


                                        setTotalSum(calculatorBillItems.getTotal(), CalculatorActivity.getHelpCurrency());

                                    }
                                } else {

                                    setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());

                                }
                            }

                        } catch (Exception e) {

                            App.log(e);
                        }

                    }
                })
                .itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] indices, CharSequence[] sequences) {

                        try {

                            for (Integer index : indices) {

                                try {
                                    // The indices refer to listBillItems as it was when the labels
                                    // were built.
                                    AppStorage.CalculatorHandler.sateBillItem(listBillItems.get(index), total);
                                } catch (Exception e) {

                                }
                            }

                            // The list is reloaded and the total recomputed the same way as in the
                            // neutral action.
                            listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);

                            if (listBillItems != null) {

                                sSum = BigDecimal.ZERO;

                                if (!listBillItems.isEmpty()) {

                                    for (CalculatorBillItems calculatorBillItems : listBillItems) {


                                        setTotalSum(calculatorBillItems.getTotal(), CalculatorActivity.getHelpCurrency());

                                    }
                                } else {


                                    setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());

                                }
                            }

                        } catch (Exception e) {

                            App.log(e);
                        }


                        return false;
                    }
                }).show();


    }

}
