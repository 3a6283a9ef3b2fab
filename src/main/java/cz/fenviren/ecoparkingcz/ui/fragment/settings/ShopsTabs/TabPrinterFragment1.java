/*
 * Shows one printer offer that is passed in as a serialized Datum: its name, picture, net and
 * VAT-inclusive price, optional rent, up to four optional text blocks, and a button that opens the
 * offer's shop address. onCreateView reads the argument before anything else, because every later
 * step reads eShop; with no argument the empty default Datum is used. The picture is fetched off
 * the main thread by DownloadImagesTask and written into the shared image field in onPostExecute.
 * Gross amounts are computed as doubles and then rounded to two decimals with BigDecimal HALF_UP.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.ShopsTabs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Datum;
import cz.fenviren.ecoparkingcz.ui.activity.settings.ShopPrinterActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class TabPrinterFragment1 extends Fragment {

    public static String TAG = TabPrinterFragment1.class.getSimpleName();
    /**
     * Bundle key that newInstance writes and handleArguments reads; both must use this same key.
     */
    public static String ARGUMENT = "shop";
    private BigDecimal rentWithVat;
    private BigDecimal priceWithVat;
    /**
     * Shared with DownloadImagesTask, which sets the downloaded bitmap into it once the background
     * work ends.
     */
    ImageView image;
    private Datum eShop = new Datum();
    private String tagg = null;
    private double price;
    private double rent;

    /**
     * Puts the Datum into the arguments Bundle rather than into a field, so the system can restore
     * it when it recreates the fragment.
     */
    public static TabPrinterFragment1 newInstance(Datum shop) {
        TabPrinterFragment1 fragment = new TabPrinterFragment1();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT, shop);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_printer_fragment_1, container, false);

        Bundle arguments = getArguments();
        if (null != arguments) {
            handleArguments(arguments);
        }

        tagg = "https://" + eShop.getPictureUrl();
        image = (ImageView) view.findViewById(R.id.image_print);
        image.setTag(tagg);

        // download_Image runs on a background thread, and onPostExecute then sets its result on
        // the UI thread. After an I/O failure that result is null.
        new DownloadImagesTask().execute(tagg);

        // jak se bude jmenovat a jeho cena
        TextView name = view.findViewById(R.id.name_printer);
        name.setText(eShop.getName());

        TextView price_other = view.findViewById(R.id.price_vatless_printer);
        // The net price is shown exactly as Datum's string, without parsing or rounding.
        price_other.setText(((eShop.getPrice() + " " + App.getStr(R.string.vatless))));

        TextView price_printer = view.findViewById(R.id.price_vat_printer);
        // parseDouble is not guarded here, so a missing or non-numeric price or tax string makes
        // view creation throw.
        price = Double.parseDouble(eShop.getPrice());
        // The tax is a percentage. With tax "21" the multiplier is 1.21, so price "1000" gives
        // 1210.
        price = price * (1 + Double.parseDouble(eShop.getTax()) / 100);

        // The double is rounded only by setScale. For example, price "99.99" with tax "21" gives
        // 120.9879, which is shown as 120.99.
        priceWithVat = new BigDecimal(price);
        priceWithVat = priceWithVat.setScale(2, RoundingMode.HALF_UP);
        price_printer.setText((priceWithVat.toString() + " " + App.getStr(R.string.vatincl)));

        TextView rent_printer1 = view.findViewById(R.id.rent_vatless_printer);
        TextView rent_printer = view.findViewById(R.id.rent_vat_printer);


        // Only the exact string "0" hides the rent rows. A value like "0.00" takes the else branch
        // and is shown as 0.00.
        if (eShop.getRentPrice().equals("0")) {
            view.findViewById(R.id.rent).setVisibility(View.GONE);
            rent_printer1.setVisibility(View.GONE);
            rent_printer.setVisibility(View.GONE);
        } else {
            rent_printer1.setText(((eShop.getRentPrice() + " " + App.getStr(R.string.vatless))));

            rent = Double.parseDouble(eShop.getRentPrice());
            // Same VAT multiplier as for the price.
            rent = rent * (1 + Double.parseDouble(eShop.getTax()) / 100);

            rentWithVat = new BigDecimal(rent);
            rentWithVat = rentWithVat.setScale(2, RoundingMode.HALF_UP);
            rent_printer.setText((rentWithVat.toString() + " " + App.getStr(R.string.vatincl)));

        }

        TextView text_p1 = view.findViewById(R.id.text_printer1);

        text_p1.setText(eShop.getNadpis1());

        // Each of the four text blocks is hidden when its string is null or empty. The setText
        // call above only fills the text; this check decides visibility.
        if (eShop.getNadpis1() == null || eShop.getNadpis1().isEmpty())
            text_p1.setVisibility(View.GONE);

        TextView text_p2 = view.findViewById(R.id.text_printer2);

        text_p2.setText(eShop.getText1());

        if (eShop.getText1() == null || eShop.getText1().isEmpty())
            text_p2.setVisibility(View.GONE);

        TextView text_p3 = view.findViewById(R.id.text_printer3);

        text_p3.setText(eShop.getNadpis2());

        if (eShop.getNadpis2() == null || eShop.getNadpis2().isEmpty())
            text_p3.setVisibility(View.GONE);

        TextView text_p4 = view.findViewById(R.id.text_printer4);

        text_p4.setText(eShop.getText2());

        if (eShop.getText2() == null || eShop.getText2().isEmpty())
            text_p4.setVisibility(View.GONE);

        Button but = view.findViewById(R.id.shop_printer_1);


        but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String start = "http://";

                // A URL already containing the prefix, or its https form, is used unchanged.
                // Otherwise the prefix is added. The hwid is appended with "?" in both cases.
                Boolean has = eShop.getUrl().contains(start) || eShop.getUrl().contains("https://");

                try {
                    // The browser is started through ShopPrinterActivity's static context, and the
                    // hwid query is appended in both branches.
                    if (has)
                        ShopPrinterActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(eShop.getUrl() + "?hwid=" + App.getHWID())));
                    else
                        ShopPrinterActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + eShop.getUrl() + "?hwid=" + App.getHWID())));

                } catch (Exception e) {
                }

            }
        });
        return view;
    }


    /**
     * Replaces the default empty Datum only when the key is present. getArguments() returns the
     * same Bundle that was passed in.
     */
    private void handleArguments(Bundle arguments) {
        if (arguments.containsKey(ARGUMENT)) {
            eShop = (Datum) getArguments().getSerializable(ARGUMENT);
        }
    }

    /**
     * Inner, non-static class, so it holds the fragment and writes to its image field.
     */
    public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return download_Image(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            image.setImageBitmap(result);
        }

        /**
         * Returns null when connecting or reading throws an IOException. BitmapFactory also yields
         * null for data it cannot decode, and then the image is cleared.
         */
        private Bitmap download_Image(String url) {

            Bitmap bm = null;
            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(url)
                        .openConnection();
                // The connection takes the verifier and SSL context built by the two methods below
                // instead of its own defaults.
                conn.setHostnameVerifier(getHostnameVerifier());
                conn.setSSLSocketFactory(getSSLContext().getSocketFactory());

                conn.connect();
                InputStream in = conn.getInputStream();
                BufferedInputStream buf = new BufferedInputStream(in);
                bm = BitmapFactory.decodeStream(buf);
                buf.close();
                in.close();
            } catch (IOException e) {
                Log.e("Hub", "Error getting the image from server : "
                        + e.getMessage());
            }
            return bm;
        }
    }

    /**
     * The returned verifier passes every check to HttpsURLConnection's default verifier, so host
     * names are judged exactly as by default. The catch returns null only if building the object
     * throws.
     */
    public HostnameVerifier getHostnameVerifier() {
        try {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    HostnameVerifier hv = HttpsURLConnection
                            .getDefaultHostnameVerifier();
                    return hv.verify(s, sslSession);
                }
            };
            return hostnameVerifier;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * init with null key and trust managers takes the installed provider's defaults plus the given
     * SecureRandom. If getInstance or init fails, the stack trace is printed and null is returned.
     */
    public SSLContext getSSLContext() {
        // Uses the platform's default trust managers
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;

    }
}
