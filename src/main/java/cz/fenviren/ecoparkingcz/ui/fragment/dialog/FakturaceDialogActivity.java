package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cash book entry asked for at login when the invoicing module (fakturace) is on and a work
 * shift is running: the user enters the cash put into the counter, in the main or the second
 * currency, and it is stored as a manual OtherCurrencyHistory row of the shift, the same kind of
 * row as an insert in TransactionDictionaryActivity. Cancel skips the entry.
 * A platform DialogFragment despite its name, shown through the activity's FragmentManager.
 */
public class FakturaceDialogActivity extends DialogFragment {

    public static final String TAG = FakturaceDialogActivity.class.getSimpleName();

    public static FakturaceDialogActivity newInstance() {
        return new FakturaceDialogActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_widraw_donate_money, null);
        // Checked means the main currency.
        final RadioButton mainCurrency = (RadioButton) view.findViewById(R.id.main_radio);
        final EditText amount = (EditText) view.findViewById(R.id.edit_text);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.fakturace_diary_title)
                // MaterialDialog takes no content beside a custom view.
                .customView(view, true)
                .positiveText(R.string.insert)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        BigDecimal value;
                        try {
                            value = new BigDecimal(amount.getText().toString().trim());
                        } catch (Exception e) {
                            // The dialog stays open so the amount can be corrected.
                            Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        storeCashInCounter(!mainCurrency.isChecked(), value);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * Stores the entered cash as a manual insert of the current shift.
     *
     * @param otherCurrency true when the amount is in the second currency
     * @param value         amount put into the counter
     */
    private static void storeCashInCounter(boolean otherCurrency, BigDecimal value) {
        OtherCurrencyHistory history = new OtherCurrencyHistory();
        history.setTime(new Date());
        if (otherCurrency) {
            history.setPaidOther(value);
            history.setPaid(value.multiply(PrefUtils.getOtherCurrencyRate())
                    .setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
        } else {
            history.setPaid(value);
            history.setPaidOther(value.divide(PrefUtils.getOtherCurrencyRate(),
                    PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingMode()));
        }
        history.setManual(true);
        history.setAccepted(value);
        history.setUser(PrefUtils.getLoggedUserId());
        try {
            history.setShift(AppStorage.WorkShiftHandler.getLast().getId());
        } catch (Exception e) {
            history.setShift(-1);
        }
        history.setCustomer(-1);
        history.setCourse(PrefUtils.getOtherCurrencyRate());
        history.setOtherCurrency(otherCurrency);
        history.setReturned(BigDecimal.ZERO);
        AppStorage.PaidDictionary.createOrUpdate(history);
    }
}
