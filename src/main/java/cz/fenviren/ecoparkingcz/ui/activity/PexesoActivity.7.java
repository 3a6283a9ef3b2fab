package cz.fenviren.ecoparkingcz.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.TurnoverGroupsStats;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.ShiftCloseStatsEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoDialogBaseFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {

    public static int sShiftId = 0;

    private static ComercialList list;

    protected PexesoDialogBaseFragment mDialogFragment;
    protected View mDialogView;
    protected View mBlankArea;

    private Animator mZoomAnimationForDialog;

    private TextView mTxtInput;

    private TextView mTxtInput2;

    private String getBodyOfMail() {
        int shiftid;
        try {
            shiftid = sShiftId;
        } catch (Exception e) {
            WorkShift last = AppStorage.WorkShiftHandler.getLast();
            if (last == null) {
                return "no shift running";
            } else {
                shiftid = last.getId();
            }
        }

        // getItem reads VAT rates from e for positions beyond mOptions, so e needs its rates set
        // before any getItem call.
        ShiftCloseStatsEntity e = new ShiftCloseStatsEntity();
        e.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(shiftid));
        StringBuilder table = new StringBuilder();
        // The counter label and number are added to the heading only when EET is in use.
        table.append("<h1>" + getString(R.string.shift_report) + (PrefUtils.isEetUse() ? " " + App.getStr(R.string.counter_email) + " " + PrefUtils.getEetPokladna() : "") + "</h1>");


        if (PrefUtils.isModulFakturace()) {
            BigDecimal inCounterOtherTmp = BigDecimal.ZERO;
            BigDecimal inCounterMainTmp = BigDecimal.ZERO;

            BigDecimal acceptedOtherTmp = BigDecimal.ZERO;
            BigDecimal acceptedMainTmp = BigDecimal.ZERO;
            BigDecimal returnedTmp = BigDecimal.ZERO;
            BigDecimal inCounterOther = BigDecimal.ZERO;
            BigDecimal inCounterMain = BigDecimal.ZERO;


            BigDecimal paidManual = BigDecimal.ZERO;
            BigDecimal paidManualOther = BigDecimal.ZERO;
            List<OtherCurrencyHistory> temp = AppStorage.PaidDictionary.getAll();
            if (temp != null) {
                for (OtherCurrencyHistory history : temp) {
                    // Manual entries only add to their own totals and are skipped for the accepted
                    // and returned sums.
                    if (history.isManual()){
                        if (history.isOtherCurrency()){
                            paidManualOther = paidManualOther.add(history.getPaidOther());
                        } else {
                            paidManual = paidManual.add(history.getPaid());
                        }
                    } else {
                        if (history.isOtherCurrency()) {
                            try {
                                inCounterOtherTmp = inCounterOtherTmp.add(history.getPaidOther());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            try {
                                inCounterMainTmp = inCounterMainTmp.add(history.getPaid());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        if (history.isOtherCurrency()) {

                            // When nothing was recorded as accepted, the paid amount counts as
                            // accepted.
                            if (history.getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    acceptedOtherTmp = acceptedOtherTmp.add(history.getPaidOther());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                try {
                                    acceptedOtherTmp = acceptedOtherTmp.add(history.getAccepted());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            if (history.getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    acceptedMainTmp = acceptedMainTmp.add(history.getPaid());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                try {
                                    acceptedMainTmp = acceptedMainTmp.add(history.getAccepted());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        try {
                            // Each returned amount is rounded to the configured digits and mode
                            // before summing, so the total matches the rounded change given out.
                            returnedTmp = returnedTmp.add(history.getReturned().setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Cash actually in the counter in the main currency equals accepted minus change
                // returned plus manual entries. Example: 500 - 30 + 100 = 570. No change is
                // subtracted for the other currency. Both stay zero when there is no history.
                inCounterMain = acceptedMainTmp.subtract(returnedTmp).add(paidManual);
                inCounterOther = acceptedOtherTmp.add(paidManualOther);
            }

            table.append("<table>");
            table.append("<tbody>");
            table.append("<tr>");
            table.append("<td>");
            table.append(App.getStr(R.string.in_counter_in_primary));
            table.append("</td>");
            table.append("<td>");
            table.append(BillingUtils.convert3(inCounterMain, false));
            table.append("</td>");
            table.append("</tr>");

            table.append("<tr>");
            table.append("<td>");
            table.append(App.getStr(R.string.in_counter_in_secondary));
            table.append("</td>");
            table.append("<td>");
            table.append(BillingUtils.convert3(inCounterOther, true));
            table.append("</td>");
            table.append("</tr>");


            table.append("<tr>");
            table.append("<td>");
            table.append(App.getStr(R.string.return_ss));
            table.append("</td>");
            table.append("<td>");
            table.append(BillingUtils.convert(returnedTmp));
            table.append("</td>");
            table.append("</tr>");
            table.append("</tbody>");
            table.append("</table>");
        }


        table.append("<table style=\"margin: 0px;\" >");
        table.append("<tbody>");
        table.append("<tr style=\"width: 100%;\" >");
        table.append("<td align=\"center\">");
        table.append(getItem(1, e));
        table.append("</td>");

        table.append("<td align=\"center\">");
        table.append(getItem(2, e));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(getItem(3, e));
        table.append("</td>");

        table.append("<td align=\"center\">");
        table.append(getItem(4, e));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(getItem(5, e));
        table.append("</td>");

        table.append("<td align=\"center\">");
        table.append(getItem(6, e));
        table.append("</td>");
        if (PrefUtils.isModulFakturace()) {
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.invoice));
            table.append("</td>");
        }
        table.append("</tr>");

        // Values must follow the header order above: total, cash, card, ticket, storno, discount,
        // and invoice only with invoicing.
        table.append("<tr style=\"width: 100%;\" >");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftNew(shiftid)));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.CASH.toString())));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.CARD.toString())));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.TICKET.toString())));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, "Storno")));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftDiscount(shiftid)));
        // The discount cell is closed by the final </td>, or, with invoicing, before the invoice
        // cell opens, which the same final </td> then closes.
        if (PrefUtils.isModulFakturace()) {
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.FAKTURA.toString())));
        }
        table.append("</td>");
        table.append("</tr>");
        table.append("</tbody></table>");





        if (PrefUtils.getVatPayer()) {
            table.append("<h3 style=\"color: #5e9ca0;\"><br />" + App.getStr(R.string.rozpad_dph) + "</h3>");
            table.append("<table style=\"margin: 0px;\" >");
            table.append("<tbody>");
            table.append("<tr style=\"width: 100%;\" >");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.vat_line));
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.utrzeno));
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.vat));
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.vat_base));
            table.append("</td>");
            table.append("</tr>");


            // Recomputes the rates and replaces those set on e at the start, so later getItem
            // calls see this map.
            Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates = TransactionUtils.getVatRatesInWorkShiftStat(shiftid);
            e.setVatRates(vatRates);

            // values() and keySet() of the same map iterate in the same order, so index i pairs a
            // rate with its sums.
            List<TransactionUtils.WorkShiftVatRates> vlist = new ArrayList<>(vatRates.values());
            List<BigDecimal> blist = new ArrayList<>(vatRates.keySet());

            for (int i = 0; i < vlist.size(); i++) {

                table.append("<tr style=\"width: 100%;\" >");

                table.append("<td align=\"center\">");
                table.append(BillingUtils.convertPercent(blist.get(i)));
                table.append("</td>");
                table.append("<td align=\"center\">");
                table.append(BillingUtils.convert(vlist.get(i).getPriceSum()));
                table.append("</td>");
                table.append("<td align=\"center\">");
                table.append(BillingUtils.convert(vlist.get(i).getVatSum()));
                table.append("</td>");
                table.append("<td align=\"center\">");
                // Base is the gross sum minus VAT. Example: 121 with 21 VAT gives a base of 100.
                BigDecimal base = vlist.get(i).getPriceSum().subtract(vlist.get(i).getVatSum());
                table.append(BillingUtils.convert(base));
                table.append("</td>");
                table.append("</tr>");
            }

            table.append("</tbody></table>");
        }


        boolean isThereGroupTurnover = false;
        // A failure while reading the groups counts as having no groups, so the section is omitted
        // rather than breaking the mail.
        try {
            isThereGroupTurnover = !AppStorage.GroupTurnoverHandler.getAll().isEmpty();
        } catch (Exception e1) {

        }
        if (isThereGroupTurnover) {
            table.append("<h3 style=\"color: #5e9ca0;\"><br />" + App.getStr(R.string.turnover_group) + "</h3>");


            Map<Integer, List<TurnoverGroupsStats>> groupStat = TransactionUtils.makeGroupturnOverStatsByWorkshift(shiftid, null);


            List<Integer> map = new ArrayList<>(groupStat.keySet());
            String groupName;
            // Groups whose lookup throws or whose name is null are left out of the mail entirely.
            for (int i = 0; i < map.size(); i++) {
                try {
                    groupName = AppStorage.GroupTurnoverHandler.getById(map.get(i)).getName();
                } catch (Exception e1) {
                    continue;
                }
                if (groupName == null) {
                    continue;
                }
                table.append("<br>");
                table.append("<span style=\"color: #5e9ca0;\">" + groupName + "</span>");
                table.append("<br>");
                // Shows the first stat of the group beside the label from getItem(1, e), which
                // assumes every group has at least one stat.
                table.append("<span style=\"color: #5e9ca0;\">" + getItem(1, e) + "   " + BillingUtils.convert(groupStat.get(map.get(i)).get(0).getNumber()) + "</span>");
                table.append("<br>");


                if (PrefUtils.getVatPayer()) {
                    table.append("<table style=\"margin: 0px;\" >");
                    table.append("<tbody>");
                    table.append("<tr style=\"width: 100%;\" >");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.vat_line));
                    table.append("</td>");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.utrzeno));
                    table.append("</td>");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.vat));
                    table.append("</td>");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.vat_base));
                    table.append("</td>");
                    // The header row is left open on purpose. The first numeric-named entry closes
                    // it with </tr> and starts its own row.
                    for (int j = 0; j < groupStat.get(map.get(i)).size(); j++) {
                        TurnoverGroupsStats stat = groupStat.get(map.get(i)).get(j);
                        if (App.getStr(R.string.total_price).equals(stat.getName())) {
                            continue;
                        }

                        // Numeric names are VAT rates and start a new row
                        String temp = stat.getName();
                        try {
                            Integer.parseInt(temp);

                            temp = "" + temp + "%  ";
                        } catch (NumberFormatException e1) {

                        }


                        // temp differs from the name only when the "%  " suffix was added, that
                        // is, only for VAT-rate entries.
                        if (!temp.equals(stat.getName())) {
                            table.append("</tr>");
                            table.append("<tr style=\"width: 100%;\" >");
                            table.append("<td align=\"center\">");
                            table.append(temp);
                            table.append("</td>");
                            table.append("<td align=\"center\">");
                            // Turnover for the rate is the sum of the two entries that follow it,
                            // taken as VAT plus base.
                            table.append(BillingUtils.convert(groupStat.get(map.get(i)).get(j + 1).getNumber().add(groupStat.get(map.get(i)).get(j + 2).getNumber())));
                            table.append("</td>");
                        } else {
                            table.append("<td align=\"center\">");
                            table.append(BillingUtils.convert(stat.getNumber()));
                            table.append("</td>");
                        }
                    }
                    table.append("</tr>");
                    table.append("</tbody></table>");
                }
            }
        }


        return table.toString();
    }

    /**
     * Positions below mOptions.length return the option label. Higher positions index into the
     * VAT-rate entries of the given stats and return a Map.Entry, or null past the end. Example:
     * with 7 options, position 8 returns the second VAT entry. A null result is appended by
     * StringBuilder as the text "null".
     */
    public Object getItem(int position, ShiftCloseStatsEntity shiftCloseStatsEntity) {
        if (mOptions.length <= position) {
            position = position - mOptions.length;
            int i = 0;
            for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> tmp : shiftCloseStatsEntity.getVatRates().entrySet()) {
                if (i == position) {
                    return tmp;
                }
                i++;
            }
            return null;
        } else {
            return mOptions[position];
        }
    }

    /**
     * Returns the email of the first CMS user, or null when no user has that role.
     */
    private String getOwnerEmail() {
        List<User> temp = AppCache.UserHandler.getAll();
        for (User user : temp) {
            if (user.getRole() == User.UserRole.CMS) {
                return user.getEmail();
            }
        }
        return null;
    }

    /**
     * Clears only the first input. setTextToInput writes to both.
     */
    private void setDefaultValues() {
        mTxtInput.setText("");
    }

    public void setTextToInput(String code) {
        mTxtInput.setText(code);
        mTxtInput2.setText(code);
    }

    public String getTextToInput() {
        return mTxtInput.getText().toString();
    }

    /**
     * Cancels any running zoom before starting a new one so two sets never animate the same views.
     * Android calls onAnimationCancel and then onAnimationEnd on the old set, which clears the
     * field and forces the old dialog opaque. This happens before the new set is stored, so the
     * new reference is not wiped.
     */
    private void zoomAnimation(View startButton, boolean cancelable) {
        Animator previousAnimation = mZoomAnimationForDialog;
        if (previousAnimation != null) {
            previousAnimation.cancel();
        }

        mBlankArea.setAlpha(0f);
        mBlankArea.setVisibility(View.VISIBLE);

        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.setAlpha(0f);
        // Pivot at the top-left corner so scaling stays anchored to the animated X/Y, which move
        // from startRect's corner to endRect's corner.
        mDialogView.setPivotX(0f);
        mDialogView.setPivotY(0f);

        final int DIALOG_SHADOW_SIZE_PX = 3;

        // Set the size of dialog view
        Point sizePt = Coordinator.convertCoordsToPx(mDialogFragment.getSizeOfDialog());

        // Adds 3 px of shadow on every side, so each dimension grows by 6 px; left and top are
        // shifted back by the same 3 px.
        Point dialogViewSize = new Point(sizePt.x + DIALOG_SHADOW_SIZE_PX * 2, sizePt.y + DIALOG_SHADOW_SIZE_PX * 2);
        mDialogView.setLayoutParams(new RelativeLayout.LayoutParams(dialogViewSize.x, dialogViewSize.y));
        // Set the position of dialog view
        Coordinator coordinator = Coordinator.i();
        Point centerOfScreen = coordinator.getCenter();
        Point pos = Coordinator.convertCoordsToPx(centerOfScreen);

        int left = pos.x - sizePt.x / 2 - DIALOG_SHADOW_SIZE_PX;
        // Places the dialog centre at two thirds of the screen-centre height. Example: pos.y 600
        // and height 500 give 400 - 250 - 3 = 147. If that goes negative, the dialog is centred on
        // the real centre instead.
        int top = (int) ((double) pos.y / 1.5) - sizePt.y / 2 - DIALOG_SHADOW_SIZE_PX;
        if (top < 0) {
            top = pos.y - sizePt.y / 2 - DIALOG_SHADOW_SIZE_PX;
        }
        mDialogView.setX(left);
        mDialogView.setY(top);

        Rect startRect = new Rect(0, 0, startButton.getWidth(), startButton.getHeight());
        Rect endRect = new Rect(0, 0, dialogViewSize.x, dialogViewSize.y);
        startRect.offset((int) startButton.getX(), (int) startButton.getY());
        endRect.offset((int) mDialogView.getX(), (int) mDialogView.getY());

        // Widens the start rectangle to the dialog's aspect ratio so a single uniform scale maps
        // it onto the dialog. Example: a 100x50 button and a 400x400 dialog give startScale
        // 100/400 = 0.25, and the start height grows from 50 to 100 (25 px each side).
        float startWHRatio = (float) startRect.width() / startRect.height();
        float endWHRatio = (float) endRect.width() / endRect.height();

        float startScale;
        if (endWHRatio > startWHRatio) {
            startScale = (float) startRect.height() / endRect.height();
            float startWidth = startScale * endRect.width();
            float deltaWidth = (startWidth - startRect.width()) / 2;
            startRect.left -= deltaWidth;
            startRect.right += deltaWidth;
        } else {
            startScale = (float) startRect.width() / endRect.width();
            float startHeight = startScale * endRect.height();
            float deltaHeight = (startHeight - startRect.height()) / 2;
            startRect.top -= deltaHeight;
            startRect.bottom += deltaHeight;
        }

        final AnimatorSet set = new AnimatorSet();
        final int ANIMATION_TIME_MS = 150;

        set.play(ObjectAnimator.ofFloat(mDialogView, View.X, startRect.left, endRect.left)).with(ObjectAnimator.ofFloat(mDialogView, View.Y, startRect.top, endRect.top)).with(ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0, 0.5f)).with(ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 0f, 1f)).with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_X, startScale, 1f)).with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_Y, startScale, 1f));
        set.setDuration(ANIMATION_TIME_MS);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mZoomAnimationForDialog = null;
                mDialogView.setVisibility(View.VISIBLE);
                mDialogView.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mZoomAnimationForDialog = null;
            }
        });

        set.start();
        // Stored only after start(), so the cancel callbacks of the previous set, which run
        // earlier in this method, cannot null out this reference.
        mZoomAnimationForDialog = set;

        // A non-cancelable dialog ignores taps on the dimmed area and only shows a hint, so it
        // must be closed from inside.
        if (cancelable) {
            mBlankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
        } else {
            mBlankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(PexesoActivity.this, R.string.must_confirm, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
