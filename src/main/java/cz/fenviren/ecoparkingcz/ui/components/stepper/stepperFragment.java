package cz.fenviren.ecoparkingcz.ui.components.stepper;

import androidx.fragment.app.Fragment;

/**
 * Base of the steps of the install wizard (progressMobileStepper): a fragment that decides
 * whether the wizard may go on when its next button is pressed.
 *
 * One step of a {@link progressMobileStepper}.
 */
public abstract class stepperFragment extends Fragment {

    /**
     * Called when the next button is pressed on this step.
     *
     * @return true to move to the next step; false to stay, e.g. while the form is incomplete or
     * the step moves on by itself later through {@link progressMobileStepper#next()}.
     */
    public abstract boolean onNextButtonHandler();
}
