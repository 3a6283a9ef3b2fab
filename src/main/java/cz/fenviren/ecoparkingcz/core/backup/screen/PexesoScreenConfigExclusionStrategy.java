/*
 * Tells Gson to drop two fields when writing or reading: mConfig declared on
 * PexesoButtonProperties and mBundle declared on Action. Each check compares the exact declaring
 * class, so a field with the same name declared in a subclass is kept, and no whole class is
 * skipped.
 */
package cz.fenviren.ecoparkingcz.core.backup.screen;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

public class PexesoScreenConfigExclusionStrategy implements ExclusionStrategy {
	@Override
	public boolean shouldSkipField(final FieldAttributes f) {

		if ("mConfig".equals(f.getName()) && f.getDeclaringClass() ==
			    PexesoButtonProperties.class) {
			return true;
		}
		if ("mBundle".equals(f.getName()) && f.getDeclaringClass() == Action.class) {
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldSkipClass(final Class<?> aClass) {
		return false;
	}
}
