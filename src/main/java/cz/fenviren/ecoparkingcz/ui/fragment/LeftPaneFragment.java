/*
 * Runs the left-hand bill pane of the sales screen. It inflates the pane and builds its pay,
 * storno and panel buttons, lists the displayed bill's rows through a LeftPaneAdapter, and keeps
 * the running-sum text in step with them. onCreateView copies several view references into static
 * fields, so static helpers and freshly constructed instances reach whichever pane was inflated
 * last. shortLeftPanel, longLeftPanel and setHeaderVisible resize the activity's left, right and
 * top panes by replacing their RelativeLayout params. Item edits go through the adapter, then
 * AppCache or AppStorage, and end with a renderCurrentSum call; split and discount modes are plain
 * state fields cycled by setSplitView and setDiscountItem.
 */
package cz.fenviren.ecoparkingcz.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.BillItemEntity;
import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.MessageEtity;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.display.CustomDisplay;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.print.display.PX;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.LeftPaneAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseListFragment;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillItemActionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.ButtonType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment whose list shows the rows of the currently displayed bill. Most methods
 * dereference the view fields bound in onCreateView without null checks, so they may only be
 * called after the view has been created.
 */
public class LeftPaneFragment extends BaseListFragment {
    public static final String TAG = LeftPaneFragment.class.getSimpleName();

    /**
     * Exposes the number-pad display so callers can read what was typed through the keys wired in
     * setNumberPad; it stays null until onCreateView has run.
     */
    public TextView getAmountText() {
        return amountText;
    }


    /**
     * Number-pad entry kept as plain text. Characters are appended without any check, so it can be
     * empty, start with a dot or hold several dots, and a reader must parse it defensively.
     */
    private TextView amountText;
    /**
     * Digit keys of the number pad. onCreateView binds each one by its cal_ id and setNumberPad
     * gives each one a listener that appends one character to amountText.
     */
    private AppCompatButton jedna;
    private AppCompatButton dva;
    private AppCompatButton tri;
    private AppCompatButton ctyri;
    private AppCompatButton pet;
    private AppCompatButton sest;
    private AppCompatButton sedm;
    private AppCompatButton osm;
    private AppCompatButton devet;
    private AppCompatButton nula;
    /**
     * Decimal key: it appends "." through addNumber exactly like a digit, with no guard against a
     * second dot.
     */
    private AppCompatButton tecka;
    /**
     * Delete key: a short click drops the last character of the trimmed text, and a long click
     * empties the field.
     */
    private AppCompatImageButton del;


    /**
     * Strip showing the bill total. longLeftPanel and setHeaderVisible(false) show it and
     * shortLeftPanel hides it; onCreateView also copies it into sTotalPriceLayout.
     */
    RelativeLayout totalPriceLayout;
    /**
     * Row layout for the total price, looked up in onCreateView. It may be null, so every use in
     * this class checks for null before changing its visibility.
     */
    private static LinearLayout totalPriceItemLayout = null;
    private static boolean saveSirka = true;
    /**
     * numberpad is the pad container that setVisibilityNumberPad shows or hides; backUp records
     * the left pane view each time shortLeftPanel collapses it.
     */
    private static View numberpad, backUp = null;


    /**
     * Static copy of totalPriceLayout made in onCreateView. isHide reads only this field, so even
     * an instance with no view of its own reports on the pane that was inflated last.
     */
    private static RelativeLayout sTotalPriceLayout = null;
    ViewGroup mPayLayout;
    TextView mBillName;
    ViewGroup mTransferLayout;
    ViewGroup mLeftPanelLayout;
    TextView mCurrentPrice;
    View mOffsetView;
    ViewGroup mHeader;

    /**
     * Reports the pane as hidden whenever the total strip is not VISIBLE, which covers both GONE
     * and INVISIBLE. Some instance must have run onCreateView first, because sTotalPriceLayout
     * starts out null.
     */
    public boolean isHide() {
        if (sTotalPriceLayout.getVisibility() == View.VISIBLE)
            return false;
        else
            return true;


    }

    /**
     * Builds a throwaway fragment only to reach isHide. This works without a view because isHide
     * reads nothing but the static sTotalPriceLayout.
     */
    public static boolean isHides() {
        return new LeftPaneFragment().isHide();
    }

    /**
     * Static copy of mLeftPanelLayout. isLayoutVisible, getSize and redrawBlackWhiteMode read it.
     */
    private static ViewGroup sLeftPanelLayout = null;

    /**
     * Split mode means any state other than NONE, which covers both the FIRST and the TWO phase of
     * the cycle.
     */
    public boolean isSplitMode() {
        return sSplitState != SplitState.NONE;
    }

    public boolean isDiscountMode() {
        return mDiscount;
    }

    /**
     * Phases of the split view. setNextSplitState cycles them NONE, FIRST, TWO and back to NONE,
     * and setHeaderVisible(true) forces NONE.
     */
    public enum SplitState {
        NONE, FIRST, TWO;
    }

    /**
     * Left button of the pane. Its image doubles as state for the shared touch listener: new_0035
     * runs the bill delete, transfer_back toggles the pane width and any other image runs the
     * transfer handler. initButtons adds it only when it is non-null.
     */
    private PexesoButton mTransferOrRevenueButton;
    /**
     * Pay button. Its image is new_0014 while it pays and new_0006 while it confirms;
     * renderPayAsConfirmButton and resetPayButton swap between the two, and the touch listener
     * treats both images as a pay tap.
     */
    private PexesoButton mPayButton;
    /**
     * Storno button hosted in sButton. initButtons rebuilds it on every call and keeps it in the
     * layout only when PrefUtils.isEetModul() is on.
     */
    private PexesoButton mAddPriceButton;
    /**
     * Id of the button property to drop from the section screen config on the non-newCache path of
     * onDeleteBillButtonClick. Until setPexesoButtonConfigIdToDelete is called it is 0.
     */
    private int pexesoButtonConfigIdToDelete;

    /**
     * True after renderRemoveBillButton and false after renderTransferBillButton, so callers can
     * ask which face the left button currently shows.
     */
    private boolean renderedRemoveButton = false;

    /**
     * Temporary bill named "virtual". setHeaderVisible(false) creates it on entering pay mode, and
     * setHeaderVisible(true) deletes it together with its unpaid items; the adapter's split view
     * and the customer display use it meanwhile. It is null outside pay mode.
     */
    private Bill mVirtualBill;
    /**
     * Current split phase. Despite the s prefix it is an instance field, so each fragment instance
     * keeps its own phase.
     */
    private SplitState sSplitState = SplitState.NONE;
    private boolean mDiscount = false;

    /**
     * Width handed in through setParams. On phones setPhoneWidth cuts it to two thirds using
     * integer arithmetic.
     */
    private int mLayoutParamsVisibleWidth;

    /**
     * True while the pane is in pay mode; setHeaderVisible stores the negation of its argument
     * here.
     */
    public boolean sIsInPayMode = false;

    /**
     * Expanded pane width in pixels. It is static and is recomputed from widht_panel right before
     * each use, so a stale value from another instance never reaches a layout.
     */
    private static int widht = 250;

    /**
     * Pane width in dp: 150 on handhelds and 250 otherwise. Non-tablets scale it by 0.75 before
     * the pixel conversion, so 250 becomes 187.5 dp and 150 becomes 112.5 dp.
     */
    private int widht_panel = App.isHandheld() ? 150 : 250;

    private static float alpha;

    /**
     * Static handle to the last inflated list view; getAdapter falls back to it when getListView()
     * fails.
     */
    private static ListView sList;

    public static boolean sIsInTransferMode = false;
    public static boolean sIsInJACTransferMode = false;

    /**
     * Toggles the pane between its expanded and collapsed layouts. If the pane's current width
     * differs from the expanded width it expands; otherwise it collapses. For example, after
     * shortLeftPanel the width is 24 dp, which never matches 250 dp on a tablet, so the next call
     * expands.
     */
    public void visibleUnvisiblePanel() {

        widht = Coordinator.i().convertDpToPixel2(DeviceConfig.isTablet() ? widht_panel : (widht_panel * 0.75f));
        // Compares the live layout width against the same dp-to-pixel conversion used to build the
        // expanded layout. Only an exact pixel match counts as expanded.
        if (((RelativeLayout) getPexesoActivity().getLeftPanelFragmentView()).getLayoutParams().width != Coordinator.i().convertDpToPixel2(DeviceConfig.isTablet() ? widht_panel : (widht_panel * 0.75f))) {
            try {
                // Constructs an adapter and discards it before calling the static
                // totalPriceVisibility; an exception from either step is ignored so the resize
                // below still runs.
                new LeftPaneAdapter(getPexesoActivity());
                LeftPaneAdapter.totalPriceVisibility(true);
            } catch (Exception e) {

            }
            // The expand arrow is hidden while the pane is wide and shown again when it collapses.
            getPexesoActivity().setArrowVisibility(false);
            longLeftPanel();
        } else {
            try {
                new LeftPaneAdapter(getPexesoActivity());
                LeftPaneAdapter.totalPriceVisibility(false);
            } catch (Exception e) {

            }
            getPexesoActivity().setArrowVisibility(true);
            shortLeftPanel();
        }
    }

    /**
     * Makes the left pane container visible at zero alpha and hides both the storno holder and the
     * panel header. It then gives the right pane a fresh MATCH_PARENT layout anchored to the right
     * of the left pane.
     */
    public void showPanel() {
        sButton.setVisibility(View.GONE);

        RelativeLayout leftPanel = (RelativeLayout) getPexesoActivity().getLeftPanelFragmentView();
        leftPanel.setVisibility(View.VISIBLE);
        mPanelLayout.setVisibility(View.GONE);
        widht = Coordinator.i().convertDpToPixel2(DeviceConfig.isTablet() ? widht_panel : (widht_panel * 0.75f));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widht, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.topBar2);

