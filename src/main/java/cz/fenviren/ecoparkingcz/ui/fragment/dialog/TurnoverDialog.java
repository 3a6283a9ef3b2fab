package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which parts the printed turnover overview shows (statistics settings, entry "turnover
 * config"). The choice is the comma list PrefUtils.getTurnoverConfig, one "1"/"0" flag per
 * position, read by Printer.makeShiftStats / printGroupTurnoverStats for the shift close and by
 * PrintStatsThred for the calculator overview; the two readers give some positions different
 * meanings, so the calculator variant (newInstance(true)) lists its own parts.
 */
public class TurnoverDialog extends DialogFragment {

    public static final String TAG = TurnoverDialog.class.getSimpleName();

    private static final String ARGUMENT_CALCULATOR = "calculator";

    /**
     * Config positions read for the shift close: date, performer, total, without VAT, VAT rates,
     * cancelled, discounts, payment methods, shift start, shift end. Same order as
     * R.array.turnover_config_shift.
     */
    private static final int[] SHIFT_POSITIONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Config positions read for the calculator overview: period, performer, total, without VAT,
     * VAT rates, cancelled, payment methods, groups, shift start, shift end, turnover groups.
     * Position 6 is not read there and is left as stored. Same order as
     * R.array.turnover_config_calculator.
     */
    private static final int[] CALCULATOR_POSITIONS = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11};

    /**
     * The readers index the config without bounds checks, so it never gets shorter than this.
     */
    private static final int MIN_CONFIG_LENGTH = 10;

    public static TurnoverDialog newInstance() {
        return newInstance(false);
    }

    /**
     * @param calculator true for the calculator overview, false for the shift close
     */
    public static TurnoverDialog newInstance(boolean calculator) {
        TurnoverDialog dialog = new TurnoverDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_CALCULATOR, calculator);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean calculator = getArguments() != null && getArguments().getBoolean(ARGUMENT_CALCULATOR, false);
        final int[] positions = calculator ? CALCULATOR_POSITIONS : SHIFT_POSITIONS;
        String[] labels = getResources().getStringArray(calculator
                ? R.array.turnover_config_calculator : R.array.turnover_config_shift);

        String[] config = PrefUtils.getTurnoverConfig().split(",");
        List<Integer> checked = new ArrayList<>();
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] < config.length && config[positions[i]].equals("1")) {
                checked.add(i);
            }
        }

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.ptitle_turnover_config)
                .items((CharSequence[]) labels)
                .itemsCallbackMultiChoice(checked.toArray(new Integer[0]), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Every change of the ticks is allowed; it is stored on OK.
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        PrefUtils.setTurnoverConfig(buildConfig(PrefUtils.getTurnoverConfig(), positions, dialog.getSelectedIndices()));
                    }
                })
                .build();
    }

    /**
     * Writes the ticks into the stored config: the listed positions become "1" when ticked and
     * "0" otherwise, other positions keep their value, and missing positions are added as "1".
     * For example "1,1,1,1,1,1,1,1,1,1" with only the calculator positions 0 and 11 ticked gives
     * "1,0,0,0,0,0,1,0,0,0,0,1".
     *
     * @param stored    current comma list
     * @param positions config position of each list entry
     * @param selected  indices of the ticked list entries
     */
    static String buildConfig(String stored, int[] positions, Integer[] selected) {
        String[] old = stored == null ? new String[0] : stored.split(",");
        int length = Math.max(old.length, MIN_CONFIG_LENGTH);
        for (int position : positions) {
            length = Math.max(length, position + 1);
        }

        String[] values = new String[length];
        for (int i = 0; i < length; i++) {
            values[i] = i < old.length && !old[i].trim().isEmpty() ? old[i].trim() : "1";
        }
        for (int position : positions) {
            values[position] = "0";
        }
        if (selected != null) {
            for (Integer index : selected) {
                values[positions[index]] = "1";
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
