package cz.fenviren.ecoparkingcz.ui.adapter.JAC;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the JAC messages settings: one row per stored message with its text and
 * an "active" check box and a delete button. A tap on the row edits the message, the check box
 * switches it on or off, the delete button asks for its deletion.
 *
 * Adapter of editable JAC messages.
 */
public class JACMessageEditAdapter extends RecyclerView.Adapter<JACMessageEditAdapter.ViewHolder> {

    /**
     * Actions on one message.
     */
    public interface OnActionJacMessage {
        void onActive(MessageEntity messageEntity);

        void onEdit(MessageEntity messageEntity);

        void onCancel(MessageEntity messageEntity);
    }

    private List<MessageEntity> items;
    private OnActionJacMessage mListener;

    public JACMessageEditAdapter(List<MessageEntity> items, OnActionJacMessage listener) {
        mListener = listener;
        setItems(items);
    }

    private void setItems(List<MessageEntity> items) {
        this.items = items != null ? items : new ArrayList<MessageEntity>();
    }

    /**
     * Shows a new list of messages.
     */
    public void update(List<MessageEntity> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MessageEntity item = items.get(position);
        holder.text.setText(item.getMessage());
        holder.active.setChecked(item.isActive());
        holder.active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onActive(item);
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEdit(item);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel(item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_jac_message_edit, parent, false);
        return new ViewHolder(view);
    }

    /**
     * View holder which holds item on single row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView text;
        public CheckBox active;
        public ImageButton delete;

        public ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.jac_message_layout);
            text = view.findViewById(R.id.jac_message_text);
            active = view.findViewById(R.id.jac_message_active);
            delete = view.findViewById(R.id.jac_message_delete);
        }
    }
}
