/*
 * Edits the name and VAT rate of the price list item whose id PrefUtils.getIdPricelesssItem
 * returns. A name change writes the new text to both the bill name and the screen name. The VAT
 * choices are built from every stored VAT row, with the row id as the stored value. Both listeners
 * return true, so the framework also persists the value. When no item matches the id, storage is
 * left untouched.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.Html;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.util.List;

public class SetPriceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_move_price);
        try {
            getActivity().getActionBar().setIcon(R.drawable.new_0023);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" +getString(R.string.preferences_help_centre_title)+ "</font>"));
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));

            // The help-centre category is removed only if the steps before it succeed; an earlier
            // exception inside this try leaves it on screen.
            PreferenceCategory prefCat = (PreferenceCategory) findPreference("centrum_pomoci_title");
            getActivity().setTheme(R.style.PreferencesThemeOld);
            getPreferenceScreen().removePreference(prefCat);
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);
        } catch (Exception e) {
        }

        final CheckBoxPreference s = (CheckBoxPreference) findPreference("set_price_item_allowed");

        EditTextPreference itemName = (EditTextPreference) findPreference("set_price_item_name");
        final ListPreference vatPref = (ListPreference) findPreference("set_price_item_vat");
        itemName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The item is looked up on every change, so the id current at that moment is used.
                PriceListItem p = AppStorage.PriceListItemHandler.getItem(PrefUtils.getIdPricelesssItem());
                if (p != null) {
                    p.setNameOnBill(newValue.toString());
                    p.setNameOnScreen(newValue.toString());
                    AppStorage.PriceListItemHandler.update(p);
                }
                // Returning true lets the framework also save the text as the preference value.
                return true;
            }
        });

        // Labels and ids share the same index. An empty VAT table yields empty arrays and a list
        // with no choices.
        List<VAT> list = AppStorage.VATHandler.getAll();
        String[] arr = new String[list.size()];
        String[] vatIds = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            // The label shows only the integer part of the rate: 21.0 gives "21%" and 10.5 gives
            // "10%".
            arr[i] = list.get(i).getVat().intValue() + "%";
            vatIds[i] = String.valueOf(list.get(i).getId());
        }

        vatPref.setEntryValues(vatIds);
        vatPref.setEntries(arr);

        vatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // The entry value is the VAT row id. A value that does not parse skips the
                    // update but still returns true, so the preference keeps the new value.
                    Integer val = Integer.parseInt(newValue.toString());
                    PriceListItem p = AppStorage.PriceListItemHandler.getItem(PrefUtils.getIdPricelesssItem());
                    if (p != null) {
                        p.setVatID(val);
                        AppStorage.PriceListItemHandler.update(p);
                    }
                } catch (NumberFormatException e) {
                }
                return true;
            }
        });

    }
}
