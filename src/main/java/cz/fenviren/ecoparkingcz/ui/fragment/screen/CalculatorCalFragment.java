/*
 * Builds the keypad half of the calculator screen: digit, point, delete, operator, print and four
 * VAT keys, each forwarding its press to a CalculatorFragment held in a static field. onCreateView
 * inflates the layout and looks up every key. setCalView then applies theme backgrounds, attaches
 * all listeners, labels and tags the VAT keys from stored VAT records, and hides three of them for
 * non-VAT payers. setCalView runs from onViewCreated and again from every onResume, so listeners,
 * labels and visibility are rebuilt from current settings each time the fragment comes back. The
 * plus key switches between adding and subtracting through addSubstract.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;

import java.util.List;

public class CalculatorCalFragment extends Fragment {

    private AppCompatButton jedna, dva, tri, ctyri, pet, sest, sedm, osm, devet, nula, tecka, vat1, vat2, vat3, vat4;
    /**
     * Static, and its label ("+" or "-") is the only record of which sign the key currently sends;
     * addSubstract and the click listener set in setCalView both read it.
     */
    private static AppCompatButton fcePlus;
    private AppCompatButton fceKrat, fcePrint, fceProc;
    private AppCompatImageButton del;
    /**
     * Created anew in each onCreateView and shared by every key listener in this class; all key
     * presses are passed to it.
     */
    private static CalculatorFragment calculatorFragment;
    private static CalculatorPayDialog calculatorPayDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calculator_cal, container, false);
        calculatorFragment = new CalculatorFragment();

        vat1 = v.findViewById(R.id.vat_1);
        vat2 = v.findViewById(R.id.vat_2);
        vat3 = v.findViewById(R.id.vat_3);
        vat4 = v.findViewById(R.id.vat_4);
        fcePlus = v.findViewById(R.id.cal_plus);
        fceKrat = v.findViewById(R.id.cal_krat);
        fceProc = v.findViewById(R.id.cal_procento);
        fcePrint = v.findViewById(R.id.cal_print);
        jedna = v.findViewById(R.id.cal_1);
        dva = v.findViewById(R.id.cal_2);
        tri = v.findViewById(R.id.cal_3);
        ctyri = v.findViewById(R.id.cal_4);
        pet = v.findViewById(R.id.cal_5);
        sest = v.findViewById(R.id.cal_6);
        sedm = v.findViewById(R.id.cal_7);
        osm = v.findViewById(R.id.cal_8);
        devet = v.findViewById(R.id.cal_9);
        nula = v.findViewById(R.id.cal_0);
        tecka = v.findViewById(R.id.cal_tecka);
        del = v.findViewById(R.id.cal_del);


        return v;
    }


    /**
     * Fixed-sign listeners that addSubstract swaps onto the plus key, one for each label.
     */
    View.OnClickListener plus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calculatorFragment.addChar("+");
        }
    };

    View.OnClickListener minus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calculatorFragment.addChar("-");
        }
    };

    /**
     * Flips the plus key between "+" and "-", changing the label and listener together so the
     * label always matches the sign sent. A later setCalView replaces this listener again, but
     * that listener reads the label, so the chosen sign is kept.
     */
    public void addSubstract() {
        if (fcePlus.getText().toString().equals("+")) {
            fcePlus.setOnClickListener(minus);
            fcePlus.setText("-");
        } else {
            fcePlus.setOnClickListener(plus);
            fcePlus.setText("+");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setCalView();

        super.onViewCreated(view, savedInstanceState);
    }

    private void setCalView() {
        // Only theme value 5 swaps the keys to the lady drawables; any other theme keeps the
        // backgrounds from the layout.
        if (PrefUtils.getTheme() == 5) {
            vat1.setBackgroundResource(R.drawable.cal_vat1_lady_selector);
            vat2.setBackgroundResource(R.drawable.cal_vat2_lady_selector);
            vat3.setBackgroundResource(R.drawable.cal_vat3_lady_selector);
            vat4.setBackgroundResource(R.drawable.cal_vat4_lady_selector);

            fcePlus.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
            fceKrat.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
            fcePrint.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
            fceProc.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
            del.setBackgroundResource(R.drawable.cal_funcion_lady_selector);

            jedna.setBackgroundResource(R.drawable.cal_num_lady_number);
            dva.setBackgroundResource(R.drawable.cal_num_lady_number);
            tri.setBackgroundResource(R.drawable.cal_num_lady_number);
            ctyri.setBackgroundResource(R.drawable.cal_num_lady_number);
            pet.setBackgroundResource(R.drawable.cal_num_lady_number);
            sest.setBackgroundResource(R.drawable.cal_num_lady_number);
            sedm.setBackgroundResource(R.drawable.cal_num_lady_number);
            osm.setBackgroundResource(R.drawable.cal_num_lady_number);
            devet.setBackgroundResource(R.drawable.cal_num_lady_number);
            nula.setBackgroundResource(R.drawable.cal_num_lady_number);
            tecka.setBackgroundResource(R.drawable.cal_num_lady_number);


        }

        // Each digit key appends its own digit to the entry as a one-character string.
        jedna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { calculatorFragment.addNumber("1"); }
        });

        dva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { calculatorFragment.addNumber("2"); }
        });

        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {calculatorFragment.addNumber("3"); }
        });

        ctyri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { calculatorFragment.addNumber("4");}
        });

        pet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {calculatorFragment.addNumber("5"); }
        });

        sest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {calculatorFragment.addNumber("6"); }
        });

        sedm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { calculatorFragment.addNumber("7"); }
        });

        osm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {calculatorFragment.addNumber("8"); }
        });

        devet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { calculatorFragment.addNumber("9"); }
        });

        nula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {calculatorFragment.addNumber("0");}
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculatorFragment.deleteLastChar();
            }
        });

        // A long press clears the whole entry. Returning false leaves the press unconsumed, so
        // Android also runs the click listener on release, which calls deleteLastChar on the
        // emptied entry.
        del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                calculatorFragment.deleteAllChars();
                return false;
            }
        });

        tecka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { calculatorFragment.addPoint(); }
        });

        // This rebinds the listener on every setCalView call. It sends the sign that the key's
        // label shows at that moment.
        fcePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculatorFragment.addChar(fcePlus.getText().toString().equals("-") ? "-" : "+");
            }
        });

        // Returning false lets the release fire the click listener as well, so a long press
        // toggles the sign and then adds the newly shown sign.
        fcePlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addSubstract();
                return false;
            }
        });

        fceKrat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculatorFragment.addChar("x");
            }
        });

        fceProc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculatorFragment.addChar("%");
            }
        });

        fcePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculatorFragment.print();
            }
        });

        //nastavení ikon  vat
        List<VAT> vats = AppStorage.VATHandler.getAll();

        // VAT records fill the keys in list order, index 0 to vat1 through index 3 to vat4.
        if (vats != null) {//string i id
            // The setting chooses between showing each record's name and its rate followed by a
            // percent sign, so a rate of 21 reads "21 %". Each try stops at the first missing
            // record, and with fewer than four records the keys from that index on keep their
            // earlier text.
            if (PrefUtils.isVatName()) {
                try {
                    vat1.setText(vats.get(0).getName());
                    vat2.setText(vats.get(1).getName());
                    vat3.setText(vats.get(2).getName());
                    vat4.setText(vats.get(3).getName());
                } catch (Exception e) {

                }
            } else {//vat
                try {

                    vat1.setText(vats.get(0).getVat() + " %");
                    vat2.setText(vats.get(1).getVat() + " %");
                    vat3.setText(vats.get(2).getVat() + " %");
                    vat4.setText(vats.get(3).getVat() + " %");
                } catch (Exception e) {

                }
            }

            // Each key's tag holds its VAT id; vatClick and vatLongClick read it back to tell the
            // four keys apart with one shared listener.
            vat1.setTag(vats.get(0).getId());
            vat2.setTag(vats.get(1).getId());
            vat3.setTag(vats.get(2).getId());

            try {
                vat4.setTag(vats.get(3).getId());
            } catch (Exception e) {

            }
        }


        // A long press opens a note dialog prefilled with the stored calculator note, where empty
        // input is accepted. On confirm the trimmed note is passed with the key's VAT id to the
        // two-argument vatSelected; a key without an Integer tag is skipped by the catch.
        View.OnLongClickListener vatLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                new MaterialDialog.Builder(CalculatorActivity.getContext())
                        .title(R.string.note)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                try {
                                    int vatId = (Integer) v.getTag();
                                    calculatorFragment.vatSelected(vatId, input.toString().trim());
                                } catch (Exception e) {
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Unconsumed, so releasing the key after the dialog opens also runs vatClick for
                // the same VAT id.
                return false;
            }
        };

        // A short press selects the key's VAT id with no note; a missing or non-Integer tag ends
        // in the catch and does nothing.
        View.OnClickListener vatClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int vatId = (Integer) v.getTag();
                    calculatorFragment.vatSelected(vatId);
                } catch (Exception e) {
                }
            }
        };

        vat1.setOnClickListener(vatClick);
        vat2.setOnClickListener(vatClick);
        vat3.setOnClickListener(vatClick);
        vat4.setOnClickListener(vatClick);

        vat1.setOnLongClickListener(vatLongClick);
        vat2.setOnLongClickListener(vatLongClick);
        vat3.setOnLongClickListener(vatLongClick);
        vat4.setOnLongClickListener(vatLongClick);


        // Runs after the labelling above, so for a non-VAT payer the one remaining key is
        // relabelled with the next string, replacing its name or rate text, while its tag still
        // holds the first VAT id.
        if (!PrefUtils.getVatPayer()) {
            vat2.setVisibility(View.GONE);
            vat3.setVisibility(View.GONE);
            vat4.setVisibility(View.GONE);
            vat1.setText(R.string.next);
        } else {
            vat2.setVisibility(View.VISIBLE);
            vat3.setVisibility(View.VISIBLE);
            vat4.setVisibility(View.VISIBLE);
            vat1.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume lets changed VAT records, the name-or-rate setting and the
        // VAT-payer setting show up without recreating the view.
        setCalView();
    }
}
