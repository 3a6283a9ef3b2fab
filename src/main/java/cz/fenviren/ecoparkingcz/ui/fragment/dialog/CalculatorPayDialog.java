package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityPaymentType;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorFragment;

import java.math.BigDecimal;

/**
 * Pay dialog of the parking screen and of the calculator: shows the price of a parking billing or
 * of a calculator bill, works out the change from the cash received and hands the payment (cash or
 * card) over to ParkingActivity or to CalculatorFragment.
 */
public class CalculatorPayDialog extends DialogFragment {
    public static final String TAG = CalculatorPayDialog.class.getSimpleName();
    /**
     * Argument key of the billing to pay.
     */
    public static final String ARGUMENT = "calculator_pay_argument";
    private static final String SPECIAL = "calculator_pay_special";

    private BillingEntity billing;
    private boolean special;

    /**
     * special is true when the payment is taken at the entrance (see ParkingActivity.makePayDialog).
     */
    public static CalculatorPayDialog newInstance(BillingEntity value, boolean special) {
        CalculatorPayDialog dialog = new CalculatorPayDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT, value);
        bundle.putBoolean(SPECIAL, special);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments().getSerializable(ARGUMENT) instanceof CalculatorBill) {
            return calculatorDialog((CalculatorBill) getArguments().getSerializable(ARGUMENT));
        }
        billing = (BillingEntity) getArguments().getSerializable(ARGUMENT);
        special = getArguments().getBoolean(SPECIAL);
        final BigDecimal price = BigDecimal.valueOf(billing.getPrice());

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.calc_pay_title)
                .customView(R.layout.dialog_calculator_pay, false)
                .positiveText(R.string.cash_payment)
                .neutralText(R.string.card)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // An empty field means the exact price was handed over.
                        BigDecimal received = received(dialog.getCustomView());
                        if (received != null && received.compareTo(price) < 0) {
                            Toast.makeText(getActivity(), R.string.calc_pay_not_enough, Toast.LENGTH_LONG).show();
                            return;
                        }
                        dismiss();
                        ParkingActivity.finishPayment(billing, special, StatEntityPaymentType.CASH);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dismiss();
                        ParkingActivity.payByCard(billing, special);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dismiss();
                        ((ParkingActivity) ParkingActivity.getContext()).showResult(false);
                    }
                })
                .build();

        final View view = dialog.getCustomView();
        ((TextView) view.findViewById(R.id.pay_sum)).setText(BillingUtils.convert3(price, false));
        final TextView change = view.findViewById(R.id.pay_change);
        EditText input = view.findViewById(R.id.pay_received);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BigDecimal received = received(view);
                if (received == null || received.compareTo(price) < 0) {
                    change.setText("");
                } else {
                    change.setText(BillingUtils.convert3(received.subtract(price), false));
                }
            }
        });
        setCancelable(false);
        return dialog;
    }

    /**
     * The calculator's bill: cash or card, and whether the bill goes by e-mail too; cancel goes
     * back to the bill.
     */
    private Dialog calculatorDialog(CalculatorBill bill) {
        final BigDecimal price = bill.getTotalSum();
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.calc_pay_bill_title)
                .customView(R.layout.dialog_calculator_pay_bill, false)
                .positiveText(R.string.cash_payment)
                .neutralText(R.string.card)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BigDecimal received = received(dialog.getCustomView());
                        if (received != null && received.compareTo(price) < 0) {
                            Toast.makeText(getActivity(), R.string.calc_pay_not_enough, Toast.LENGTH_LONG).show();
                            return;
                        }
                        CalculatorFragment.pay(PaymentMethod.CASH, email(dialog), dialog);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CalculatorFragment.pay(PaymentMethod.CARD, email(dialog), dialog);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dismiss();
                    }
                })
                .build();
        final View view = dialog.getCustomView();
        ((TextView) view.findViewById(R.id.pay_sum)).setText(BillingUtils.convert3(price, false));
        final TextView change = view.findViewById(R.id.pay_change);
        ((EditText) view.findViewById(R.id.pay_received)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BigDecimal received = received(view);
                change.setText(received == null || received.compareTo(price) < 0 ? "" : BillingUtils.convert3(received.subtract(price), false));
            }
        });
        return dialog;
    }

    private static boolean email(MaterialDialog dialog) {
        return ((CheckBox) dialog.getCustomView().findViewById(R.id.pay_email)).isChecked();
    }

    /**
     * The cash typed in, or null when the field is empty or not a number.
     */
    private static BigDecimal received(View view) {
        String text = ((EditText) view.findViewById(R.id.pay_received)).getText().toString().trim().replace(',', '.');
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
