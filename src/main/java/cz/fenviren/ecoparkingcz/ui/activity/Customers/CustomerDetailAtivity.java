package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.utils.PhotoUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomerNewDetailFragment;

import java.io.ByteArrayOutputStream;

public class CustomerDetailAtivity extends cz.fenviren.ecoparkingcz.ui.activity.BaseActivity {
    public static String ARGUMENT = CustomerDetailAtivity.class.getName();

    private static Context context;
    private static Zakaznik mZakaznik;
    public CustomerDetailAtivity() {}
    public static Context getContext() { return context;}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        Intent intent_old = getIntent();
        if (intent_old.hasExtra(ARGUMENT)) {
             mZakaznik=(Zakaznik) intent_old.getSerializableExtra(ARGUMENT);
        }

        setContentView(R.layout.activity_customer_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.rezident);
            if(getZakaznik()!=null){actionBar.setTitle(getZakaznik().getJmeno() + " " + getZakaznik().getPrijmeni());}
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {try {AppStorage.createOrUpdateZakaznik(getZakaznik());}catch (Exception ex){ex.printStackTrace();}
        super.onPause();
    }
    public static void setZakaznik(Zakaznik mZakaznik) { }
    public static Zakaznik getZakaznik() { return mZakaznik; }
    @Override
    public void onBackPressed() {
        setResult(3);
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.delete:
                new MaterialDialog.Builder(getContext())
                        .title(R.string.delete_customer)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.back)
                        .positiveColorRes(R.color.black)
                        .negativeColorRes(R.color.parking_accent)
                        .onPositive(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppStorage.deleteZakaznik(getZakaznik());
                                mZakaznik=null;
                                CustomerDetailAtivity.this.onBackPressed();
                            }
                        }).show();;

                return true;// delete and close activity

        }

        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_detail_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PhotoUtils.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 0, stream);
                PhotoUtils.bitmapdata = stream.toByteArray();
                CustomerNewDetailFragment.fillPhoto(stream.toByteArray());
            }
        } else if (resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            String filePath = null;
            Cursor cursor = null;
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
                Bitmap photo = PhotoUtils.decodeSampledBitmapFromFile(
                        filePath, 200, 150);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 0, stream);
                PhotoUtils.bitmapdata = stream.toByteArray();
                CustomerNewDetailFragment.fillPhoto(PhotoUtils.bitmapdata);
            } catch (Exception e) {
                App.log("ex", e.toString());
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
