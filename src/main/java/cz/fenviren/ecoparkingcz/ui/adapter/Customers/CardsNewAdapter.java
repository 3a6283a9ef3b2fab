package cz.fenviren.ecoparkingcz.ui.adapter.Customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CardsDialog;

import java.util.List;

/**
 * RecyclerView adapter of the customer cards dialog: one row per customer card with its number
 * and a delete button. A tap edits the card, a long press opens the card editing dialog of the
 * customer detail, the delete button removes the card from storage.
 *
 * Adapter of the cards of one customer.
 */
public class CardsNewAdapter extends RecyclerView.Adapter<CardsNewAdapter.ViewHolder> {

    /**
     * Callbacks of the card rows.
     */
    public interface CardsAdapterCallbackInterface {
        void onDeleteCardAdapterButton(Context context, Zakaznik_karta model, int index);

        void onItemCardAdapterButton(Context context, Zakaznik_karta model, int index);

        void onNeutralCardAdapterButton(int position);
    }

    private Context mContext;
    private List<Zakaznik_karta> items;
    private CardsAdapterCallbackInterface mListener;

    /**
     * The list is kept by reference; deleted cards are removed from it.
     */
    public CardsNewAdapter(Context context, List<Zakaznik_karta> items) {
        mContext = context;
        this.items = items;
        // The cards dialog keeps its customer and listener in static fields, so a new instance
        // handles the callbacks like the dialog on screen.
        mListener = new CardsDialog();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Zakaznik_karta card = items.get(position);
        holder.number.setText(card.getCislo_karty());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCardAdapterButton(mContext, card, holder.getAdapterPosition());
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onNeutralCardAdapterButton(holder.getAdapterPosition());
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                AppStorage.deleteZakaznikKarta(card);
                items.remove(index);
                notifyItemRemoved(index);
                mListener.onDeleteCardAdapterButton(mContext, card, index);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_customer_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * View holder which holds item on single row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView number;
        public ImageButton delete;

        public ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.customer_card_layout);
            number = view.findViewById(R.id.customer_card_number);
            delete = view.findViewById(R.id.customer_card_delete);
        }
    }
}
