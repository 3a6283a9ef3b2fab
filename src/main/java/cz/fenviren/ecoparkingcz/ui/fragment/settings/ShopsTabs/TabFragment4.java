/*
 * Inflates a single tab whose one button opens a fixed web page in whatever app handles
 * ACTION_VIEW for it. Any exception from starting that activity, such as no app being able to open
 * the link, is swallowed, so the tap then does nothing.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.ShopsTabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.R;

public class TabFragment4 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_4, container, false);

        Button but = view.findViewById(R.id.shop_set_4);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This is the fragment's own startActivity, so it needs the fragment attached
                    // to an activity when the click arrives.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pos-reseller.example/pokladni-sestavy/sestava-mobilni-prodej/")));
                } catch (Exception e) {
                }

            }
        });
        return view;
    }
}
