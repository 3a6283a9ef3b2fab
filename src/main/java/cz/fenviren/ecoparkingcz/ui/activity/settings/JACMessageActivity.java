/*
 * Lists stored messages in a RecyclerView and lets the user add, edit, delete and toggle them.
 * Rows report actions through the OnActionJacMessage callbacks. Editing happens in
 * JACMessageEditDialog, whose results come back through onAccept and onReject. Every change is
 * written to AppStorage.JACMessageHandler before setAdapter re-reads the whole list into the
 * adapter installed by onCreate, so the list always reflects storage rather than being patched
 * item by item.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageEditAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACMessageEditDialog;

import java.util.ArrayList;
import java.util.List;

public class JACMessageActivity extends BaseActivity implements JACMessageEditAdapter.OnActionJacMessage, JACMessageEditDialog.JACEditMessageLisener {

    private RecyclerView list;
    private boolean user = true;
    private boolean table = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no support action bar, the calls on it throw and both try blocks below
        // swallow the exception, leaving the bar unstyled.
        ActionBar actionBar = null;
        try {
            actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.ic_icons_pexeso_cp);


            // The title is wrapped in an HTML font tag and parsed with Html.fromHtml so it renders
            // white whatever the theme's title color is.
            actionBar.setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.message) + "</font>"));
        } catch (Exception e) {
            // Do nothing
        }


        try {
            actionBar.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
        } catch (Exception e) {
        }

        // The list view exists only after this call, so findViewById must come after it.
        setContentView(R.layout.activity_jac_message);
        list = findViewById(R.id.list);

        // The layout manager is given PexesoActivity.getRunningInstance() as its context rather
        // than this activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);

        List<MessageEntity> mE = new ArrayList<>();
        List<MessageEntity> messages = AppStorage.JACMessageHandler.getMessage();
        // This is the adapter that setAdapter later casts back and updates, so list must keep a
        // JACMessageEditAdapter.
        JACMessageEditAdapter adapter2 = new JACMessageEditAdapter(messages, this);
        list.setAdapter(adapter2);


    }

    /**
     * Re-reads all messages from storage and swaps them into the existing adapter instead of
     * creating a new one. It needs onCreate to have set that adapter, or the cast or the update
     * call fails.
     */
    private void setAdapter(boolean user, boolean table) {
        List<MessageEntity> mE = new ArrayList<>();
        List<MessageEntity> messages = AppStorage.JACMessageHandler.getMessage();
        JACMessageEditAdapter adapter = (JACMessageEditAdapter) list.getAdapter();
        adapter.update(messages);
    }

    /**
     * Opens the edit dialog on a fresh MessageEntity. Nothing is stored until the dialog reports
     * onAccept, which saves the entity with createOrUpdate.
     */
    public void onAdd(View v) {
        openItemDialog(new MessageEntity(), false);
    }

    @Override
    public void onEdit(MessageEntity messageEntity) {
        openItemDialog(messageEntity, false);
    }

    @Override
    public void onCancel(MessageEntity message) {
        // Deletion happens only on the positive button. Choosing no just closes the dialog and
        // leaves storage and the list unchanged.
        new MaterialDialog.Builder(this).title(R.string.delete).content(R.string.delete_message)
                .positiveText(R.string.yes).negativeText(R.string.no).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                AppStorage.JACMessageHandler.delete(message);
                setAdapter(user, table);
            }
        })
                .show();
    }

    @Override
    public void onActive(MessageEntity messageEntity) {
        // Flips the active flag on the passed entity and saves it. The reload afterwards makes the
        // row show the stored state.
        messageEntity.setActive(!messageEntity.isActive());
        AppStorage.JACMessageHandler.createOrUpdate(messageEntity);
        setAdapter(user, table);
    }

    /**
     * Both callers pass false for isUserIndex. The dialog gets this activity as its listener, so
     * its result arrives in onAccept or onReject.
     */
    private void openItemDialog(MessageEntity messageEntity, boolean isUserIndex) {
        JACMessageEditDialog dialog = JACMessageEditDialog.newInstance(messageEntity, isUserIndex, this);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, JACMessageEditDialog.TAG);
    }


    @Override
    public void onReject(MaterialDialog dialog) {
        // Each step has its own try, so an exception in one still lets the next run. The dialog is
        // made cancelable again before it is dismissed and cancelled.
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccept(MessageEntity messageEntity, MaterialDialog dialog) {
        // The entity is saved before the dialog closes, and the list is reloaded last so it
        // includes the new or changed message.
        AppStorage.JACMessageHandler.createOrUpdate(messageEntity);

        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAdapter(user, table);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, not only home, closes the screen through onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the select button is selected act as if the back button was pressed and finish the activity.
                onBackPressed();
                return true;

            default:
                // When the select button is selected act as if the back button was pressed and finish the activity.
                onBackPressed();
                return true;

        }

    }


}
