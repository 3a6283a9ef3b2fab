/*
 * Runs the app-type step of the install stepper: it adjusts stored preferences to the device and
 * completes the step. onCreateView hides type buttons and presets orientation and bill layout on
 * certain devices during the first database run. It also fills missing currency language and
 * country preferences from the device locale. install() can be reached from the stepper's next
 * handler or from the screen's own install button; it clears the first-run flag, applies a SUNMI
 * V1 preset and then notifies the registered OnAppTypeChosenListener.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.install;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.components.stepper.stepperFragment;

import java.util.Locale;

public class AppTypeFragment extends stepperFragment {
    
    /**
     * Set through setListener; install() skips the callback while it is still null.
     */
    private OnAppTypeChosenListener mListener;
    
    @Override
    public boolean onNextButtonHandler() {
        install();
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.fragment_install_app_type, container, false);
        
        ImageButton finish = (ImageButton) rootView.findViewById(R.id.button_install);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });
        RadioButton B_Gastro = (RadioButton) rootView.findViewById(R.id.button_gastro);
        RadioButton B_shop = (RadioButton) rootView.findViewById(R.id.button_shop);
        
        // If the brand or model contains "Aclas", or the device is handheld, and this is the first
        // database run, the orientation is fixed to vertical and the gastro option is hidden,
        // leaving only the shop choice.
        if ((Build.BRAND.contains("Aclas") || Build.MODEL.contains("Aclas") || App.isHandheld()) && PrefUtils.isFirstRunDb()) {
            PrefUtils.setScreenOrientation("vertical");
            B_Gastro.setVisibility(View.GONE);
        }
        // V1 devices hide both type buttons and preset the bill width to 30 and OdsazeniBill to 3.
        // A device that matches both checks gets both sets of changes.
        if (App.isV1() && PrefUtils.isFirstRunDb()) {
            PrefUtils.setScreenOrientation("vertical");
            B_Gastro.setVisibility(View.GONE);
            B_shop.setVisibility(View.GONE);
            PrefUtils.setBillWidth("30");
            PrefUtils.setOdsazeniBill("3");
        }
        
        // If either value is unset, both are overwritten from the device locale. Country gets
        // the locale's country code.
        if (PrefUtils.getMainCurrencyLanguage() == null || PrefUtils.getCountry() == null) {
            Locale locale = getResources().getConfiguration().locale;
            PrefUtils.setMainCurrencyLanguage(locale.getLanguage());
            PrefUtils.setCountry(locale.getCountry());
        }
        
        // This runs after the locale block, so a missing secondary pair copies the main values.
        // For example, locale cs_CZ gives "cs" and "CZ" for both pairs.
        if (PrefUtils.getOtherCurrencyLanguage() == null || PrefUtils.getOtherCountry() == null) {
            PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
            PrefUtils.setOtherCountry(PrefUtils.getCountry());
        }
        
        return rootView;
    }
    
    public void install() {
        PrefUtils.setFirstAppRun(false);
        // The vertical orientation and bill width of 30 are applied on every install, not only on
        // the first database run, when the brand is exactly SUNMI and the model contains V1.
        if (Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1")) {
            PrefUtils.setScreenOrientation("vertical");
            PrefUtils.setBillWidth("30");
        }
        if (mListener != null) {
            mListener.appTypeChosen();
        }
    }
    
    public void setListener(OnAppTypeChosenListener listener) {
        mListener = listener;
    }
    
    public interface OnAppTypeChosenListener {
        void appTypeChosen();
    }
}
