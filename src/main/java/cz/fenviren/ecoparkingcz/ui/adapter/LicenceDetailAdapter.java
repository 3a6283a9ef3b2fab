package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Modul;

import java.util.List;

/**
 * RecyclerView adapter of the licence details dialogs: one row per module with its icon, name and
 * whether it is active. A tap opens the module's web page.
 *
 * Adapter of licence modules.
 */
public class LicenceDetailAdapter extends RecyclerView.Adapter<LicenceDetailAdapter.ViewHolder> {

    private List<Modul> items;

    public LicenceDetailAdapter(List<Modul> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Modul item = items.get(position);
        holder.image.setImageResource(item.getImage());
        holder.name.setText(item.getName());
        holder.state.setText(item.isActive() ? R.string.modul_active : R.string.modul_inactive);
        holder.state.setTextColor(App.getColors(item.isActive() ? R.color.green : R.color.red));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (Exception exception) {
                    App.log(exception);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_licence_detail, parent, false);
        return new ViewHolder(view);
    }

    /**
     * View holder which holds item on single row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView state;
        public LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.licence_detail_layout);
            image = view.findViewById(R.id.licence_detail_image);
            name = view.findViewById(R.id.licence_detail_name);
            state = view.findViewById(R.id.licence_detail_state);
        }
    }
}
