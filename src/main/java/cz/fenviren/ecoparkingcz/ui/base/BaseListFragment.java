/*
 * Base list fragment whose one helper swaps a given fragment into R.id.fragment_placeholder,
 * optionally recording the swap on the back stack.
 */
package cz.fenviren.ecoparkingcz.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import cz.fenviren.ecoparkingcz.R;

public class BaseListFragment extends ListFragment {

	// methods ------------------------------------------

	protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
		// Every fragment passed in gets a fresh Bundle with "a" set to false, which overwrites any
		// arguments it already had.
		Bundle arguments = new Bundle();
		arguments.putBoolean("a", false);
		fragment.setArguments(arguments);

		FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment);
		// When this is false, pressing back does not undo the replacement.
		if (addToBackStack == true)
			transaction.addToBackStack(null);

		transaction.commit();
	}

}
