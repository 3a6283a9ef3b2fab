/*
 * Shows an editor for a message entity: a text field and two check boxes for its user and table
 * flags, with accept and reject buttons in a custom view. newInstance stores the entity, a
 * new-item flag and the listener in static fields. onCreateDialog prefills the controls for an
 * existing entity, and accept writes the controls back into that same entity before handing it and
 * the dialog to the listener. onOrderClick shows a small dialog for one order item, using the
 * themed context that onCreateDialog creates.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderItemJacEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACOrderAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;

public class JACMessageEditDialog extends DialogFragment implements JACOrderAdapter.OnItemClickOrder {
    
    
    /**
     * Static fields filled by newInstance and shared by all instances; nothing is kept in fragment
     * arguments.
     */
    private static JACEditMessageLisener mListener;
    public static String TAG = LicenceDialog.class.getSimpleName();
    private AppCompatEditText editText;
    private CheckBox user;
    private CheckBox table;
    public static MessageEntity mMessage;
    private static boolean mNewItem = true;
    public static MaterialDialog matdit;
    private View dialogView;
    /**
     * Set in onCreateDialog and reused by onOrderClick, so that popup needs the dialog built
     * first; until then it is null.
     */
    private ContextThemeWrapper context;
    
    public interface JACEditMessageLisener {
        public void onAccept(MessageEntity message, MaterialDialog matisimo);
        public void onReject(MaterialDialog matisimo);
    }
    
    public static JACMessageEditDialog newInstance(MessageEntity entity, boolean newItem, JACEditMessageLisener listener) {
        JACMessageEditDialog fragment = new JACMessageEditDialog();
        mNewItem = newItem;
        mMessage = entity;
        mListener = listener;
        
        return fragment;
    }
    
    @Override
    public void onOrderClick(OrderItemJacEntity entity) {
    
        // Example: quantity 2, name Tea and note no sugar give the title "2 X" and the content
        // "Tea (no sugar )"; with a null note the content is just the name.
        new MaterialDialog.Builder(context)
                .positiveText(R.string.ok)
                .title(entity.getQuantity() + " X")
                .content(entity.getName()+(entity.getNote()!=null?(" (" + entity.getNote() + " )"):""))
                .show();
        
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setCancelable(true);
        // Keeps this fragment across configuration changes, which onDestroyView checks.
        setRetainInstance(true);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
    
    private int getTheme(boolean light) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? (
                light ? android.R.style.Theme_DeviceDefault_Light_Dialog
                        : android.R.style.Theme_DeviceDefault_Dialog
        ) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? (
                light ? android.R.style.Theme_Holo_Light_Dialog
                        : android.R.style.Theme_Holo_Dialog
        ) : android.R.style.Theme_Dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        context = new ContextThemeWrapper(getActivity(), getTheme(true));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_jac_message_edit, null);
        AppCompatButton reject = (AppCompatButton) dialogView.findViewById(R.id.reject);
        AppCompatButton accept = (AppCompatButton) dialogView.findViewById(R.id.accept);
        editText = (AppCompatEditText) dialogView.findViewById(R.id.from_table);
        user = (CheckBox) dialogView.findViewById(R.id.user);
        table = (CheckBox) dialogView.findViewById(R.id.table);
        // New items start with both boxes checked; an existing message overrides them with its own
        // flags.
        user.setChecked(true);
        table.setChecked(true);
    
        if(!mNewItem){
            editText.setText(mMessage.getMessage());
            user.setChecked(mMessage.isUser());
            table.setChecked(mMessage.isTable());
        }

        
        
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject passes only the dialog and leaves the entity as it was.
                mListener.onReject(matdit);
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mMessage must be non-null even for a new item, because accept fills that object
                // in place and marks it active; the text is trimmed before it is stored.
                mMessage.setActive(true);
                mMessage.setMessage(editText.getText().toString().trim());
                mMessage.setUser(user.isChecked());
                mMessage.setTable(table.isChecked());
                mListener.onAccept(mMessage , matdit);
            }
        });
        
        
        // Cancel and auto-dismiss are off, so the custom buttons do not close the dialog by
        // themselves; onActivityCreated later turns cancelling on outside touch back on.
        builder
                .customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .cancelable(false);
        matdit = builder.build();
        return matdit;
    }
    
    
}
