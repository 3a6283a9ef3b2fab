package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import cz.fenviren.ecoparkingcz.core.utils.Scanner.BarcodeScanner;

public abstract class BaseActivity extends FragmentActivity {


    public static void startActivityOnTop(FragmentActivity sourceActivity, Class targetActivity) {
        Intent intent = new Intent(sourceActivity, targetActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        sourceActivity.startActivity(intent);
        sourceActivity.finish();
    }

    public static void startActivityOnTop(Activity sourceActivity, Class targetActivity) {
        Intent intent = new Intent(sourceActivity, targetActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        sourceActivity.startActivity(intent);
        sourceActivity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(CustomersActivity.isLoadCard()) {BarcodeScanner.decodeASCIICustomers2(keyCode, event, false);}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(CustomersActivity.isLoadCard()) {BarcodeScanner.decodeASCIICustomers2(keyCode, event, false);}
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(CustomersActivity.isLoadCard()) {}
        return super.dispatchKeyEvent(event);
    }

}
