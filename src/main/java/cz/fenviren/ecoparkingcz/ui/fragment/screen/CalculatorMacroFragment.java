/*
 * Shows the macro half of the calculator: a horizontal row of macro groups and a four-column grid
 * of the macros in the selected group, both read from MyCache. The selected group's index lives in
 * a static pos that is saved in the instance bundle and clamped by prepare, which rebuilds both
 * adapters on view creation and on every resume. The adapters call back into clickGroup, clickItem
 * and longClickItem. A tapped macro becomes a CalculatorBillItems line passed to
 * CalculatorFragment.addItem, while an "=" or pay macro triggers print instead.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.CalculatorGroupCounterAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.CalculatorMacroCounterAdapter;

import java.math.BigDecimal;
import java.util.List;

public class CalculatorMacroFragment extends Fragment implements CalculatorGroupCounterAdapter.CalculatorGroupCounterLisener, CalculatorMacroCounterAdapter.CalculatorMacroCounterLisener {
    private RecyclerView groupView;
    private RecyclerView macrosView;
    private TextView emptyItem;
    private TextView emptyGroup;
    List<CalculatorMacro> macros;
    private static List<CalculatorMacro> macroList;
    /**
     * Zero-total macro carrying the pay label and colour; addItem treats any macro whose note
     * equals that label as a print request.
     */
    private CalculatorMacro pay;
    static CalculatorGroupCounterAdapter adapterGroup;
    static CalculatorMacroCounterAdapter adapterMacro;
    /**
     * Created anew in each onCreateView; the static addItem plays sounds and prints through it.
     */
    private static CalculatorFragment calculatorFragment;

    /**
     * Index into MyCache.getsLCG() of the group whose macros are shown; being static, it also
     * carries over to a newly created instance.
     */
    private static int pos;
    /**
     * Bundle key under which pos is saved and restored.
     */
    private static String SAVE_GROUP = "save_group";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculator_macro, container, false);
        calculatorFragment = new CalculatorFragment();

        groupView = (RecyclerView) view.findViewById(R.id.groups);
        macrosView = (RecyclerView) view.findViewById(R.id.macros);
        emptyGroup = (TextView) view.findViewById(R.id.empty_group);
        emptyItem = (TextView) view.findViewById(R.id.empty_item);

        // Restores the selected group index when saved state exists; otherwise pos keeps its
        // static value.
        if (savedInstanceState != null)
            pos = savedInstanceState.getInt(SAVE_GROUP, 0);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pay = new CalculatorMacro();
        pay.setTotal(BigDecimal.ZERO);
        pay.setNote(App.getStr(R.string.cal_pay));
        pay.setColor(App.getColors(R.color.new_calculator_pay));
        // With no groups cached, both lists are hidden and the two empty labels are shown instead,
        // and prepare then builds no adapters.
        if (MyCache.getsLCG().isEmpty()) {
            groupView.setVisibility(View.GONE);
            macrosView.setVisibility(View.GONE);
            emptyGroup.setVisibility(View.VISIBLE);
            emptyItem.setVisibility(View.VISIBLE);
        } else {
            groupView.setVisibility(View.VISIBLE);
            macrosView.setVisibility(View.VISIBLE);
            emptyGroup.setVisibility(View.GONE);
            emptyItem.setVisibility(View.GONE);

        }


        if (savedInstanceState != null)
            pos = savedInstanceState.getInt(SAVE_GROUP, 0);

        prepare();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_GROUP, pos);
    }

    /**
     * Rebuilds both adapters from the cache on every view creation and resume. If pos is past the
     * current group count, it is reset to the first group.
     */
    public void prepare() {
        try {
            if (!MyCache.getsLCG().isEmpty()) {
                if (pos >= MyCache.getsLCG().size())
                    pos = 0;
                // Macros are looked up in the cache by the group's id, not by its position.
                macros = MyCache.getsCalculationMacros().get(MyCache.getsLCG().get(pos).getId());

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(CalculatorActivity.getContext(), LinearLayoutManager.HORIZONTAL, false);
                groupView.setLayoutManager(mLayoutManager);
                // The group adapter gets the full group list together with the selected group's
                // id.
                adapterGroup = new CalculatorGroupCounterAdapter(MyCache.getsLCG(), MyCache.getsLCG().get(pos).getId());
                groupView.setAdapter(adapterGroup);

                // Macros are laid out four per row, scrolling vertically.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(CalculatorActivity.getContext(), 4, RecyclerView.VERTICAL, false);
                macrosView.setLayoutManager(gridLayoutManager);
                adapterMacro = new CalculatorMacroCounterAdapter(macros);
                macrosView.setAdapter(adapterMacro);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void clickGroup(int groupId, int posAdapter) {
        List<CalculatorMacro> list = MyCache.getsCalculationMacros().get(groupId);
        adapterMacro.changeInput(list);
        adapterMacro.notifyDataSetChanged();
        adapterGroup.notifyItemChanged(posAdapter);
        adapterGroup.notifyItemChanged(pos);
        pos = posAdapter;
    }

    @Override
    public void clickItem(CalculatorMacro item) {
        addItem(item);
    }

    @Override
    public void longClickItem(CalculatorMacro item) {
        // Shows the macro's description, or a fallback string when it is null or empty.
        String des = item.getDescription();
        if (des == null || des.isEmpty()) {
            des = App.getStr(R.string.item_des_no_exist);
        }
        new MaterialDialog.Builder(CalculatorActivity.getContext())
                .title(R.string.description)
                .content(des)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Plays the key sound, then either prints, when the note is "=" or the pay label, or adds a
     * line to the current bill. It is static and works only through the static calculatorFragment
     * and CalculatorFragment's static methods.
     */
    public static void addItem(final CalculatorMacro item) {
        calculatorFragment.makeSound();
        if (item.getNote().equals("=") || item.getNote().equals(App.getStr(R.string.cal_pay))) {
            calculatorFragment.print();
        } else {
            // Quantity-based macros first ask for a decimal amount; the dialog does not accept
            // empty input.
            if (item.isDependAmount()) {

                new MaterialDialog.Builder(CalculatorActivity.getContext())
                        .title(R.string.amount2)
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .input("0", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                BigDecimal amount;
                                // An amount that does not parse is logged and the dialog closes
                                // without adding a line.
                                try {
                                    amount = new BigDecimal(input.toString().trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // The line total is the unit total times the amount: a unit total
                                // of 25 with input 3 gives the text "3 x 25" and a total of 75.
                                BigDecimal sum = item.getTotal().multiply(amount);
                                CalculatorBillItems billItems = new CalculatorBillItems();
                                billItems.setItem(amount.toString() + " x " + item.getTotal());
                                billItems.setIdVat(item.getIdVat());
                                billItems.setTotal(sum);
                                billItems.setIdItem(item.getId());
                                billItems.setIdBill(CalculatorFragment.getBill().getId());
                                billItems.setStorno(false);
                                billItems.setNote(item.getNote());
                                CalculatorFragment.addItem(billItems);
                            }
                        })
                        .show();
            } else {
                // A fixed macro adds one line whose text and total both come from the macro's
                // total.
                CalculatorBillItems billItems = new CalculatorBillItems();
                billItems.setItem(item.getTotal().toString());
                billItems.setIdVat(item.getIdVat());
                billItems.setTotal(item.getTotal());
                billItems.setIdBill(CalculatorFragment.getBill().getId());
                billItems.setStorno(false);
                billItems.setNote(item.getNote());
                billItems.setIdItem(item.getId());
                CalculatorFragment.addItem(billItems);

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume lets groups or macros changed in the cache show up, with pos
        // clamped again by prepare.
        prepare();
    }


}