        // At alpha 0 the pane takes up space but draws nothing until longLeftPanel or
        // setHeaderVisible sets alpha back to 1.
        leftPanel.setAlpha(0);
        RelativeLayout rightPanelFragment = (RelativeLayout) getPexesoActivity().getRightPaneFragmentView();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);
        rightPanelFragment.setLayoutParams(layoutParams2);

    }

    /**
     * Collapses the pane to a 24 dp strip. The total-sum row is removed from the adapter first,
     * then every header, pay and total view is hidden, the theme colour is applied, and finally
     * the left, right and top panes receive new layout params.
     */
    public void shortLeftPanel() {
        getAdapter().removeTotalSumView();
        sButton.setVisibility(View.GONE);
        RelativeLayout leftPanel = (RelativeLayout) getPexesoActivity().getLeftPanelFragmentView();
        RelativeLayout rightPanelFragment = (RelativeLayout) getPexesoActivity().getRightPaneFragmentView();
        RelativeLayout topPanelFragment = (RelativeLayout) getPexesoActivity().getTopPanelFragmentView();
        new PexesoActivity().setSwipe();
        new PexesoActivity().setArrowVisibility(true);
        // The theme index picks the arrow tint and the pane background. Each tint call sits in its
        // own try, so a missing arrow image or background still lets the background change go
        // through.
        switch (PrefUtils.getTheme()) {
            case 0:
                try {
                    getPexesoActivity().getArrowImage().getBackground().setColorFilter(App.getColors(R.color.white), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                leftPanel.setBackgroundResource(R.color.white);
                break;
            case 2:
                try {
                    getPexesoActivity().getArrowImage().getBackground().setColorFilter(App.getColors(R.color.white), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                leftPanel.setBackgroundResource(R.color.awis_panels);
                break;
            case 3:
                try {
                    getPexesoActivity().getArrowImage().getBackground().setColorFilter(App.getColors(R.color.fresh_panels), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                leftPanel.setBackgroundResource(R.color.fresh_panels);
                break;
            case 4:
                try {
                    getPexesoActivity().getArrowImage().getBackground().setColorFilter(App.getColors(R.color.white), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                leftPanel.setBackgroundResource(R.color.coffe_panels);
                break;
            case 5:
                try {
                    getPexesoActivity().getArrowImage().getBackground().setColorFilter(App.getColors(R.color.lady_item1), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                leftPanel.setBackgroundResource(R.color.white);
                break;
            default:
                try {
                    getPexesoActivity().getArrowImage().getBackground().setColorFilter(App.getColors(R.color.white), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                leftPanel.setBackgroundResource(R.color.bg_global_soft);
                break;
        }

        // The header is made INVISIBLE rather than GONE, so it keeps its height, while the price,
        // name, offset, pay and transfer views are removed from layout entirely.
        mHeader.setVisibility(View.INVISIBLE);
        mPanelLayout.setVisibility(View.GONE);
        mBillName.setVisibility(View.GONE);
        mOffsetView.setVisibility(View.GONE);
        mCurrentPrice.setVisibility(View.GONE);
        mPayLayout.setVisibility(View.GONE);
        mTransferLayout.setVisibility(View.GONE);
        mLeftPanilek.setVisibility(View.INVISIBLE);
        if (totalPriceItemLayout != null)
            totalPriceItemLayout.setVisibility(View.GONE);


        // The collapsed strip is drawn slightly see-through; longLeftPanel and setHeaderVisible
        // restore an alpha of 1.
        leftPanel.setAlpha(0.9f);
        totalPriceLayout.setVisibility(View.GONE);
        backUp = leftPanel;

        // 24 dp is the collapsed strip width. visibleUnvisiblePanel relies on it differing from
        // the expanded width when it decides to expand.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Coordinator.i().convertDpToPixel2(24f),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Right pane fills the rest of the screen, to the right of the strip and below the top
        // bar.
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.topBarRelative);
        rightPanelFragment.setLayoutParams(layoutParams2);

        leftPanel.setLayoutParams(layoutParams);

        // top bar
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(topPanelFragment.getLayoutParams().width, topPanelFragment.getLayoutParams().height);
        // The top pane keeps its current size and is re-anchored after the strip. END_OF sits in
        // its own try, and RIGHT_OF is added as well, so both the start-based and the right-based
        // rule point at the left pane.
        try {
            lp.addRule(RelativeLayout.END_OF, R.id.relativeLayoutleftPaneFragment);
        } catch (Exception e) {
        }
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topPanelFragment.setLayoutParams(lp);
        topPanelFragment.setVisibility(View.VISIBLE);

        // Refresh the list so it redraws without the total-sum row removed at the start of this
        // method.
        getAdapter().notifyDataSetChanged();

    }

    /**
     * Expands the pane to full width. It shows the header, price, pay, transfer and total views,
     * puts the right pane below the top bar, pins the left pane to the parent top, stretches the
     * top pane right of it, and finally adds the total-sum row back.
     */
    public void longLeftPanel() {
        if (PrefUtils.isEetModul()) {


            // The storno holder is shown again only when the EET module preference is on;
            // otherwise it keeps whatever visibility it had.
            sButton.setVisibility(View.VISIBLE);

        }

        RelativeLayout leftPanel = (RelativeLayout) getPexesoActivity().getLeftPanelFragmentView();
        RelativeLayout rightPanelFragment = (RelativeLayout) getPexesoActivity().getRightPaneFragmentView();
        RelativeLayout topPanelFragment = (RelativeLayout) getPexesoActivity().getTopPanelFragmentView();
        RelativeLayout topPanel2Fragment = (RelativeLayout) getPexesoActivity().getTopPanelFragmentView();

        mPanelLayout.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setAlpha(1);
        mBillName.setVisibility(View.VISIBLE);
        mOffsetView.setVisibility(View.VISIBLE);
        mCurrentPrice.setVisibility(View.VISIBLE);
        mPayLayout.setVisibility(View.VISIBLE);
        mTransferLayout.setVisibility(View.VISIBLE);
        totalPriceLayout.setVisibility(View.VISIBLE);
        if (totalPriceItemLayout != null)
            totalPriceItemLayout.setVisibility(View.VISIBLE);

        // Zero height undoes the top-bar-sized gap that setHeaderVisible(false) puts above the
        // list in pay mode.
        mOffsetView.getLayoutParams().height = 0;

        new PexesoActivity().setArrowVisibility(false);


        // Here the right pane gets only a BELOW rule, unlike shortLeftPanel, which also anchors it
        // RIGHT_OF the left pane.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.topBarRelative);

        widht = Coordinator.i().convertDpToPixel2(DeviceConfig.isTablet() ? widht_panel : (widht_panel * 0.75f));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widht, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Restores full opacity after showPanel (alpha 0) or shortLeftPanel (alpha 0.9).
        leftPanel.setAlpha(1);
        rightPanelFragment.setLayoutParams(layoutParams2);

        mLeftPanilek.setVisibility(View.VISIBLE);
        leftPanel.setLayoutParams(layoutParams);

        // top bar
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topPanelFragment.getLayoutParams().height);
        // Here the top pane is stretched to MATCH_PARENT width, whereas shortLeftPanel keeps its
        // existing width.
        try {
            lp.addRule(RelativeLayout.END_OF, R.id.relativeLayoutleftPaneFragment);
        } catch (Exception e) {
        }
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topPanelFragment.setLayoutParams(lp);

        topPanelFragment.setVisibility(View.VISIBLE);

        // The total is recomputed from the adapter's bill items. When BillingUtils returns null,
        // no total row is added and the list is not refreshed.
        BigDecimal totalSum = BillingUtils.totalBillItemSum(getAdapter().getBillItems());
        if (totalSum != null) {
            getAdapter().addTotalSumViewPosition(totalSum);
            getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * A variant of longLeftPanel that shows the same views and sets the same widths. It skips the
     * offset reset, the alpha changes, ALIGN_PARENT_TOP on the left pane and the total-sum row,
     * and it anchors the right pane both RIGHT_OF the left pane and below the top bar.
     */
    public void longLeftPanelGastro() {
        if (PrefUtils.isEetModul()) {


            sButton.setVisibility(View.VISIBLE);

        }
        RelativeLayout leftPanel = (RelativeLayout) getPexesoActivity().getLeftPanelFragmentView();
        RelativeLayout rightPanelFragment = (RelativeLayout) getPexesoActivity().getRightPaneFragmentView();
        RelativeLayout topPanelFragment = (RelativeLayout) getPexesoActivity().getTopPanelFragmentView();

        mPanelLayout.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mBillName.setVisibility(View.VISIBLE);
        mOffsetView.setVisibility(View.VISIBLE);
        mCurrentPrice.setVisibility(View.VISIBLE);
        mPayLayout.setVisibility(View.VISIBLE);
        mTransferLayout.setVisibility(View.VISIBLE);
        totalPriceLayout.setVisibility(View.VISIBLE);
        if (totalPriceItemLayout != null)
            totalPriceItemLayout.setVisibility(View.VISIBLE);

        new PexesoActivity().setArrowVisibility(false);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.topBarRelative);

        widht = Coordinator.i().convertDpToPixel2(DeviceConfig.isTablet() ? widht_panel : (widht_panel * 0.75f));

        // Unlike longLeftPanel, these params carry no alignment rule, so the left pane sits at its
        // default position in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widht, RelativeLayout.LayoutParams.MATCH_PARENT);


        rightPanelFragment.setLayoutParams(layoutParams2);

        mLeftPanilek.setVisibility(View.VISIBLE);
        leftPanel.setLayoutParams(layoutParams);

        // top bar
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(topPanelFragment.getLayoutParams().width, topPanelFragment.getLayoutParams().height);
        try {
            lp.addRule(RelativeLayout.END_OF, R.id.relativeLayoutleftPaneFragment);
        } catch (Exception e) {
        }
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topPanelFragment.setLayoutParams(lp);
        topPanelFragment.setVisibility(View.VISIBLE);

    }

    /**
     * Appends to the current text: "12" followed by "." gives "12.". The value is never parsed
     * here.
     */
    private void addNumber(String number) {
        amountText.setText(amountText.getText() + number);
    }

    /**
     * Attaches one click listener per number-pad key. It must run after onCreateView has bound the
     * key fields, otherwise the first setOnClickListener call fails.
     */
    private void setNumberPad() {

        jedna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("1");
            }
        });

        dva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("2");
            }
        });
        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("3");
            }
        });
        ctyri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("4");
            }
        });
        pet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("5");
            }
        });
        sest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("6");
            }
        });
        sedm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("7");
            }
        });
        osm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("8");
            }
        });
        devet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("9");
            }
        });
        tecka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber(".");
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before the last character is cut, so " 12.5" becomes "12."
                // and surrounding spaces are dropped as well. Empty text leaves the field
                // untouched.
                String amount = amountText.getText().toString().trim();
                if (amount != null && !TextUtils.isEmpty(amount)) {
                    try {
                        amount = amount.substring(0, amount.length() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    amountText.setText(amount);
                }
            }
        });
        // A long press empties the field and returns false, so the event is not consumed. The
        // ordinary click that may follow then finds empty text and does nothing.
        del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                amountText.setText("");
                return false;
            }
        });


        nula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("0");
            }
        });
    }

    /**
     * When the number-pad preference is off the pad is always GONE, whatever the argument says;
     * when it is on, the argument decides. An exception, such as numberpad still being null, is
     * printed and ignored.
     */
    public void setVisibilityNumberPad(boolean visibility) {
        if (!PrefUtils.isNumberPad()) {
            try {
                numberpad.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                numberpad.setVisibility((visibility) ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_left_pane, container, false);
        sButton = (ViewGroup) layout.findViewById(R.id.new_money);
        mLeftPanelLayout = (ViewGroup) layout.findViewById(R.id.leftPaneLayout);
        mTransferLayout = (ViewGroup) layout.findViewById(R.id.transferLayout);
        mPayLayout = (ViewGroup) layout.findViewById(R.id.payLayout);
        mCurrentPrice = (TextView) layout.findViewById(R.id.text_current_price);
        mBillName = (TextView) layout.findViewById(R.id.text_bill_name);
        mHeader = (ViewGroup) layout.findViewById(R.id.headerOfLeftPanel);
        mOffsetView = layout.findViewById(R.id.offset);
        mLeftPanilek = (LinearLayout) layout.findViewById(R.id.leftPaneFragmentPayWrapper);
        totalPriceLayout = (RelativeLayout) layout.findViewById(R.id.text_total_pricess);
        mBackButton = (ViewGroup) layout.findViewById(R.id.backLayout);
        mFunkcionButton = (ViewGroup) layout.findViewById(R.id.funkcionLayout);
        mConfirmButton = (LinearLayout) layout.findViewById(R.id.confirmLayout);
        mPanelLayout = (LinearLayout) layout.findViewById(R.id.headerOfLeftPanel2);

        //numberpad

        numberpad = layout.findViewById(R.id.notepad_layout);
        amountText = (TextView) layout.findViewById(R.id.text_amount);


        jedna = (AppCompatButton) layout.findViewById(R.id.cal_1);
        dva = (AppCompatButton) layout.findViewById(R.id.cal_2);
        tri = (AppCompatButton) layout.findViewById(R.id.cal_3);
        ctyri = (AppCompatButton) layout.findViewById(R.id.cal_4);
        pet = (AppCompatButton) layout.findViewById(R.id.cal_5);
        sest = (AppCompatButton) layout.findViewById(R.id.cal_6);
        sedm = (AppCompatButton) layout.findViewById(R.id.cal_7);
        osm = (AppCompatButton) layout.findViewById(R.id.cal_8);
        devet = (AppCompatButton) layout.findViewById(R.id.cal_9);
        nula = (AppCompatButton) layout.findViewById(R.id.cal_0);
        tecka = (AppCompatButton) layout.findViewById(R.id.cal_tecka_tecka);
        del = (AppCompatImageButton) layout.findViewById(R.id.cal_del);
        try {
            // The pad starts hidden; setVisibilityNumberPad(true) has to be called later to show
            // it.
            setVisibilityNumberPad(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setNumberPad();

        // Theme 5 gets its own total-strip colour; the other themes keep the layout's default.
        if (PrefUtils.getTheme() == 5) {
            totalPriceLayout.setBackgroundResource(R.color.lady_pay);
        }


        // These statics let isHide, isLayoutVisible, getSize and getAdapter's fallback reach the
        // views of the last inflated pane.
        sTotalPriceLayout = totalPriceLayout;
        sLeftPanelLayout = mLeftPanelLayout;
        alpha = layout.getAlpha();
        sList = (ListView) layout.findViewById(android.R.id.list);
        try {
            totalPriceItemLayout = (LinearLayout) layout.findViewById(R.id.layout_fragment_left_pane_item_total_price);
        } catch (Exception e) {
            App.log(e);
        }
        // Theme 0 also switches the price and bill-name texts to black so they stay readable on
        // the white background.
        switch (PrefUtils.getTheme()) {
            case 0:

                layout.setBackgroundResource(android.R.color.white);
                int resIdTV1 = App.getBlackColor();
                mCurrentPrice.setTextColor(resIdTV1);
                mBillName.setTextColor(resIdTV1);
                break;
            case 2:
                layout.setBackgroundResource(R.color.awis_panels);
                break;
            case 3:
                layout.setBackgroundResource(R.color.fresh_panels);
                break;
            case 4:
                layout.setBackgroundResource(R.color.coffe_panels);
                break;
            case 5:
                layout.setBackgroundResource(R.color.lady_panel);
                break;
            default:
                layout.setBackgroundResource(R.color.bg_global_soft);
                break;
        }

        // set correct size
        try {
            // Resizing is best effort: any Exception or Error here is swallowed, so the layout is
            // still returned.
            Coordinator.resizeToRasterSize(mBillName);
            Coordinator.resizeToRasterSize(mCurrentPrice);
        } catch (Exception | Error e) {

        }
        initButtons();
        // The panel header stays hidden until initPanelButtons shows it.
        mPanelLayout.setVisibility(View.GONE);
        return layout;
    }


    /**
     * Stores the given button first so the private overload removes it from the confirm holder.
     * The overload then replaces it with a freshly built park button, so the argument is never
     * kept on screen.
     */
    public void initPanelButtons(Group group, PexesoButton confirm) {
        confirmButton = confirm;
        initPanelButtons(group);
    }

    private PexesoButton backButton;
    private PexesoButton funkcionButton;
    private PexesoButton confirmButton;

    /**
     * Holders for the back, function and park buttons, and the two pane sections that
     * initPanelButtons and the resize methods show or hide.
     */
    ViewGroup mBackButton;
    ViewGroup mFunkcionButton;
    LinearLayout mConfirmButton;
    LinearLayout mPanelLayout;
    LinearLayout mLeftPanilek;

    /**
     * Rebuilds the panel header. It shows the holders, removes the previous buttons, then creates
     * a logout button when group is null or a back button otherwise, plus a function button and a
     * park button. Each button forwards its click to the activity's processAction. Any exception
     * is logged, which can leave the header partly built.
     */
    private void initPanelButtons(Group group) {

        try {
            mPanelLayout.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            mFunkcionButton.setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.VISIBLE);
            mBackButton.removeView(backButton);
            mFunkcionButton.removeView(funkcionButton);
            mConfirmButton.removeView(confirmButton);
            // Clears the confirm holder completely, so views added by other code are dropped as
            // well.
            mConfirmButton.removeAllViews();
            if (group == null) {
                this.backButton = PexesoButtonFactory.newLogoutButton(getPexesoActivity(),
                        Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS);
                this.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPexesoActivity().processAction(LeftPaneFragment.this.backButton);
                    }
                });
            } else {
                this.backButton = PexesoButtonFactory.newBackButton(getPexesoActivity(),
                        Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS);
                this.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPexesoActivity().processAction(LeftPaneFragment.this.backButton);
                    }
                });
            }
            this.funkcionButton = PexesoButtonFactory.newPexesoButtonPanel(getPexesoActivity());
            this.funkcionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPexesoActivity().processAction(LeftPaneFragment.this.funkcionButton);
                }
            });
            this.confirmButton = PexesoButtonFactory.newParkBillAccount(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, "PARK");
            // The park button's description is the count of parked bills; with three parked bills
            // it reads "3".
            this.confirmButton.getStyle().setDescription(String.valueOf(AppStorage.BillHandler.allParkedBills().size()));
            this.confirmButton.getStyle().setId(-1);
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPexesoActivity().processAction(LeftPaneFragment.this.confirmButton);
                }
            });

            this.funkcionButton.getStyle().setButtonVisualType(PexesoButtonProperties.PEXESO_BUTTON_LEFT_PANEL);
            this.confirmButton.getStyle().setButtonVisualType(PexesoButtonProperties.PARK_BUTTON);
            this.backButton.getStyle().setButtonVisualType(PexesoButtonProperties.BACK_BUTTON_LEFT_PANEL_SHORT);
            this.funkcionButton.redraw();
            this.confirmButton.redraw();
            this.backButton.redraw();
            mFunkcionButton.addView(funkcionButton);
            mConfirmButton.addView(confirmButton);
            mBackButton.addView(backButton);
        } catch (Exception e) {
            App.log(e);
        }
    }


    /**
     * Holder for the storno button, bound to R.id.new_money. The resize methods change its
     * visibility.
     */
    ViewGroup sButton;

    /**
     * Removes the previously added transfer, pay and storno buttons so repeated calls do not stack
     * duplicates. It then rebuilds the storno and pay buttons with theme colours and attaches one
     * shared touch listener to the pay and transfer buttons.
     */
    public void initButtons() {
        mTransferLayout.removeView(mTransferOrRevenueButton);
        mPayLayout.removeView(mPayButton);

        try {
            if (DeviceConfig.isPhone()) {
                // On phones the header and panel heights are cut to three quarters of their
                // current values. Each call compounds: 80 px becomes 60, then 45 on a second call.
                LinearLayout.LayoutParams layoutParamsHeader = new LinearLayout.LayoutParams(mHeader.getLayoutParams().width, (int) (mHeader.getLayoutParams().height * 0.75));
                mHeader.setLayoutParams(layoutParamsHeader);

                LinearLayout.LayoutParams layoutParamsHeader2 = new LinearLayout.LayoutParams(mPanelLayout.getLayoutParams().width, (int) (mPanelLayout.getLayoutParams().height * 0.75));
                mPanelLayout.setLayoutParams(layoutParamsHeader2);
            }
        } catch (Exception e) {

        }
        // The theme index selects the confirm colour used by both the storno and the pay button;
        // themes other than 2 to 5 fall back to green.
        final ColorPalette color;
        final ColorPalette textColor = ColorPalette.WHITE;
        switch (PrefUtils.getTheme()) {
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            default:
                color = ColorPalette.GREEN_CONFIRM;
                break;
        }


        sButton.setVisibility(View.VISIBLE);

        sButton.removeView(mAddPriceButton);
        // If building with AUTO_COORDS throws, the same properties are retried with explicit (-1,
        // -1) points so a storno button always exists.
        try {
            PexesoButtonProperties properties = new PexesoButtonProperties(color, textColor,
                    Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, -1, App.getStr(R.string.storno), "",
                    ButtonType.TABLE_SQUARE, new Action(69));
            mAddPriceButton = new PexesoButton(getPexesoActivity(), properties);
        } catch (Exception e) {
            PexesoButtonProperties properties = new PexesoButtonProperties(color, textColor,
                    new Point(-1, -1), new Point(-1, -1), -1, App.getStr(R.string.storno), "",
                    ButtonType.TABLE_SQUARE, new Action(69));
            mAddPriceButton = new PexesoButton(getPexesoActivity(), properties);
        }
        mAddPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPexesoActivity().processAction(mAddPriceButton);
            }
        });
        mAddPriceButton.redraw();
        sButton.addView(mAddPriceButton);

        // Without the EET module the storno button is taken out again and its holder hidden, even
        // though it was just added.
        if (!PrefUtils.isEetModul()) {

            sButton.removeView(mAddPriceButton);

            sButton.setVisibility(View.GONE);
        } else {
            sButton.setVisibility(View.VISIBLE);
        }
        // The pay button starts with image new_0014, which the touch listener maps to
        // onPayButtonClick. Its text is shown only when hints are enabled.
        PexesoButtonProperties properties = new PexesoButtonProperties(color, textColor,
                Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, R.drawable.new_0014,
                PrefUtils.getShowHints() ? App.getStr(R.string.pay_bill) : "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        mPayButton = new PexesoButton(getPexesoActivity(), properties);
        ColorPalette backColor;
        switch (PrefUtils.getTheme()) {
            case 4:
                backColor = ColorPalette.COFFE_BACK;
                break;
            case 3:
                backColor = ColorPalette.FRESH_BACK;
                break;
            case 2:
                backColor = ColorPalette.AWIS_BACK;
                break;
            case 5:
                backColor = ColorPalette.LADY_HIDE;
                break;
            default:
                backColor = ColorPalette.ORANGE;
                break;
        }
        mPayButton.getStyle().setButtonVisualType(PexesoButtonProperties.PAY_IN_LEFT_PANEL);
        mPayButton.getStyle().setAlpha(255.0);
        mPayButton.redraw();

        // the button image decides which action a released touch triggers
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PexesoButton button = (PexesoButton) v;
                // ACTION_DOWN only marks the button as pressed. On ACTION_UP the hover state is
                // captured before onTouch(false) is called, and an action runs only when the
                // button has an action and the finger was still over it. The listener returns true
                // for every event, so click listeners on these buttons never fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.onTouch(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        boolean hover = button.isHover();
                        button.onTouch(false);
                        if (button.getStyle().getAction() != null && hover) {
                            if (button.getStyle().getImage() == R.drawable.new_0014 ||
                                    button.getStyle().getImage() == R.drawable.new_0006) {
                                onPayButtonClick();
                            } else if (button.getStyle().getImage() == R.drawable.new_0035) {
                                onDeleteBillButtonClick();
                            } else if (button.getStyle().getImage() == R.drawable.transfer_back) {
                                // The transfer_back image makes the left button a pane toggle
                                // instead of a bill action.
                                new PexesoActivity().setSwipe();
                                visibleUnvisiblePanel();
                            } else {
                                onTransferButtonClick();
                            }
                        }
                        break;
                }
                return true;
            }
        };

        // The transfer button is added only when it exists, whereas the pay button is always
        // added.
        if (mTransferOrRevenueButton != null) {
            mTransferLayout.addView(mTransferOrRevenueButton);
            mTransferOrRevenueButton.setOnTouchListener(touchListener);
        }
        mPayLayout.addView(mPayButton);
        mPayButton.setOnTouchListener(touchListener);
    }

    /**
     * Clears the list first, then redraws the buttons and re-applies theme text and background
     * colours. Theme 0 uses black text on white and every other theme uses white text. Callers
     * must render the bill again, because the rows are gone.
     */
    public void redrawBlackWhiteMode() {
        cleanCurrent();
        if (mTransferOrRevenueButton != null)
            mTransferOrRevenueButton.redraw();
        mPayButton.redraw();
        switch (PrefUtils.getTheme()) {
            case 0:

                mCurrentPrice.setTextColor(App.getBlackColor());
                mBillName.setTextColor(App.getBlackColor());
                sLeftPanelLayout.setBackgroundResource(android.R.color.white);
                break;
            case 2:
                mCurrentPrice.setTextColor(App.getWhiteColor());
                mBillName.setTextColor(App.getWhiteColor());
                sLeftPanelLayout.setBackgroundResource(R.color.awis_panels);
                break;
            case 3:
                mCurrentPrice.setTextColor(App.getWhiteColor());
                mBillName.setTextColor(App.getWhiteColor());
                sLeftPanelLayout.setBackgroundResource(R.color.fresh_panels);
                break;
            case 4:
                mCurrentPrice.setTextColor(App.getWhiteColor());
                mBillName.setTextColor(App.getWhiteColor());
                sLeftPanelLayout.setBackgroundResource(R.color.coffe_panels);
                break;
            case 5:
                mCurrentPrice.setTextColor(App.getWhiteColor());
                mBillName.setTextColor(App.getWhiteColor());
                sLeftPanelLayout.setBackgroundResource(R.color.lady_panel);
                break;
            default:
                mCurrentPrice.setTextColor(App.getWhiteColor());
                mBillName.setTextColor(App.getWhiteColor());
                sLeftPanelLayout.setBackgroundResource(R.color.bg_global_soft);
                break;
        }
    }

    /**
     * Installs a fresh adapter each time the view is created; getAdapter's normal path reads this
     * adapter back from the list view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LeftPaneAdapter adapter = new LeftPaneAdapter(getPexesoActivity());
        getListView().setAdapter(adapter);
    }


    /**
     * Handles a pay tap. An empty bill only shows a toast, and nothing happens while the right
     * pane is a BillItemActionsFragment. A confirmed bill goes straight to the pay action. An
     * unconfirmed bill is confirmed first, unless an inventory is running, in which case it is
     * never paid from here.
     */
    private void onPayButtonClick() {
        App.log("onPayButtonClick");
        if (isAtleastOneItem()) {
            Toast.makeText(getPexesoActivity(), getActivity().getString(R.string.error_no_items_to_pay), Toast.LENGTH_SHORT).show();
        } else if (!(getPexesoActivity().getRightPaneFragment() instanceof BillItemActionsFragment)) {
            if (BillingUtils.billConfirmed(getAdapter())) {
                hideLeftPanelButtons();
                getPexesoActivity().processAction(ActionFactory.BillAction.payButton(getPexesoActivity().getRightPaneFragment().getActualBillId()));
            } else {

                // The print type is switched to ORDERS before the inventory check, so it stays
                // switched even when the inventory branch stops the payment.
                PrefUtils.setPrintType(TypePrint.ORDERS);
                if (PrefUtils.isRunningInventory()) {
                    User currentUser = PrefUtils.getLoggedUser();
                    // Only a logged-in storage user gets the option to cancel the running
                    // inventory; other users only see a toast. Neither branch pays the bill.
                    if (currentUser != null && currentUser.isStorage())
                        new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                .title(R.string.running_inventory1)
                                .content(R.string.cancel_inventory)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.no)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Deletes the last unfinished inventory, if one exists,
                                        // and clears the running flag. The user must tap pay again
                                        // afterwards.
                                        Inventura inventura = AppStorage.InventoryHandler.getLastUnfinnished();
                                        if (inventura != null) {
                                            AppStorage.InventoryHandler.delete(inventura);
                                        }
                                        PrefUtils.setRunningInventory(false);
                                        Toast.makeText(App.getContext(), R.string.cancel_was_inventory, Toast.LENGTH_LONG).show();
                                    }
                                })
                                .show();
                    else
                        Toast.makeText(App.getContext(), R.string.running_inventory, Toast.LENGTH_LONG).show();
                } else {
                    confirmItems();
                    // With confirm-payment on, the first tap only confirms. confirmItems resets
                    // the button from new_0006 to new_0014, and because the bill is then
                    // confirmed, the next tap takes the pay branch above.
                    if (PrefUtils.isConfirmPayment()) return;
                    hideLeftPanelButtons();
                    getPexesoActivity().processAction(ActionFactory.BillAction.payButton(getPexesoActivity().getRightPaneFragment().getActualBillId()));
                }


            }
        }

    }

    /**
     * Returns true when the adapter holds no bill items; onPayButtonClick uses true to refuse
     * payment.
     */
    public boolean isAtleastOneItem() {
        return getAdapter().getBillItems().isEmpty();
    }

    public void showLeftPanelButtons() {
        mHeader.setVisibility(View.VISIBLE);
        mOffsetView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the header and offset before the pay action runs; showLeftPanelButtons brings both
     * back.
     */
    public void hideLeftPanelButtons() {
        mHeader.setVisibility(View.GONE);
        mOffsetView.setVisibility(View.GONE);
    }

    public void setPexesoButtonConfigIdToDelete(int pexesoButtonConfigIdToDelete) {
        this.pexesoButtonConfigIdToDelete = pexesoButtonConfigIdToDelete;
    }

    /**
     * Deletes the displayed bill, but only when it exists, is not permanent and sums to zero; if
     * the sum cannot be computed, the bill counts as non-empty. The bill's button is then removed
     * from its screen's button list and the section screen is opened fresh. The newCache
     * preference decides which caches and screen ids are used.
     */
    private void onDeleteBillButtonClick() {
        PrefUtils.setItemsReturnActive(false);
        Bill bill = AppStorage.BillHandler.getBill(mDisplayedBillId);
        if (bill == null || bill.isPermanent()) {
            Toast.makeText(getPexesoActivity(), R.string.pernament_bill_can_not_be_deleted, Toast.LENGTH_LONG).show();
            return;
        }
        int id = bill.getBillID();
        try {
            if (!BillingUtils.isZero(BillingUtils.sumOfBill(id))) {
                Toast.makeText(getPexesoActivity(), R.string.cannot_delete_bill_no_empty, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(App.getContext(), R.string.cannot_delete_bill_no_empty, Toast.LENGTH_LONG).show();
            return;
        }
        if (PrefUtils.newCache()) {
            int screenId = bill.getScreenID();
            ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(screenId);
            if (screenn != null) {
                List<PexesoButton> properties = new ArrayList<>();
                // The kept list holds every button except the one describing this bill. Copying
                // stops at the first button without a style, so buttons after it are not kept.
                for (PexesoButton button : screenn.getButtonList()) {
                    if (button.getStyle() != null && bill != null) {
                        if (button.getStyle().getDescribingPropertyId() != bill.getBillID()) {
                            properties.add(button);
                        }
                    } else {
                        break;
                    }
                }
                AppCache.BillHandler.delete(bill);
                AppStorage.BillHandler.deleteBill(bill);
                MyCache.ScreenConfigHandler.updateScreen(screenId, properties);
                SectionFragment sectionFragment = new SectionFragment();
                getPexesoActivity().clearAddFragment(sectionFragment);
                return;
            }

            // Used when no screen matches the bill's own screen id: the bill is reloaded and its
            // section screen is looked up instead.
            Bill reloadedBill = AppStorage.BillHandler.getBill(mDisplayedBillId);
            if (reloadedBill != null) {
                // section screens live under an id offset
                int realSectionId = reloadedBill.getSectionID() + 20000;
                // Section 5, for example, maps to screen 20005. Unlike the screen-id path above,
                // only BILL-type buttons are kept here.
                screenn = MyCache.ScreenConfigHandler.getScreenn(realSectionId);

                if (screenn != null) {
                    List<PexesoButton> properties = new ArrayList<>();
                    for (PexesoButton button : screenn.getButtonList()) {
                        if (button.getStyle() != null && reloadedBill != null) {
                            if (button.getStyle().getDescribingPropertyId() != reloadedBill.getBillID()) {
                                if (button.getStyle().getButtonVisualType() == PexesoButtonProperties.BILL) {
                                    properties.add(button);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    AppCache.BillHandler.delete(reloadedBill);
                    AppStorage.BillHandler.deleteBill(reloadedBill);
                    MyCache.ScreenConfigHandler.updateScreen(realSectionId, properties);
                    SectionFragment sectionFragment = new SectionFragment();
                    getPexesoActivity().clearAddFragment(sectionFragment);
                    return;
                } else {
                    // With no matching section screen either, the bill is deleted and the whole
                    // screen cache is reloaded instead of patching one screen.
                    AppCache.BillHandler.delete(reloadedBill);
                    AppStorage.BillHandler.deleteBill(reloadedBill);
                    MyCache.ScreenConfigHandler.reloadCache();
                    SectionFragment sectionFragment = new SectionFragment();
                    getPexesoActivity().clearAddFragment(sectionFragment);
                    return;
                }
            } else {
                AppCache.BillHandler.delete(bill);
                AppStorage.BillHandler.deleteBill(bill);
                MyCache.ScreenConfigHandler.reloadCache();
                SectionFragment sectionFragment = new SectionFragment();
                getPexesoActivity().clearAddFragment(sectionFragment);
                return;
            }
        } else {
            // The old-cache path keys section screens with a 10000 offset, so section 5 maps to
            // screen 10005.
            PexesoScreenConfig sectionPexesoScreenConfig = AppStorage.ScreenConfigHandler.getScreen(bill.getSectionID() + 10000);
            if (sectionPexesoScreenConfig != null) {
                int id1 = sectionPexesoScreenConfig.getId();
                List<PexesoButtonProperties> properties = new ArrayList<>(sectionPexesoScreenConfig.getProperties());
                // Iterating a copy lets matching entries be removed from properties without
                // disturbing the loop; every entry with the matching id is removed.
                List<PexesoButtonProperties> tmp = new ArrayList<>(properties);
                for (PexesoButtonProperties properties1 : tmp) {
                    // The property whose id matches pexesoButtonConfigIdToDelete is dropped,
                    // so the other ones remain in the saved list. This path
                    // deletes the bill from AppCache only.
                    if (properties1.getId() == pexesoButtonConfigIdToDelete) {
                        properties.remove(properties1);
                    }
                }
                AppCache.ScreenConfigHandler.updateScreenAsync(id1, properties);
                AppCache.BillHandler.delete(bill);
                SectionFragment sectionFragment = new SectionFragment();
                getPexesoActivity().clearAddFragment(sectionFragment);
            } else {
                // A missing section screen reuses the not-empty message, so the user sees the same
                // toast as for a bill with items.
                Toast.makeText(App.getContext(), R.string.cannot_delete_bill_no_empty, Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean isRenderedRemoveButton() {
        return renderedRemoveButton;
    }

    /**
     * Switches the left button to image new_0035, which the touch listener maps to
     * onDeleteBillButtonClick. The description is cleared, and the text is replaced only when
     * hints are on, otherwise the old text stays.
     */
    public void renderRemoveBillButton() {
        mTransferOrRevenueButton.getStyle().setImage(R.drawable.new_0035);
        if (PrefUtils.getShowHints()) {
            mTransferOrRevenueButton.getStyle().setText(App.getStr(R.string.delete_bill));
        }
        mTransferOrRevenueButton.getStyle().setDescription("");

        mTransferOrRevenueButton.redraw();
        renderedRemoveButton = true;
    }

    /**
     * Image transfer_all matches none of the listener's named images, so a tap falls through to
     * onTransferButtonClick.
     */
    public void renderTransferBillButton() {
        mTransferOrRevenueButton.getStyle().setImage(R.drawable.transfer_all);
        if (PrefUtils.getShowHints()) {
            mTransferOrRevenueButton.getStyle().setText(App.getStr(R.string.transfer));
        }
        mTransferOrRevenueButton.getStyle().setDescription("");
        mTransferOrRevenueButton.redraw();
        renderedRemoveButton = false;
    }

    private void onTransferButtonClick() {

    }

    public void renderSearchmButtonAsTransferOrRevenueButton() {
    }

    public void renderTransferOrRevenueButtonAsSearchmButton() {
    }

    public void resetTransferOrRevenueButton() {
    }

    /**
     * Moves focus to the left button and asks the input method service to toggle the soft keyboard
     * with SHOW_FORCED.
     */
    public void showSearchKeyboard() {
        mTransferOrRevenueButton.requestFocus();
        InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Asks for an amount and records it as a cash transaction, then refreshes the adapter total.
     * Empty input and a lone "." are ignored; surrounding spaces are trimmed before parsing. Both
     * buttons close the dialog.
     */
    private void showDepositDialog() {
        View dialogView = LayoutInflater.from(getPexesoActivity()).inflate(R.layout.dialog_price, null);
        final EditText amount = (EditText) dialogView.findViewById(R.id.price);
        amount.setHint(getString(R.string.personal_deposit_dialog_hint));
        MaterialDialog materialDialog = new MaterialDialog.Builder(getPexesoActivity())
                .title(getString(R.string.personal_deposit_dialog_how_much))
                .positiveText(getString(R.string.personal_deposit_dialog_okay))
                .customView(dialogView, false)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (amount.getText().length() > 0 && !".".equals(amount.getText().toString())) {
                            AppStorage.TransactionHandler.create(new BigDecimal(amount.getText().toString().trim()),
                                    BillItem.PaymentMethod.CASH);
                            getAdapter().updateTotal();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).build();
        materialDialog.show();
    }

    public void setDiscountToAllBillItem(BigDecimal discount) {
        // When a customer is active, that customer's discount from IntentUtils.zakaznik_sale is
        // added on top: 10 plus "5" gives 15. A missing or unparsable entry leaves the base
        // discount as it is.
        if (IntentUtils.active && IntentUtils.pos != -1) {
            try {
                discount = discount.add(new BigDecimal(IntentUtils.zakaznik_sale.get(IntentUtils.pos)));
            } catch (Exception e) {
                // the customer discount is optional, ignore a missing or invalid value
            }
        }
        for (int i = 0; i < getAdapter().getCount(); i++) {
            LeftPaneAdapter.BillItemRow leftPaneRows = getAdapter().getItem(i);
            // Only bill-item rows whose price-list item is discountable receive the discount;
            // space and total rows are skipped.
            if (getAdapter().getItemViewType(i) == LeftPaneAdapter.Type.BILL_ITEM && leftPaneRows.billItem.getPriceListItem().isDiscountable()) {
                leftPaneRows.billItem.setDiscount(discount);
                AppCache.BillItemHandler.update(leftPaneRows.billItem);
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Applies the VAT to every bill-item row without any discountable-style filter, saving each to
     * AppCache. It does nothing when there is no adapter.
     */
    private void setVATtoToAllBillItem(BigDecimal vat) {
        if (getAdapter() != null) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                LeftPaneAdapter.BillItemRow leftPaneRows = getAdapter().getItem(i);
                if (getAdapter().getItemViewType(i) == LeftPaneAdapter.Type.BILL_ITEM) {
                    leftPaneRows.billItem.setCurrentVAT(vat);
                    AppCache.BillItemHandler.update(leftPaneRows.billItem);
                }
            }
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the VAT of the first row that is neither a space nor the total view, on the
     * assumption that all rows share one VAT. With no such row it logs a message and returns zero.
     */
    public BigDecimal getCurrentSelectedVat() {
        LeftPaneAdapter.BillItemRow leftPaneRows;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            leftPaneRows = getAdapter().getItem(i);
            if (!getAdapter().getItem(i).isSpace() && !getAdapter().getItem(i).isTotalPriceView()) {
                return leftPaneRows.billItem.getCurrentVAT();
            }
        }
        App.logE("Tady nemám být!");
        return BigDecimal.ZERO;
    }

    /**
     * Splits each row with an amount above one into that many rows of amount 1: amount 3 yields
     * three new cached items. intValue truncates, so 2.5 yields two. equals also compares scale,
     * so 1.00 goes through the loop and yields one new row. Every original row item is deleted
     * from AppCache before the list is rebuilt.
     */
    @Deprecated
    private void expandAllBillItem() {
        List<BillItem> exapndedBillItems = new ArrayList<>();
        BigDecimal temp = new BigDecimal(1);
        for (int i = 0; i < getAdapter().getCount(); i++) {
            LeftPaneAdapter.BillItemRow leftPaneRows = getAdapter().getItem(i);
            if (!leftPaneRows.isSpace()) {
                if (leftPaneRows.billItem.getAmount().equals(temp)) {
                    exapndedBillItems.add(leftPaneRows.billItem);
                } else {
                    for (int j = 0; j < leftPaneRows.billItem.getAmount().intValue(); j++) {
                        exapndedBillItems.add(AppCache.BillItemHandler.
                                create(new BillItem.Builder()
                                        .itemID(leftPaneRows.billItem.getItemID())
                                        .normalized(true)
                                        .currentPrice(leftPaneRows.billItem.getCurrentPrice())
                                        .currentVat(leftPaneRows.billItem.getCurrentVAT())
                                        .billID(leftPaneRows.billItem.getBillID())
                                        .amount(new BigDecimal("1"))
                                        .userID(PrefUtils.getLoggedUser().getId())
                                        .paid(false)
                                        .build()));
                    }
                }
            }
            AppCache.BillItemHandler.delete(leftPaneRows.billItem);
        }
        cleanCurrent();
        for (BillItem cone : exapndedBillItems) {
            getAdapter().add(cone);
        }
        getAdapter().notifyDataSetChanged();
    }


    /**
     * Maps the current phase to adapter flags: NONE passes (true, false), FIRST passes (true,
     * true) and TWO passes (false, false), all with the virtual bill. It then advances to the next
     * phase.
     */
    public void setSplitView() {
        if (sSplitState == SplitState.NONE) {
            getAdapter().setSplitView(true, false, mVirtualBill);
        } else if (sSplitState == SplitState.FIRST) {
            getAdapter().setSplitView(true, true, mVirtualBill);
        } else {
            getAdapter().setSplitView(false, false, mVirtualBill);
        }
        setNextSplitState();
    }

    public void setDiscountItem() {
        // XOR with true flips the flag. Action 26 is sent on every toggle, but the info hiding and
        // the toast happen only when discount mode turns on.
        mDiscount ^= true;
        getPexesoActivity().processAction(new Action(26));
        if (mDiscount) {
            getAdapter().hideAllAdditionalInfo();
            Toast.makeText(App.getContext(), R.string.pick_item, Toast.LENGTH_SHORT).show();
        }
    }

    @Deprecated
    public void onLoadRightPanel() {
    }

    @Deprecated
    public void onRightPanelLoaded() {
    }

    /**
     * Opens a dialog for a whole-bill discount. The watcher clamps input to the range 0 to 100, so
     * "150" becomes "100" and "-5" becomes "0". OK applies the value to every discountable row and
     * redraws the PayFragment if one is on the right.
     */
    public void discountForWholeBill() {
        ScrollView layout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_discount_bill, null);
        final EditText txtDiscount = (EditText) layout.findViewById(R.id.edit_discount);
        txtDiscount.addTextChangedListener(new TextWatcher() {
            // Cleared around each setText the watcher itself makes, because setText fires
            // afterTextChanged again and would otherwise re-enter the clamp.
            boolean canEdit = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!canEdit) return;
                if (s == null)
                    return;
                String texts = s.toString();
                if (!texts.isEmpty()) {
                    try {
                        BigDecimal discounts = new BigDecimal(texts);
                        if (discounts.compareTo(BigDecimal.ZERO) < 0) {
                            canEdit = false;
                            txtDiscount.setText("0");
                            canEdit = true;
                        } else if (discounts.compareTo(new BigDecimal("100")) > 0) {
                            canEdit = false;
                            txtDiscount.setText("100");
                            canEdit = true;
                        }
                    } catch (Exception e) {
                        // Unparsable text such as "." is reset to "0". canEdit stays true here, so
                        // the re-fired watcher parses "0", finds it in range and stops.
                        txtDiscount.setText("0");
                    }
                }
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getPexesoActivity())
                .setTitle(R.string.discount_on_this_account)
                .setView(layout)
                .setCancelable(true)
                .setPositiveButton(R.string.admin_password_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (txtDiscount.getText() != null && !txtDiscount.getText().toString().isEmpty()) {
                            BigDecimal discount = new BigDecimal(txtDiscount.getText().toString());
                            setDiscountToAllBillItem(discount);
                            PexesoActivity pexesoActivity = getPexesoActivity();
                            if (pexesoActivity != null && pexesoActivity.getRightPaneFragment() instanceof PayFragment) {
                                PayFragment fragment = (PayFragment) pexesoActivity.getRightPaneFragment();
                                fragment.redrawWithNewPrice();
                            }
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Works only while the right pane is a PayFragment: it asks that fragment to move to its next
     * VAT, reads the result and writes it to every row.
     */
    public void selectVATForWholeBill() {
        PexesoActivity pexesoActivity = getPexesoActivity();
        if (pexesoActivity != null && pexesoActivity.getRightPaneFragment() instanceof PayFragment) {
            PayFragment fragment = (PayFragment) pexesoActivity.getRightPaneFragment();
            fragment.insertNextVAT();
            BigDecimal vat = ((PayFragment) pexesoActivity.getRightPaneFragment()).getCurrentVAT();
            setVATtoToAllBillItem(vat);
        }
    }

    /**
     * The width is the measured pane width when the layout is visible and 0 otherwise; the height
     * is always the measured top-bar height.
     */
    public Point getSize() {
        int width = isLayoutVisible() ? sLeftPanelLayout.getMeasuredWidth() : 0;
        int hight = getPexesoActivity().getMeasuredHeightOfTopBar();
        return new Point(width, hight);
    }

    /**
     * Entering FIRST clears every row selection so the split starts with nothing picked.
     */
    private void setNextSplitState() {
        if (sSplitState == SplitState.NONE) {
            sSplitState = SplitState.FIRST;
            getAdapter().setSelectionForAll(false);
        } else if (sSplitState == SplitState.FIRST) {
            sSplitState = SplitState.TWO;
        } else {
            sSplitState = SplitState.NONE;
        }
    }

    /**
     * Cancels every stored item of the given bill at its full amount and returns stock when
     * storage is reflected. It sends a JAC order when JAC is used, then refreshes the price. The
     * sum shown is that of the displayed bill, not of currentBillID. A null item list changes
     * nothing.
     */
    public void resolvedStornoBill(int currentBillID) {

        List<BillItem> billItems = AppStorage.BillItemHandler.allItemsByBill(currentBillID);

        if (billItems != null) {

            for (BillItem cone : billItems) {
                getAdapter().cancelBillItem(cone.getBillItemID(), cone.getAmount());
                if (PrefUtils.isStorageReflected()) {
                    OrdersFragment.handleStorage(cone, true, cone.getAmount());
                }
            }
            if (PrefUtils.isJacUsed()) {
                BillingUtils.makeOrderForJAC(billItems, true, currentBillID);
            }

            renderCurrentSum(mDisplayedBillId);
            try {
                PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getBill(currentBillID));
            } catch (Exception e) {

            }
        }
    }

    /**
     * With addition the value is added to the item's amount. Otherwise it is the quantity to
     * cancel, and zero means one unit: amount 3 cancels 1, amount 0.5 cancels 0.5. A price of 2
     * cancels 2. Stock is always returned here, with no storage-preference check.
     */
    public void resolveAction(BigDecimal price, int billItemId, boolean addition) {
        BillItem billItem;
        if (addition) {
            billItem = getAdapter().getBillItem(billItemId);
            billItem.setAmount(billItem.getAmount().add(price));
            AppCache.BillItemHandler.update(billItem);
    	} else {
            billItem = getAdapter().getBillItem(billItemId);
            BigDecimal acctualAmount;
            if (price.compareTo(BigDecimal.ZERO) == 0) {
                try {
                if (billItem.getAmount().compareTo(BigDecimal.ONE) > 0) {
                    acctualAmount = BigDecimal.ONE;
                } else {
                    acctualAmount = billItem.getAmount();
                }
                } catch (Exception e) {
                    acctualAmount = BigDecimal.ONE;
                }
            } else {
                acctualAmount = price;
            }

            getAdapter().cancelBillItem(billItemId, acctualAmount);
            OrdersFragment.handleStorage(billItem, true, acctualAmount);
        }
        renderCurrentSum(billItem.getBillID());
        try {
            PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getBill(billItem.getBillID()));
        } catch (Exception e) {}
    }

    /**
     * Reads the item id from the action and the quantity from the activity's input text, then adds
     * or cancels as the bill_item_action_add flag says. It refreshes the customer display and
     * returns the bill id. It returns -3 when the input text cannot be parsed, when no item
     * matches, or when no bill id can be read.
     */
    public int resolveAction(Action action) {
        final int billItemId = action.getInt("bill_item_id");
        double num = action.getDouble("amount");
        BigDecimal acctualAmount;
        BillItem billItem;
        BigDecimal a;
        String pocid = getPexesoActivity().getTextToInput();
        try {
            Double.parseDouble(pocid);
        } catch (NumberFormatException e) {
        }
        try {
            // "2" parses to 2, while empty or non-numeric text throws and ends the call with -3.
            a = new BigDecimal(pocid);
        } catch (Exception e) {
            return -3;
        }
        final int action2 = action.getInt("bill_item_action_add");
        if (action2 == 1) {


            billItem = getAdapter().getBillItem(billItemId);
            if (billItem == null) return -3;

            billItem.setAmount(billItem.getAmount().add(a));
            AppCache.BillItemHandler.update(billItem);
        } else {
            billItem = getAdapter().getBillItem(billItemId);
            if (billItem == null) return -3;

            // A zero quantity means one unit, or the whole amount when that is one or less, the
            // same rule as the BigDecimal overload.
            if (a.compareTo(BigDecimal.ZERO) == 0) {
                try {
                    if (billItem.getAmount().compareTo(BigDecimal.ONE) > 0) {
                        acctualAmount = BigDecimal.ONE;
                    } else {
                        acctualAmount = billItem.getAmount();
                    }
                } catch (Exception e) {
                    acctualAmount = BigDecimal.ONE;
                }
            } else {
                acctualAmount = a;
            }

            getAdapter().cancelBillItem(billItemId, acctualAmount);
            OrdersFragment.handleStorage(billItem, true, acctualAmount);
            // For JAC a clone carrying only the cancelled quantity is sent, so the order covers
            // the change rather than the item's remaining amount; the sum then covers any enclosed
            // sub-bills.
            if (PrefUtils.isJacUsed()) {
                List<BillItem> cones = new ArrayList<>();
                BillItem cloneed = billItem.cloneForApiRequest();
                cloneed.setAmount(acctualAmount);
                cones.add(cloneed);
                BillingUtils.makeOrderForJAC(cones, true, billItem.getBillID());
                renderCurrentSumJAc(mDisplayedBillId);
            } else {
                renderCurrentSum(mDisplayedBillId);
            }
        }
        try {
            if (billItem != null)
                PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getBill(billItem.getBillID()));

        } catch (Exception e) {

        }
        // When the resolved customer display is a PX instance, this sends it the bill's active
        // items and total. In split mode the virtual bill is listed instead of the item's own
        // bill.
        if (PrefUtils.isCustumDisplay()){
            CustomDisplay customDisplay = new CustomerDispleyUtils().resolveType();

            if(customDisplay instanceof PX){

                MessageEtity etity = new MessageEtity();
                etity.setType(1);
                int idko = billItem.getBillID();
                if(PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()){
                    idko = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
                }

                // An exception while building rows stops the list early, but the total below is
                // still sent.
                try {
                    for (BillItem cone: AppStorage.BillItemHandler.allItemsByBillActive(idko)){
                        BillItemEntity item = new BillItemEntity();
                        item.setAmount(cone.getAmount().toPlainString());
                        item.setDiscount(cone.getDiscount().toEngineeringString());
                        item.setId(cone.getPriceListItemID());
                        item.setName(cone.getPriceListItem().getNameOnBill());
                        item.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(cone)));
                        etity.getList().add(item);
                    }

                }catch (Exception e){

                }

                etity.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(idko)));
                customDisplay.showSmart("",etity);
            }
        }

        try {
            return billItem.getBillID();
        } catch (Exception e) {

        }
        return -3;
    }

    /**
     * Sum of the items last confirmed by confirmItems, shared statically through getTotalSum; it
     * is null until the first confirmation.
     */
    private static BigDecimal totalSum;

    public static BigDecimal getTotalSum() {
        return totalSum;
    }

    /**
     * Resets the pay and transfer buttons, lets BillingUtils confirm the adapter's items and sums
     * the confirmed ones. When any were confirmed, their bill stores that sum as confirmed money;
     * the bill comes from AppCache, or the actual bill if the cache lacks it. The list then gets a
     * total row and the current-price text drops to zero.
     */
    public void confirmItems() {
        resetPayButton();
        resetTransferOrRevenueButton();

        List<BillItem> cones = BillingUtils.confirmItems(getAdapter(), LeftPaneFragment.this);

         totalSum = BillingUtils.totalBillItemSum(cones);
        if (cones.size() > 0) {


            int billId = cones.get(0).getBillID();

            Bill bill = AppCache.BillHandler.getBill(cones.get(0).getBillID());
            if (bill == null) {
                bill = PexesoBaseFragment.getmActualBill();
            }
            bill.setConfirmedMoney(totalSum);
            AppCache.BillHandler.update(bill);
        }
        getAdapter().addTotalSumView(totalSum);
        mCurrentPrice.setText(BillingUtils.convert2(BigDecimal.ZERO));
    }

    public PexesoActivity getPexesoActivity() {
        // Cast of the host activity; it is null while the fragment is detached, so callers that
        // chain on it fail in that state.
        return (PexesoActivity) getActivity();
    }


    /**
     * Works on the running activity instance rather than this fragment's host. Hiding uses GONE,
     * so the pane gives up its space, and any exception is ignored.
     */
    public void setVisible(boolean visible) {
        try {
            View panel = PexesoActivity.getRunningInstance().getLeftPanelFragmentView();
            if (panel != null) {
                if (visible) {
                    panel.setVisibility(View.VISIBLE);
                } else {
                    panel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    public boolean isLayoutVisible() {
        return sLeftPanelLayout.getVisibility() == View.VISIBLE;
    }

    public SplitState getSplitState() {
        return sSplitState;
    }

    /**
     * Shows the bill's not-normalized sum formatted by convert2.
     */
    public void renderCurrentSum(int billId) {
        BigDecimal sum = BillingUtils.notNormalizedSum(billId);
        mCurrentPrice.setText(BillingUtils.convert2(sum));
    }
    /**
     * When the bill has an enclosed bill id other than -1, its sub-bills are summed instead:
     * sub-bills of 100 and 50 show 150. If none are found, the bill itself is summed.
     */
    public void renderCurrentSumJAc(int billId) {
        BigDecimal sum = BigDecimal.ZERO;
        Bill bill = AppStorage.BillHandler.getBill(billId);
        List<Bill> bills = new ArrayList<>();
        if (bill != null && bill.getIdEnclosedBill() != -1) {
            try {
                bills.addAll(MyCache.getSubBills(bill.getIdEnclosedBill()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bills.isEmpty())
            bills.add(bill);
        for (Bill cone : bills
                ) {
            sum = sum.add(BillingUtils.notNormalizedSum(cone.getBillID()));
        }
        mCurrentPrice.setText(BillingUtils.convert2(sum));
    }

    /**
     * For the active bill the pay button first turns into a confirm button, so new items must be
     * confirmed before paying.
     */
    public void addBillItem(BillItem item, boolean isActiveBill) {


        if (isActiveBill) {
            renderPayAsConfirmButton();
            renderTransferOrRevenueButtonAsSearchmButton();
        }
        addBillItem(item);
    }
    public void addBillItem2(BillItem item, boolean isActiveBill) {


        if (isActiveBill) {
            renderPayAsConfirmButton();
            renderTransferOrRevenueButtonAsSearchmButton();
        }
        addBillItem2(item);
    }

    /**
     * Turns the pay button into a confirm button only when confirm-payment is on and the button
     * exists, is visible and is not already showing new_0006. The text changes only with hints on.
     */
    public void renderPayAsConfirmButton() {
        if (PrefUtils.isConfirmPayment() &&
                mPayButton != null &&
                mPayButton.getVisibility() == View.VISIBLE &&
                mPayButton.getStyle().getImage() != R.drawable.new_0006) {
            mPayButton.getStyle().setImage(R.drawable.new_0006);
            if (PrefUtils.getShowHints()) {
                mPayButton.getStyle().setText(App.getStr(R.string.confirm));
            }
            mPayButton.redraw();
        }
    }

    /**
     * Inverse of renderPayAsConfirmButton: it applies only while the button shows new_0006 and
     * puts back new_0014 and the pay text.
     */
    public void resetPayButton() {
        if (mPayButton != null && mPayButton.getVisibility() == View.VISIBLE && mPayButton.getStyle().getImage() == R.drawable.new_0006) {
            mPayButton.getStyle().setImage(R.drawable.new_0014);
            if (PrefUtils.getShowHints()) {
                mPayButton.getStyle().setText(App.getStr(R.string.pay_bill));
            }
            mPayButton.redraw();
        }
    }

    /**
     * Adding a space row when the top row is already a space removes both instead of stacking
     * them, deleting each from AppCache. Otherwise the row goes to position 0, through
     * adapter.addBillItem for spaces and price-on-demand items and through insert for all others.
     */
    private void addBillItem(BillItem item) {
        LeftPaneAdapter adapter = getAdapter();
        if (item.isSpace() && (adapter.getCount() > 0) && (adapter.getItem(0).isSpace())) {
            LeftPaneAdapter.BillItemRow barrier = adapter.getItem(0);
            adapter.remove(0);
            AppCache.BillItemHandler.delete(item);
            AppCache.BillItemHandler.delete(barrier.billItem);
        } else {
            if(item.isSpace() || item.getPriceListItem().isPriceOnDemand()) {
                adapter.addBillItem(item, 0);
            } else {
                adapter.insert(item, 0);
            }
            adapter.notifyDataSetChanged();
        }
        renderCurrentSum(item.getBillID());
    }

    /**
     * Same space-pair handling as addBillItem, but other rows are passed to insert without a
     * position, so the adapter decides where they land.
     */
    private void addBillItem2(BillItem item) {
        LeftPaneAdapter adapter = getAdapter();
        if (item.isSpace() && (adapter.getCount() > 0) && (adapter.getItem(0).isSpace())) {
            LeftPaneAdapter.BillItemRow barrier = adapter.getItem(0);
            adapter.remove(0);
            AppCache.BillItemHandler.delete(item);
            AppCache.BillItemHandler.delete(barrier.billItem);

        } else {
            adapter.insert(item);
            adapter.notifyDataSetChanged();
        }
        List<BillItem> cones = AppCache.BillItemHandler.allInBill(item.getBillID());
        renderCurrentSum(item.getBillID());
    }

    /**
     * Id of the bill shown in the list. It is 0 until renderBill or renderBillParked runs, and
     * loadSavedBill treats 0 as no bill displayed.
     */
    private int mDisplayedBillId;

    @SuppressWarnings("ConstantConditions")
    public void setHeaderVisible(boolean isHeaderVisible) {

        if (!isHeaderVisible) {
            RelativeLayout panel = (RelativeLayout) getPexesoActivity().getLeftPanelFragmentView();
            RelativeLayout rightPanelFragment = (RelativeLayout) getPexesoActivity().getRightPaneFragmentView();
            RelativeLayout topPanelFragment = (RelativeLayout) getPexesoActivity().getTopPanel2FragmentView();

            mHeader.setVisibility(View.VISIBLE);
            mBillName.setVisibility(View.VISIBLE);
            mOffsetView.setVisibility(View.VISIBLE);
            mCurrentPrice.setVisibility(View.VISIBLE);
            mPayLayout.setVisibility(View.VISIBLE);
            mTransferLayout.setVisibility(View.VISIBLE);
            totalPriceLayout.setVisibility(View.VISIBLE);
            if (totalPriceItemLayout != null)
                totalPriceItemLayout.setVisibility(View.VISIBLE);

            new PexesoActivity().setArrowVisibility(false);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayoutleftPaneFragment);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(topPanelFragment.getLayoutParams().width, topPanelFragment.getLayoutParams().height);

                // 20 dp is taken off before the conversion, so a tablet uses 230 dp and a phone
                // 167.5 dp instead of 187.5.
                widht = Coordinator.i().convertDpToPixel2((DeviceConfig.isTablet() ? widht_panel : (widht_panel * 0.75f)) - 20);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widht, RelativeLayout.LayoutParams.MATCH_PARENT);

                layoutParams.addRule(RelativeLayout.BELOW, R.id.topBar2Relative);

                // A subject of 0 leaves RIGHT_OF unset, so top bar 2 is not anchored to the left
                // pane.
                layoutParams1.addRule(RelativeLayout.RIGHT_OF, 0);

                panel.setAlpha(1);
                topPanelFragment.setLayoutParams(layoutParams1);
                rightPanelFragment.setLayoutParams(layoutParams2);
                //reset left panel
                mLeftPanilek.setVisibility(View.VISIBLE);
                panel.setLayoutParams(layoutParams);

                getAdapter().hideAllAdditionalInfo();
                switch (PrefUtils.getTheme()) {
                    case 0:
                        topPanelFragment.setBackgroundResource(android.R.color.white);
                        panel.setBackgroundResource(R.color.white);
                        break;
                    case 2:
                        topPanelFragment.setBackgroundResource(R.color.awis_background);
                        panel.setBackgroundResource(R.color.awis_panels);
                        break;
                    case 3:
                        topPanelFragment.setBackgroundResource(R.color.fresh_background);
                        panel.setBackgroundResource(R.color.fresh_panels);
                        break;
                    case 4:
                        topPanelFragment.setBackgroundResource(R.color.coffe_background);
                        panel.setBackgroundResource(R.color.coffe_panels);
                        break;
                    case 5:
                        topPanelFragment.setBackgroundResource(R.color.lady_tobbar);
                        panel.setBackgroundResource(R.color.lady_background);
                        break;
                    default:
                        topPanelFragment.setBackgroundResource(R.color.bg_global);
                        panel.setBackgroundResource(R.color.bg_global_soft);
                        break;
                }

                // The virtual bill is created once per pay-mode entry and saved through AppStorage
                // before being added to AppCache.
                if (mVirtualBill == null) {
                    mVirtualBill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder()
                            .permanent(false)
                            .name("virtual")
                            .build());
                    AppCache.BillHandler.add(mVirtualBill);
                }
        } else {

                // Leaving pay mode deletes the virtual bill's unpaid items and the bill from
                // AppCache only.
                if (mVirtualBill != null) {
                    List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(mVirtualBill.getBillID());
                    for (BillItem cone : billItems) {
                        AppCache.BillItemHandler.delete(cone);
                    }
                    AppCache.BillHandler.delete(mVirtualBill);
                    mVirtualBill = null;
                }
                getAdapter().setSelectionForAll(false);
                getAdapter().setSplitView(false, false, mVirtualBill);
                sSplitState = SplitState.NONE;

        }

        sIsInPayMode = !isHeaderVisible;
        mHeader.setVisibility(isHeaderVisible ? View.VISIBLE : View.GONE);

        if (!isHeaderVisible) {
            // In pay mode the offset takes the top bar's height so the list starts below it;
            // outside pay mode it collapses to zero.
            mOffsetView.getLayoutParams().height = getPexesoActivity().getMeasuredHeightOfTopBar();
        } else {
            mOffsetView.getLayoutParams().height = 0;
        }

        getPexesoActivity().setTopBar2Visible(!isHeaderVisible);
        getAdapter().setShowTotal(isHeaderVisible);
        // In pay mode the price shows the adapter's total; otherwise it shows the displayed bill's
        // sum.
        if (!isHeaderVisible) {
            BigDecimal totalSum = getAdapter().getTotalPrice();
            if (totalSum != null) {
                mCurrentPrice.setText(BillingUtils.convert2(totalSum));
            }
        } else {
            renderCurrentSum(mDisplayedBillId);
        }
    }

    public Bill getVirtualBill() {
        return mVirtualBill;
    }

    /**
     * Normally returns the adapter installed in onViewCreated. If getListView() throws, it falls
     * back to the static sList and installs a new adapter there when it has none.
     */
    public LeftPaneAdapter getAdapter() {
        try {
        return (LeftPaneAdapter) getListView().getAdapter();
        } catch (Exception e) {
            // fall back to the stored list view when the fragment has none
            if(sList.getAdapter()==null)
                sList.setAdapter(new LeftPaneAdapter(getPexesoActivity()));
            return (LeftPaneAdapter) sList.getAdapter();
        }
    }

    /**
     * Empties the list and refreshes it; any exception is ignored so callers can clear at any
     * time.
     */
    public void cleanCurrent() {
        try {
            getAdapter().clear();
            getAdapter().notifyDataSetChanged();
        }catch (Exception e){}
    }

    /**
     * Rebuilds the list from the bill's unpaid items. It returns early for null or parked bills,
     * and when the same bill is already shown with a first row that is not the total view. A list
     * holding only the total row, as clearCurrentBill leaves it, is therefore rebuilt. Unconfirmed
     * bills switch the pay button to confirm, and the total row is appended last.
     */
    public void renderBill(Bill bill) {
        if (bill == null) {
            return;
        }

        if (bill.getParked()) {
            return;
        }
        if (mDisplayedBillId == bill.getBillID() && getAdapter().getCount() > 0 && getAdapter().getItemViewType(0) != LeftPaneAdapter.Type.TOTAL_PRICE) {
            return;
        }
        mBillName.setText(bill.getName());
        mDisplayedBillId = bill.getBillID();
        cleanCurrent();
        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(mDisplayedBillId);
        for (BillItem cone : billItems) {
            addBillItem2(cone, false);
        }
        if (!BillingUtils.billConfirmed(getAdapter())) {
            renderPayAsConfirmButton();
        }
        getAdapter().addTotalSumView(BillingUtils.totalBillItemSum(billItems));
    }

    /**
     * Same as renderBill except that parked bills are rendered too.
     */
    public void renderBillParked(Bill bill) {

        if (bill == null) {
            return;
        }
        if (mDisplayedBillId == bill.getBillID() && getAdapter().getCount() > 0 && getAdapter().getItemViewType(0) != LeftPaneAdapter.Type.TOTAL_PRICE) {
            return;
        }
        mBillName.setText(bill.getName());
        mDisplayedBillId = bill.getBillID();
        cleanCurrent();
        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(mDisplayedBillId);
        for (BillItem cone : billItems) {
            addBillItem2(cone, false);
        }
        if (!BillingUtils.billConfirmed(getAdapter())) {
            renderPayAsConfirmButton();
        }
        getAdapter().addTotalSumView(BillingUtils.totalBillItemSum(billItems));
    }

    /**
     * Stores the given width, trimmed to two thirds on phones.
     */
    public void setParams(final ViewGroup.LayoutParams params) {
        mLayoutParamsVisibleWidth = params.width;
        if (DeviceConfig.isPhone()) setPhoneWidth();
    }

    /**
     * Multiplying before dividing keeps integer precision: 250 becomes 500 and then 166.
     */
    private void setPhoneWidth() {
        mLayoutParamsVisibleWidth *= 2;
        mLayoutParamsVisibleWidth /= 3;
    }

    /**
     * Attaches a note to one unit of the item. For an item with amount above one, a half-price
     * count of at most one and half-price count zero, the amount is reduced via decreaseAmount.
     * With a non-zero half-price count, that count drops by one instead. Either way a one-unit
     * clone carries the note at the top. Otherwise the note goes on the item itself.
     */
    public void addNote(String note, int billItemId) {
        BillItem billItem = getAdapter().getBillItem(billItemId);
        if (billItem != null) {
            if (billItem.getAmount().compareTo(BigDecimal.ONE) > 0 && billItem.getmHalfPriceNew().compareTo(BigDecimal.ONE)!=1) {

                if (billItem.getmHalfPriceNew()==null || billItem.getmHalfPriceNew().compareTo(BigDecimal.ZERO)==0){
                billItem.decreaseAmount();
                // The clone is taken after the reduction, then forced to amount 1, so it copies
                // the reduced state except for the amount.
                BillItem clone = BillItem.cloneBill(billItem);
                clone.setNote(note);
                clone.setAmount(BigDecimal.ONE);
                    AppCache.BillItemHandler.update(billItem);
                getAdapter().addBillItem(clone, 0);
                getAdapter().notifyDataSetChanged();
                }else{
                    billItem.setmHalfPriceNew(billItem.getmHalfPriceNew().subtract(BigDecimal.ONE));
                    BillItem clone = BillItem.cloneBill(billItem);
                    clone.setNote(note);
                    clone.setAmount(BigDecimal.ONE);
                    AppCache.BillItemHandler.update(billItem);
                    getAdapter().addBillItem(clone, 0);
                    getAdapter().notifyDataSetChanged();
                }
            } else {
                billItem.setNote(note);
                AppCache.BillItemHandler.update(billItem);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Raises the item's half-price count; an item whose amount is exactly 1 (compareTo, so 1.00
     * also matches) is set to amount 0. The item is saved to AppCache and the list refreshed.
     */
    public void setHalfServingPrice(Action action) {
        BillItem halfPriceBillItem = getAdapter().getBillItem(action.getInt("bill_item_id"));
        halfPriceBillItem.incrementHalfPrice();
        if (halfPriceBillItem.getAmount().compareTo(BigDecimal.ONE) == 0) {
            halfPriceBillItem.setAmount(BigDecimal.ZERO);
        }
        AppCache.BillItemHandler.update(halfPriceBillItem);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the mode directly. Unlike the toggle version, action 26, the info hiding and the toast
     * happen only when enabling.
     */
    public void setDiscountItem(boolean b) {
        mDiscount = b;
        if (b) {
            getPexesoActivity().processAction(new Action(26));
            getAdapter().hideAllAdditionalInfo();
            ToastManager.addToast(getPexesoActivity(), R.string.pick_item, Toast.LENGTH_SHORT, true);
        }
    }

    /**
     * Note and id of the parked bill last saved or loaded; clearCurrentBill resets them to "" and
     * 0.
     */
    private String mParkedBillNote;
    private int mParkedBillId;

    public String getmParkedBillNote() {
        return mParkedBillNote;
    }

    public int getmParkedBillId() {
        return mParkedBillId;
    }

    /**
     * Marks every item of the displayed bill cancelled, and also deleted when cancelBtn is true,
     * saving each through updateSyn. The list is then reduced to a zero total row, the price text
     * reads zero and the pay button is reset.
     */
    public void clearCurrentBill(boolean cancelBtn) {
        List<BillItem> items = AppCache.BillItemHandler.allInBill(mDisplayedBillId);
        if (items != null) {
            for (BillItem cone : items) {
                cone.setCancelled(true);
                if (cancelBtn) {
                    cone.setDeleted(true);
                }

                AppCache.BillItemHandler.updateSyn(cone);


            }
        }
        getAdapter().clear();
        getAdapter().addTotalSumView(BigDecimal.ZERO);
        mCurrentPrice.setText(BillingUtils.convert2(BigDecimal.ZERO));
        resetPayButton();

        mParkedBillNote = "";
        mParkedBillId = 0;
    }

    /**
     * Parks the current rows under a new parked bill. Each row's item is deleted from AppCache,
     * moved to the new bill id with its item id reset to 0, parked in AppCache and saved through
     * AppStorage. Rows without an item, such as the total row, are skipped. It returns false when
     * AppStorage could not create the bill.
     */
    public boolean saveCurrentBill(String note) {
        Bill bill = new Bill();
        bill.setParked(true);
        bill.setParkedNote(note);
        Bill billnew = AppStorage.BillHandler.create(bill);
        AppCache.BillHandler.add(bill);
        if (billnew != null) {
            mParkedBillId = billnew.getBillID();
            int count = getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                if (getAdapter().getItem(i).billItem != null) {
                    AppCache.BillItemHandler.delete(getAdapter().getItem(i).billItem);
                    BillItem clone = getAdapter().getItem(i).billItem;
                    clone.setBillID(billnew.getBillID());
                    clone.setBillItemID(0);
                    AppCache.BillItemHandler.parkIt(clone);
                    AppStorage.BillItemHandler.createOrUpdate(clone);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unparks the bill and moves all its stored items into the displayed bill, or into the actual
     * bill when none is displayed. Each item is cleared of cancelled and confirmed, saved and
     * added as active, which switches the pay button to confirm. The closing confirmItems confirms
     * them all at once and resets the pay button.
     */
    public void loadSavedBill(Bill bill) {
        mParkedBillId = bill.getBillID();
        mParkedBillNote = bill.getParkedNote();
        bill.setParked(false);
        AppStorage.BillHandler.createOrUpdate(bill);
        if (mDisplayedBillId == 0) {
            mDisplayedBillId = PexesoBaseFragment.getmActualBill().getBillID();
        }
        List<BillItem> h = AppStorage.BillItemHandler.allItemsByBill(bill.getBillID());
        for (BillItem cone : h) {
            cone.setCancelled(false);
            cone.setConfirmed(false);
            cone.setBillID(mDisplayedBillId);
            AppStorage.BillItemHandler.update(cone);
            addBillItem2(cone, true);
        }
        confirmItems();
    }
}
