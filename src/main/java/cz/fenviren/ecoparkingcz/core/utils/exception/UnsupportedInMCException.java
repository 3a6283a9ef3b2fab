/*
 * An IllegalStateException whose text about bill items in MC comes only from getLocalizedMessage;
 * getMessage stays null.
 */
package cz.fenviren.ecoparkingcz.core.utils.exception;

public class UnsupportedInMCException extends IllegalStateException {

	@Override
	public String getLocalizedMessage() {
		return "Cannot store billItems in MC. See stack for more info.";
	}
}
