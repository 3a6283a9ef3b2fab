/*
 * Shows one payment request for a bill and lets the host activity accept or reject it. The static
 * newInstance methods store the request, its general data, the table's bill and an editable flag
 * in static fields that onCreate and onCreateDialog read later. So newInstance must run before the
 * fragment is shown, and every instance sees the values of the latest call. onCreateDialog fills
 * in the amounts, loads the bill and its items from AppStorage, starts an image download whose
 * result comes back through onAccept(Bitmap), and builds a MaterialDialog kept in matdit. Accept
 * and reject clicks go to the JACPay listener, which also receives matdit so it can close the
 * dialog.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayJACEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.interfaces.DownloadImageInterface;
import cz.fenviren.ecoparkingcz.core.thread.DownloadImagesTask;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACPayAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickPay to show a detail popup for a tapped bill item, and
 * DownloadImageInterface to receive the downloaded bill image.
 */
public class JACPayDialog extends DialogFragment implements JACPayAdapter.OnItemClickPay, DownloadImageInterface {

    public static String TAG = LicenceDialog.class.getSimpleName();
    private View dialogView;
    /**
     * Static, so it outlives any one fragment instance; each newInstance call overwrites it, and
     * it supplies the table name shown in mTable.
     */
    private static Bill mBill = null;
    private static boolean mEditable = true;
    private List<Bill> mBillList = new ArrayList<>();
    private AppCompatTextView mName;
    private AppCompatTextView mTable;
    /**
     * Assigned at the end of onCreateDialog and read by the click listeners; a dialog of this
     * class built later replaces it.
     */
    public static MaterialDialog matdit;
    private static JACPay mListener;
    private static PayJACEntity mAuto;
    private static GeneralJACEntity mData;
    AppCompatTextView bought;
    AppCompatImageView image;
    int paymentMethod;

    /**
     * Implemented by the host activity; both calls pass the dialog itself so the implementer can
     * close it.
     */
    public interface JACPay {
        void onReject(PayJACEntity item, GeneralJACEntity data, MaterialDialog dialog);
        void onAccept(PayJACEntity item, GeneralJACEntity data, MaterialDialog dialog);
    }

    /**
     * Leaves the dialog editable: reject and accept reach the listener, and only unpaid items are
     * listed.
     */
    public static JACPayDialog newInstance(GeneralJACEntity data, PayJACEntity item, Bill bill) {
        JACPayDialog frag = new JACPayDialog();
        mBill = bill;
        mAuto = item;
        mData = data;
        mListener = PexesoActivity.getRunningInstance();
        mEditable = true;
        return frag;
    }

    /**
     * With editable false the dialog becomes read-only: every item of the bill is listed, reject
     * is hidden and accept only closes the dialog.
     */
    public static JACPayDialog newInstance(GeneralJACEntity data, PayJACEntity item, Bill bill, boolean editable) {
        JACPayDialog frag = new JACPayDialog();
        mBill = bill;
        mAuto = item;
        mEditable = editable;
        mData = data;
        mListener = PexesoActivity.getRunningInstance();
        return frag;
    }

    @Override
    public void onPayClick(BillItem item){
        // Example: amount 2, screen name Beer and note cold give the title "2 X" and the content
        // "Beer (cold )"; an empty note leaves just the name. The note is compared with equals, so
        // it must not be null.
        new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                .positiveText(R.string.ok)
                .title(item.getAmount() + " X")
                .content("" + item.getPriceListItem().getNameOnScreen() + (!item.getNote().equals("") ? " ("+item.getNote()+" )" :  ""))
                .show();
    }

