package cz.fenviren.ecoparkingcz.ui.components.stepper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import cz.fenviren.ecoparkingcz.R;

import java.util.List;

/**
 * Host activity of a step-by-step wizard (the install wizard): shows one stepperFragment at a
 * time with a progress bar and back / next buttons. The next button asks the current step first;
 * next() moves on without asking, and past the last step the wizard is completed. The running
 * instance is reachable through the static getContext().
 *
 * Wizard of {@link stepperFragment} steps.
 */
public abstract class progressMobileStepper extends FragmentActivity {

    /**
     * The running wizard, set in onCreate.
     */
    private static Context sContext;

    private List<stepperFragment> mSteps;
    private int mCurrentStep = -1;
    private Button mNext;
    private Button mBack;
    private ProgressBar mProgress;

    /**
     * @return the running wizard activity.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * @return the steps of the wizard, in order.
     */
    protected abstract List<stepperFragment> init();

    /**
     * Called when the wizard goes past its last step.
     */
    protected abstract void onStepperCompleted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(R.layout.activity_progress_mobile_stepper);

        mNext = findViewById(R.id.stepper_next);
        mBack = findViewById(R.id.stepper_back);
        mProgress = findViewById(R.id.stepper_progress);

        mSteps = init();
        mProgress.setMax(mSteps.size());

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step decides; a step that moves on later calls next() itself.
                if (mSteps.get(mCurrentStep).onNextButtonHandler()) {
                    next();
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentStep > 0) {
                    showStep(mCurrentStep - 1);
                }
            }
        });

        showStep(0);
    }

    /**
     * @return the next button, whose label the steps change (e.g. to "skip").
     */
    public Button getmNext() {
        return mNext;
    }

    /**
     * Moves to the next step without asking the current one; past the last step the wizard is
     * completed.
     */
    public void next() {
        if (mCurrentStep + 1 < mSteps.size()) {
            showStep(mCurrentStep + 1);
        } else {
            onStepperCompleted();
        }
    }

    private void showStep(int step) {
        mCurrentStep = step;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stepper_container, mSteps.get(step))
                .commit();
        mProgress.setProgress(step + 1);
        mBack.setVisibility(step > 0 ? View.VISIBLE : View.INVISIBLE);
        mNext.setText(R.string.next);
    }
}
