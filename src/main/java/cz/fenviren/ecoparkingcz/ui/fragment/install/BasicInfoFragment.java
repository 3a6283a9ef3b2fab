/*
 * Collects the counter name, IC and DIC in the install stepper and saves them to preferences when
 * the step advances. onCreateView inflates the form and stores the three EditText views in static
 * fields. It tints their backgrounds white and their hints soft grey, and wires a support link to
 * a dialog. onNextButtonHandler later reads those same static fields, so it relies on onCreateView
 * having run. Each non-empty field is trimmed and saved, while an empty one leaves its stored
 * value untouched.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.install;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.DialogsUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallStepperActivity;
import cz.fenviren.ecoparkingcz.ui.components.stepper.progressMobileStepper;
import cz.fenviren.ecoparkingcz.ui.components.stepper.stepperFragment;

public class BasicInfoFragment extends stepperFragment {

    /**
     * These fields are static, so the views are shared by every instance and outlive the view that
     * created them. The null checks in onNextButtonHandler cover the case where no view has been
     * created yet.
     */
    private static EditText name;
    private static EditText ic;
    private static EditText dic;

    @Override
    public boolean onNextButtonHandler() {
        if (name != null && !name.getText().toString().isEmpty()) {
            PrefUtils.setCounterName(name.getText().toString().trim());

        }
        if (ic != null && !ic.getText().toString().isEmpty()) {
            PrefUtils.setIC(ic.getText().toString().trim());

        }
        if (dic != null && !dic.getText().toString().isEmpty()) {
            PrefUtils.setDic(dic.getText().toString().trim());
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_klient, container, false);

        name = (EditText) rootView.findViewById(R.id.name_counter);
        ic = (EditText) rootView.findViewById(R.id.ic);
        dic = (EditText) rootView.findViewById(R.id.dic);

        // SRC_ATOP paints the white only over the drawable's own pixels, which recolours the
        // underline without filling the field.
        name.getBackground().setColorFilter(
                getResources().getColor(R.color.global_white),
                PorterDuff.Mode.SRC_ATOP);
        ic.getBackground().setColorFilter(
                getResources().getColor(R.color.global_white),
                PorterDuff.Mode.SRC_ATOP);
        dic.getBackground().setColorFilter(
                getResources().getColor(R.color.global_white),
                PorterDuff.Mode.SRC_ATOP);
        name.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        ic.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        dic.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));

        // One watcher serves all three fields: any change resets the stepper's next button label
        // to R.string.next.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((progressMobileStepper) progressMobileStepper.getContext()).getmNext().setText(R.string.next);
            }
        };
        name.addTextChangedListener(watcher);
        ic.addTextChangedListener(watcher);
        dic.addTextChangedListener(watcher);

        TextView support = (TextView) rootView.findViewById(R.id.support_reg);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install activity's static context is used both as the dialog context and,
                // after a cast, as the second argument, so it must hold an InstallStepperActivity.
                DialogsUtils.supportDialog(InstallStepperActivity.getContext(), (InstallStepperActivity) InstallStepperActivity.getContext());

            }
        });

        return rootView;
    }
}