    @Override
    public void onAccept(Bitmap bitmap) {
        // Called by DownloadImagesTask with the fetched image; image was assigned in
        // onCreateDialog before the task was started.
        image.setImageBitmap(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Keeps this fragment object across configuration changes instead of recreating it.
        setRetainInstance(true);
        // Restored by the system after the process was killed, without newInstance: the static
        // state is gone, so the dialog is closed instead of built.
        if (mAuto == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has built the dialog, so this value replaces the builder's
        // canceledOnTouchOutside(false).
        if (getDialog() != null)
        {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // For a retained fragment, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance())
        {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        // The host activity is looked up again on the next reject or accept.
        mListener = null;
        super.onDetach();
    }

    /**
     * Picks a light or dark system dialog theme by API level; below Honeycomb the flag is ignored
     * and Theme_Dialog is returned.
     */
    private int getTheme(boolean light)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        }
        else
        {
            return android.R.style.Theme_Dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int theme = getTheme(true);
        final ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), theme);
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_jac_pay, null);

        mName = (AppCompatTextView) dialogView.findViewById(R.id.name);
        bought = (AppCompatTextView) dialogView.findViewById(R.id.bought);
        AppCompatButton reject = (AppCompatButton) dialogView.findViewById(R.id.reject);
        AppCompatButton accept = (AppCompatButton) dialogView.findViewById(R.id.accept);
        mTable = (AppCompatTextView) dialogView.findViewById(R.id.from_table);
        AppCompatTextView discount = (AppCompatTextView) dialogView.findViewById(R.id.discount);
        AppCompatTextView tips = (AppCompatTextView) dialogView.findViewById(R.id.tips);
        AppCompatTextView all = (AppCompatTextView) dialogView.findViewById(R.id.all);
        image = (AppCompatImageView) dialogView.findViewById(R.id.image);

        discount.setText(BillingUtils.convert3(mAuto.getSale(), false));
        tips.setText(BillingUtils.convert3(mAuto.getTips(), false));

        // Amount of the items before adjustments: final payment minus tips plus discount, e.g. 110
        // - 10 + 5 = 105.
        bought.setText(BillingUtils.convert3(mAuto.getFinalPayment().subtract(mAuto.getTips()).add(mAuto.getSale()), false));
        all.setText(BillingUtils.convert3(mAuto.getFinalPayment(), false));

        final AppCompatTextView forTable = (AppCompatTextView) dialogView.findViewById(R.id.to_table);

        RecyclerView transDialog = (RecyclerView) dialogView.findViewById(R.id.list_available_tables);

        // The bill is looked up by the request's GUID; mName shows this bill's name, while mTable
        // below shows the name of mBill.
        Bill bill = AppStorage.BillHandler.getBillByGUID(mAuto.getGUID());
        if (bill != null && bill.getUrl() != null) {
            String url = bill.getUrl();
            // The relative url is prefixed with one of two hosts chosen by PrefUtils.isJacOfi(),
            // and the full address is also stored as the view's tag.
            String img = (PrefUtils.isJacOfi() ? "https://www.service.example" : "https://dev.service.example") + url;
            image.setTag(img);
            new DownloadImagesTask(this).execute(img);
        } else {
            // With no stored bill or no url, the image area is hidden and no download starts.
            image.setVisibility(View.GONE);
        }

        List<BillItem> list = new ArrayList<>();
        if (bill != null) {
            mName.setText(bill.getName());
            // Read-only mode lists every item of the bill, and editable mode lists only unpaid
            // items; if no bill is found, the list stays empty.
            if (!mEditable) {
                list = AppStorage.BillItemHandler.allItemsByBill(bill.getBillID());
            } else {
                list = AppStorage.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
            }
        }

        // payment method codes: 24 cash, 23 card, 79 paid online
        switch (mAuto.getPaymentType()) {
            case "cash" :
                forTable.setText(App.getStr(R.string.cash_payment));
                paymentMethod = 24;
                break;
            case "card" :
                forTable.setText(App.getStr(R.string.card));
                paymentMethod = 23;
                break;
            // Any type other than cash or card is treated as paid online and hides reject, so the
            // request can only be accepted.
            default :
                reject.setVisibility(View.GONE);
                forTable.setText(App.getStr(R.string.paid_with_online));
                paymentMethod = 79;
                break;
        }

        if (mBill != null) {
            mTable.setText(mBill.getName());
        }

        transDialog.setLayoutManager(new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.VERTICAL, false));

        JACPayAdapter adapter = new JACPayAdapter(list, this);
        transDialog.setAdapter(adapter);

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDetach clears mListener, so the running activity is fetched again before use.
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                mListener.onReject(mAuto, mData, matdit);
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                mListener.onAccept(mAuto, mData, matdit);
            }
        });

        // Runs after the listeners above are set, so in read-only mode the accept listener is
        // replaced.
        if (!mEditable) {
            reject.setVisibility(View.GONE);
            accept.setText(R.string.ok);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each close step has its own try, so a failure in one does not skip the
                    // others.
                    try {
                        matdit.setCancelable(true);
                    } catch (Exception ex) { ex.printStackTrace(); }
                    try {
                        matdit.dismiss();
                    } catch (Exception ex) { ex.printStackTrace(); }
                    try {
                        matdit.cancel();
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            });
        }

        // The dialog is not cancelable and does not auto-dismiss, so only the listener or the
        // read-only accept button closes it.
        builder.customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .cancelable(false)
        ;

        matdit = builder.build();

        return matdit;
    }
}
