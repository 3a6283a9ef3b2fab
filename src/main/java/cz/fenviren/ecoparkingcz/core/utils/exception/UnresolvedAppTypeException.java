/*
 * An IllegalStateException for an unresolved app type; only getLocalizedMessage and toString carry
 * text, while getMessage stays null.
 */
package cz.fenviren.ecoparkingcz.core.utils.exception;

public class UnresolvedAppTypeException extends IllegalStateException {

	@Override
	public String getLocalizedMessage() {
		return "Function call cannot resolve appType. have you implemented all switch statements?";
	}

	@Override
	public String toString() {
		return "Unresolved app type";
	}
}
