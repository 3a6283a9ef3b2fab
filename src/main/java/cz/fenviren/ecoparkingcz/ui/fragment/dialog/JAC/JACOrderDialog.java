/*
 * Shows one order in a MaterialDialog: the source table, the target table and its GUID name, an
 * image downloaded in the background, and the order's items in a list. A newInstance overload
 * stores the order, bill and general data in static fields, which onCreateDialog later reads to
 * build the view, so newInstance must run before the dialog is created, and a later call replaces
 * the data for any instance still alive. The accept and reject buttons forward the order and the
 * built dialog to the JACOrder listener; a long press on either also opens a message chooser for
 * the bill. When the dialog is not editable, only an OK button remains, and it just closes the
 * dialog.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderItemJacEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderJACEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.interfaces.DownloadImageInterface;
import cz.fenviren.ecoparkingcz.core.thread.DownloadImagesTask;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACOrderAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog showing a JAC order.
 */
public class JACOrderDialog extends DialogFragment
        implements JACOrderAdapter.OnItemClickOrder, DownloadImageInterface {
    public static String TAG = LicenceDialog.class.getSimpleName();
    /**
     * Static, so every instance shares it; onDetach clears it and each button handler fetches the
     * running PexesoActivity again when it finds null.
     */
    private static JACOrder mListener;
    /**
     * Together with mAuto, mData and mEditable, this is set by newInstance and read later in
     * onCreateDialog and the click handlers, so the last newInstance call decides what every open
     * instance uses.
     */
    private static Bill mBill = null;
    private static OrderJACEntity mAuto = null;
    private static GeneralJACEntity mData = null;
    private static boolean mEditable = true;
    /**
     * The dialog built in onCreateDialog, kept static so the button handlers can pass it to the
     * listener and the message adapter; each onCreateDialog call replaces it.
     */
    public static MaterialDialog matdit = null;
    /**
     * Target of the background image download; onAccept(Bitmap) writes the result here.
     */
    AppCompatImageView image;
    private AppCompatTextView mName;
    private AppCompatTextView mTable;
    /**
     * Themed wrapper created in onCreateDialog; onOrderClick builds its item dialog on it, so item
     * taps depend on onCreateDialog having run first.
     */
    private ContextThemeWrapper context;
    private View dialogView;
    private List<Bill> mBillList = new ArrayList<Bill>();

    /**
     * New instance of the order dialog.
     *
     * @param data the general JAC data
     * @param auto the order
     * @param bill the bill
     * @return the order dialog
     */
    public static JACOrderDialog newInstance(GeneralJACEntity data, OrderJACEntity auto, Bill bill) {
        JACOrderDialog fragment = new JACOrderDialog();
        mBill = bill;
        mAuto = auto;
        mData = data;
        // This overload resets editability to true, because the static flag may still hold false
        // from an earlier non-editable instance.
        mEditable = true;
        mListener = PexesoActivity.getRunningInstance();
        return fragment;
    }

    /**
     * New instance of the order dialog.
     *
     * @param data     the general JAC data
     * @param auto     the order
     * @param bill     the bill
     * @param editable the editable
     * @return the order dialog
     */
    public static JACOrderDialog newInstance(GeneralJACEntity data, OrderJACEntity auto, Bill bill,
                                             boolean editable) {
        JACOrderDialog fragment = new JACOrderDialog();
        mBill = bill;
        mAuto = auto;
        mData = data;
        // Passing false hides reject and turns accept into a plain OK button in onCreateDialog.
        mEditable = editable;
        mListener = PexesoActivity.getRunningInstance();
        return fragment;
    }

    @Override
    public void onOrderClick(OrderItemJacEntity entity) {
        // Shows one item's details: for quantity 2, name "Soup" and note "hot", the title is "2 X"
        // and the text is "Soup (hot )"; with a null note the parenthesised part is left out.
        new MaterialDialog.Builder(context).positiveText(R.string.ok).title(entity.getQuantity() + " X")
                .content(entity.getName() + (entity.getNote() != null ? " (" + entity.getNote()
                                                                       + " )" : "")).show();
    }

    @Override
    public void onAccept(Bitmap bitmap) {
        // Called with the bitmap that DownloadImagesTask fetched for the URL started in
        // onCreateDialog; this is separate from the JACOrder listener's onAccept.
        image.setImageBitmap(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        // The retained fragment keeps its fields across a configuration change, and onDestroyView
        // relies on this flag.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();

        if (dialog != null) {
            // Runs after onCreateDialog has built the dialog, so this touch-outside setting is
            // applied to the already built dialog.
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // For a retained instance, clearing the dismiss message keeps the dialog from being
            // dismissed when its view is torn down on a configuration change.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The host activity is looked up again on the next reject or accept.
        mListener = null;
        super.onDetach();
    }

    @SuppressWarnings("deprecation")
    private int getTheme(boolean light) {
        // Picks the platform dialog theme by API level: DeviceDefault from Ice Cream Sandwich,
        // Holo from Honeycomb, otherwise Theme_Dialog, where the light flag has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = new ContextThemeWrapper(getActivity(), getTheme(true));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        // Inflated without a parent because the view is handed to the builder as a custom view
        // below.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_jac_order, null);
        mName = (AppCompatTextView) dialogView.findViewById(R.id.name);
        AppCompatButton reject = (AppCompatButton) dialogView.findViewById(R.id.reject);
        AppCompatButton accept = (AppCompatButton) dialogView.findViewById(R.id.accept);
        mTable = (AppCompatTextView) dialogView.findViewById(R.id.from_table);
        image = (AppCompatImageView) dialogView.findViewById(R.id.image);
        AppCompatTextView guid = (AppCompatTextView) dialogView.findViewById(R.id.to_guid);
        AppCompatTextView table = (AppCompatTextView) dialogView.findViewById(R.id.to_table);
        RelativeLayout tableLayout = (RelativeLayout) dialogView.findViewById(R.id.to_table_layout);
        RecyclerView tables = (RecyclerView) dialogView.findViewById(R.id.list_available_tables);

        // The name label comes from the bill found by the order's GUID; when none is found, the
        // label keeps its layout text.
        Bill byGuid = AppStorage.BillHandler.getBillByGUID(mAuto.getGUID());
        if (byGuid != null) {
            mName.setText(byGuid.getName());
        }

        // Image source order: the order's own URL first; otherwise the bill's URL, but only when
        // the order has a target table; otherwise the image view is hidden. The host prefix
        // depends on PrefUtils.isJacOfi() and the relative path is appended to it.
        if(mAuto.getToURL() != null) {
            String toURL = mAuto.getToURL();
            String url = "https://www.service.example";
            if (!PrefUtils.isJacOfi()) {
                url = "https://dev.service.example";
            }
            url += toURL;

            image.setTag(url);
            // The task receives this fragment as its DownloadImageInterface, so the finished
            // bitmap comes back through onAccept(Bitmap).
            DownloadImagesTask img = new DownloadImagesTask(this);
            img.execute(url);
        }
        else if(byGuid != null && byGuid.getUrl() != null && mAuto.getToTable() != -1) {
            String toURL = byGuid.getUrl();
            String url = "https://www.service.example";
            if (!PrefUtils.isJacOfi()) {
                url = "https://dev.service.example";
            }
            url += toURL;

            image.setTag(url);
            DownloadImagesTask img = new DownloadImagesTask(this);
            img.execute(url);
        }
        else {
            image.setVisibility(View.GONE);
        }

        if (mAuto.getToTable() == -1) { // -1 means no target table
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            // The target table name is looked up by its JAC id and the GUID name by the order's
            // target GUID, each on its own; a label is filled only when its bill exists.
            Bill bill = AppStorage.BillHandler.getByJacId(mAuto.getToTable());
            if (bill != null) {
                table.setText(bill.getName());
            }
            Bill bill2 = AppStorage.BillHandler.getBillByGUID(mAuto.getToGUID());
            if (bill2 != null) {
                guid.setText(bill2.getName());
            }
        }

        // For a normal order the source label shows the passed bill's name; for a delivery the
        // reject button is hidden and the label shows the delivery text instead.
        if (!mAuto.isDeliver()) {
            if (mBill != null) {
                mTable.setText(mBill.getName());
            }
        } else {
            reject.setVisibility(View.GONE);
            mTable.setText(App.getStr(R.string.order_deliver));
        }

        tables.setLayoutManager(new LinearLayoutManager(
                PexesoActivity.getRunningInstance(),
                LinearLayoutManager.VERTICAL,
                false
        ));
        // The adapter gets this fragment as its click listener, so tapping an item leads to
        // onOrderClick.
        JACOrderAdapter adapter = new JACOrderAdapter(mAuto.getData(), this);
        tables.setAdapter(adapter);

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may have been cleared by onDetach, so it is fetched again before
                // use.
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                // The built dialog is passed along so the listener can close it; autoDismiss is
                // off, so the button does not close it by itself.
                mListener.onReject(mAuto, mData, matdit);
            }
        });

        reject.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                mListener.onReject(mAuto, mData, matdit);
                // A long press first sends the same reject as a click, then opens a chooser of the
                // active user's messages for mBill, stored in the activity's materialDialog field.
                JACMessageAdapter adapter = new JACMessageAdapter(AppStorage.JACMessageHandler.getMessageActiveUser(true), mBill, matdit);
                PexesoActivity.getRunningInstance().materialDialog = new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                        .title(R.string.choose_message)
                        .adapter(adapter, new LinearLayoutManager(PexesoActivity.getRunningInstance()))
                        .positiveText(R.string.new_message)
                        .backgroundColorRes(R.color.mdtp_light_gray)
                        .widgetColorRes(R.color.mdtp_light_gray)
                        .titleColorRes(R.color.white)
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancelling the chooser hides the activity's right-panel
                                // placeholder text.
                                PexesoActivity.mDummyTextRightPanel.setVisibility(View.GONE);
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                        .title(R.string.new_message)
                                        .backgroundColorRes(R.color.mdtp_light_gray)
                                        .widgetColorRes(R.color.mdtp_light_gray)
                                        .titleColorRes(R.color.white)
                                        .input(App.getStr(R.string.new_message), "", false, new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                // The typed text is trimmed before it is sent for
                                                // mBill together with the order dialog.
                                                PexesoActivity.getRunningInstance().onUserMessageClick(input.toString().trim(), mBill, matdit);
                                            }
                                        })
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                PexesoActivity.mDummyTextRightPanel.setVisibility(View.GONE);
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();

                // Returning true consumes the long press, so the click listener does not run
                // when the finger is released.
                return true;
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                mListener.onAccept(mAuto.isDeliver(), mAuto, mData, matdit);
            }
        });
        accept.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                // Mirrors the reject long press, but sends an accept carrying the order's delivery
                // flag before opening the same message chooser.
                mListener.onAccept(mAuto.isDeliver(), mAuto, mData, matdit);
                JACMessageAdapter adapter = new JACMessageAdapter(AppStorage.JACMessageHandler.getMessageActiveUser(true), mBill, matdit);
                PexesoActivity.getRunningInstance().materialDialog = new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                        .title(R.string.choose_message)
                        .adapter(adapter, new LinearLayoutManager(PexesoActivity.getRunningInstance()))
                        .positiveText(R.string.new_message)
                        .backgroundColorRes(R.color.mdtp_light_gray)
                        .widgetColorRes(R.color.mdtp_light_gray)
                        .titleColorRes(R.color.white)
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                PexesoActivity.mDummyTextRightPanel.setVisibility(View.GONE);
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                        .title(R.string.new_message)
                                        .backgroundColorRes(R.color.mdtp_light_gray)
                                        .widgetColorRes(R.color.mdtp_light_gray)
                                        .titleColorRes(R.color.white)
                                        .input(App.getStr(R.string.new_message), "", false, new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                PexesoActivity.getRunningInstance().onUserMessageClick(input.toString().trim(), mBill, matdit);
                                            }
                                        })
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                PexesoActivity.mDummyTextRightPanel.setVisibility(View.GONE);
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();

                return true;
            }
        });

        /**
         * When not editable, the OK button does not send a result,
         * it just closes the dialog.
         */
        if (!mEditable) {
            // This block must follow the listener setup above, since it replaces the accept click
            // handler and removes the long-press one.
            reject.setVisibility(View.GONE);
            accept.setText(R.string.ok);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each close step has its own try block, so an exception in one, such as a
                    // null matdit, is printed and the next step still runs.
                    try {
                        matdit.setCancelable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        matdit.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        matdit.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Removing the long-press handler means a non-editable order never sends an accept or
            // opens the message chooser.
            accept.setOnLongClickListener(null);
        }

        // The custom view is not wrapped in a scroll view, and autoDismiss(false) stops
        // MaterialDialog from closing the dialog on an action, so closing is left to the code that
        // receives matdit.
        builder
                .customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .cancelable(false);
        // Stored before returning, so the button handlers, which run only after the dialog is
        // shown, find the built dialog.
        matdit = builder.build();
        return matdit;
    }

    /**
     * Implemented by the host activity found through PexesoActivity.getRunningInstance(); both
     * calls carry the order, the general data and the dialog to close.
     */
    public interface JACOrder {
        /**
         * The deliver flag is taken from the order itself by the accept handlers.
         */
        void onAccept(boolean deliver, OrderJACEntity auto, GeneralJACEntity data, MaterialDialog mDialog);
        void onReject(OrderJACEntity auto, GeneralJACEntity data, MaterialDialog mDialog);
    }
}
