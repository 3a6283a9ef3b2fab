/*
 * Builds a settings-style screen with three parts: a horizontal history of JAC events, an optional
 * buy tile, and a grid of function tiles. The grid's tiles depend on the licence, the logged-in
 * user and the JAC preferences. The views live in static fields, so the static setList and
 * setList2 can refresh the screen without an instance. Both return early while those fields are
 * null, which is before onCreateView or after onDestroyView clears them. A tap on a history entry
 * arrives in onPayClick. It parses the entry's JSON detail by type, looks up the matching bill,
 * posts a notification and opens the matching JAC dialog.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Comercial;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.NotificationUtils.NotificationUtils;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACHistoryAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.NextFunkctionAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NextFunctionsFragment extends PexesoBaseFragment implements JACHistoryAdapter.OnItemClickHistory {

    /**
     * Static so the static refresh methods can reach the views; they are set in onCreateView and
     * nulled in onDestroyView.
     */
    private static GridView mList;
    private static GridView mList2;
    private static RelativeLayout layout;
    private static LinearLayout layout2;
    /**
     * Context used by makeList and by the function grid's adapter; it is taken from the hosting
     * activity in onCreateView.
     */
    private static Context context;

    private RecyclerView mJacList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Because attachToRoot is true, inflate returns the root passed in, so layout is the same
        // view as view and every findViewById below searches the whole tree.
        final ViewGroup view = (ViewGroup)super.onCreateView(inflater, group, savedInstanceState);
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_next_function, view, true);

        this.context = (Context) getPexesoActivity();

        mList = layout.findViewById(R.id.reservation_grid);
        mJacList = layout.findViewById(R.id.jac_history);
        // The history stays visible if either JAC flag is set; it is hidden only when JAC is
        // neither used nor shown.
        if(!PrefUtils.isJacUsed() && !PrefUtils.isJacShow()){
            mJacList.setVisibility(View.GONE);
        }else{
            setJacHistory();
        }
        final View buy_button = layout.findViewById(R.id.buy_button);
        // The buy tile is hidden once the unlimited module is active; otherwise it copies its
        // icon, text and colours from a buy PexesoButton.
        if(PrefUtils.getModulUnlimited()) {
            buy_button.setVisibility(View.GONE);
        }else {
            buy_button.setVisibility(View.VISIBLE);
            final PexesoButton button = PexesoButtonFactory.newPexesoButtonBuy(PexesoActivity.getRunningInstance());
            ImageView img = layout.findViewById(R.id.image_nf);
            img.setImageDrawable(App.getContext().getResources().getDrawable(button.getStyle().getImage()));
            TextView text = layout.findViewById(R.id.text_nf);
            text.setText(button.getStyle().getText());
            // Builds a rounded background: the button's colour as the fill, a 5 px corner radius,
            // and a 3 dp stroke in the lighter shade of the same palette colour.
            GradientDrawable draw2 = new GradientDrawable();
            ColorPalette color = button.getStyle().getBackgroundColorRAW();
            draw2.setColor(color.getColor());
            draw2.setCornerRadius(5);
            draw2.setStroke(Coordinator.convertDpToPixel(3), color.getLighterColor());

            buy_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is forwarded as the buy button itself, so the activity runs
                    // whatever action that button carries.
                    PexesoActivity.getRunningInstance().processAction(button);
                }
            });
            AndroidApiUtils.setBackground(buy_button,draw2);

        }

        // Sets the reservation grid's columns to 30 dp.
        mList.setColumnWidth(Coordinator.i().convertDpToPixel2(30));
        mList2 = layout.findViewById(R.id.funkcion_grid);
        this.layout = layout.findViewById(R.id.reservation_lazout);
        this.layout2 = layout.findViewById(R.id.funkcion_lazout);
        // On handhelds the reservation area is hidden and the function grid keeps its layout's
        // column width; on other devices the area is shown and the columns are set to 45 dp.
        if(App.isHandheld()) {
            this.layout.setVisibility(View.GONE);
        }else {
            this.layout.setVisibility(View.VISIBLE);
            setList();
            mList2.setColumnWidth(Coordinator.i().convertDpToPixel2(45));
        }
        // The function grid is filled on every device type, after the branch above.
        setList2();
        getLeftPaneFragment().setVisible(false);

        // Picks the background by theme number: 0 gives white and 2 to 5 give their own colours.
        // Any other value, such as 1, falls to the default global background.
        switch (PrefUtils.getTheme()) {

            case 0:
                view.setBackgroundResource(android.R.color.white);
                break;
            case 2:
                view.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                view.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                view.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                view.setBackgroundResource(R.color.lady_background);
                break;
            default:
                view.setBackgroundResource(R.color.bg_global);
                break;
        }


        return layout;
    }

    public void setJacHistory(){

        // The list is reversed in place, so the entry stored last is shown first.
        List<GeneralJACEntity> list = AppStorage.JACHandler.getAll();
        Collections.reverse(list);
        // This fragment is passed as the click listener, so taps on history items come back to
        // onPayClick.
        final JACHistoryAdapter adapter = new JACHistoryAdapter(list, this);
        // Horizontal layout, so the history scrolls sideways in a single row.
        LinearLayoutManager llm = new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.HORIZONTAL, false);
        try{

        mJacList.setLayoutManager(llm);
        mJacList.setAdapter(adapter);

        }catch (Exception ex){

        }
    }

    public static void setList(){
        // Returns at once while the static layout is unset, so calls before the view exists or
        // after it is destroyed do nothing.
        if(layout == null)
            return;
        List<Reservation> list = AppStorage.ReservationHandler.getAllToday();
        if(list != null && !list.isEmpty()){
            layout.setVisibility(View.INVISIBLE);
        }else {
            layout.setVisibility(View.INVISIBLE);
        }

    }

    public static void setList2(){
        // Each call builds a new tile list, so changes to the licence, the logged-in user or JAC
        // use show up whenever onResume calls this again.
        if(mList2 == null)
            return;
        List<PexesoButton> list = makeList();
        layout2.setVisibility(View.VISIBLE);
        NextFunkctionAdapter adapter = new NextFunkctionAdapter(context, R.layout.item_next_funkction, list, 4);
        mList2.setAdapter(adapter);
    }

    private static List<PexesoButton> makeList(){
        // Tile order is fixed. The licence tile comes first, green when the unlimited module is
        // active and red with a different icon otherwise. Then come items return, theme and price
        // list. The storage tile is added only for a logged-in user with storage rights, and the
        // JAC tile comes last when JAC is used. For example, a user without storage rights and JAC
        // unused gets four tiles.
        List<PexesoButton> list = new ArrayList<>();
        User user = PrefUtils.getLoggedUser();

        if(PrefUtils.getModulUnlimited()) {
            list.add(PexesoButtonFactory.Lock(context, ColorPalette.GREEN,Coordinator.AUTO_COORDS, new Point(4, 4),  R.drawable.icon_licence, App.getStr(R.string.licence_word), ""));
        }else {
            list.add(PexesoButtonFactory.Lock(context, ColorPalette.RED,Coordinator.AUTO_COORDS, new Point(4, 4),  R.drawable.icon_licence_neoveno, App.getStr(R.string.licence_word), ""));
        }
        list.add(PexesoButtonFactory.newRawButton(context, ColorPalette.ITEM_LAVENDER_1,Coordinator.AUTO_COORDS, new Point(4, 4),  R.drawable.minus, App.getStr(R.string.items_return), "",  ActionFactory.setItemsReturn()));

        list.add(PexesoButtonFactory.newRawButton(context, ColorPalette.BLACK,Coordinator.AUTO_COORDS, new Point(4, 4),  R.drawable.icon_bw, App.getStr(R.string.theme), "",  ActionFactory.blackWhiteMode()));
        list.add(PexesoButtonFactory.newRawButton(context, ColorPalette.GREEN3, Coordinator.AUTO_COORDS, new Point(4, 4), R.drawable.icon_cenk, App.getStr(R.string.pricelist), "", ActionFactory.settingsPriceListItems2()));

        if(user != null){
            if(user.isStorage()){
                list.add(PexesoButtonFactory.newRawButton(context, ColorPalette.YELLOW, Coordinator.AUTO_COORDS, new Point(4, 4), R.drawable.ic_icons_pexeso_sklad, App.getStr(R.string.storage), "",  ActionFactory.settingsStorage()));
            }
        }
        if((PrefUtils.isJacUsed())){
            list.add(PexesoButtonFactory.newRawButton(context,ColorPalette.JAC,Coordinator.AUTO_COORDS,new Point(4,4),R.drawable.ic_logodva,App.getStr(R.string.jac),"",ActionFactory.setJac()));
        }


        return list;

    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {}

    @Override
    protected void loadCenter() {
        add(PexesoButtonFactory.newSettingsButton(getActivity(), new Point(0, 0), new Point(8, 4)));

        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.RED, new Point(0, 4), new Point(4, 4), R.drawable.ic_icons_pexeso_ukoncit, PrefUtils.getShowHints() ? App.getStr(R.string.shift_end) : "", ActionFactory.endShift()));
        add(PexesoButtonFactory.newBackButton(getActivity(), new Point(4, 4), new Point(4, 4)));
    }

    @Override
    public void onBackPressed() {
        PexesoActivity.getRunningInstance().addClearFragment(new OrdersFragment());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Settings were changed, restart through the install activity
        if (SettingsOldActivity.isChanges()) {
            SettingsOldActivity.setChanges(false);
            Intent showIntent = new Intent(PexesoActivity.getRunningInstance(), InstallActivity.class);
            PexesoActivity.getRunningInstance().startActivity(showIntent);
            return;
        }

        // Rebuilds the function tiles so preference changes made elsewhere are picked up.
        if(mList2 != null)
            setList2();

        // Reapplies the handheld rule from onCreateView, since the layout may still be held from
        // an earlier view.
        if(this.layout != null){
            if(App.isHandheld()) {
                layout.setVisibility(View.GONE);
            }else {
                layout.setVisibility(View.VISIBLE);
                setList();
            }
        }
        // Existing toasts are cancelled before a new commercial toast may be queued.
        ToastManager.cancelAllToast();

        // The commercial is skipped only when hints are on and the unlimited module is active. It
        // uses the first entry of the activity's list; if that list is missing or empty, the
        // exception is caught and no banner appears.
        if(!PrefUtils.getShowHints() || !PrefUtils.getModulUnlimited()) {
            try {
                ToastManager.addToastComercial(getPexesoActivity(), PexesoActivity.getList().getData().get(0).getUrl(), PexesoActivity.getList().getData().get(0).getBanner(), true);
            } catch (Exception ex) {

            }
        }



    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Release the shared views only when they still belong to this fragment's view.
        View root = getView();
        // The fields are static, so another instance's onCreateView may already have replaced
        // them. The identity check against this view's own function layout keeps this instance
        // from nulling views it does not own.
        if(root != null && layout2 != null && root.findViewById(R.id.funkcion_lazout) == layout2){
            mList = null;
            mList2 = null;
            layout = null;
            layout2 = null;
            context = null;
        }
        super.onDestroyView();
    }

    /**
     * Set in the pay branch from the payment type and then used to choose the notification text.
     */
    int paymentMethod;
    /**
     * Kept as a field because it is reassigned and then read inside the Runnable below, which a
     * reassigned local variable could not be.
     */
    Bill billJac;
    @Override
    public void onPayClick(GeneralJACEntity data, boolean previousDataReturn) {
        // Dispatches on the entry's type string; any type other than the four listed does nothing.
        switch (data.getType()){
            case "order":
                OrderJACEntity orderJACEntity = new Gson().fromJson(data.getDetail(), OrderJACEntity.class);
                // A delivered order opens the dialog through the three-argument newInstance with
                // no bill.
                if(orderJACEntity.isDeliver()){
                    String body = "SOme";
                    NotificationUtils.notificationMaker(App.getStr(R.string.order_deliver),body, null);
               FragmentManager jacFm = PexesoActivity.getRunningInstance().getSupportFragmentManager();
               JACOrderDialog jacOrderDialog = new JACOrderDialog();
               jacOrderDialog.newInstance(data,orderJACEntity,null).show(jacFm, JACOrderDialog.TAG);
                }else {
                // Looks up the bill by the order's JAC table first. If none is found, it looks up
                // the bill by GUID and then loads that bill's enclosing bill.
                Bill billOrder = AppStorage.BillHandler.getByJacId(orderJACEntity.getTable());
                if(billOrder == null){
                  Bill  billTemp = AppStorage.BillHandler.getBillByGUID(orderJACEntity.getGUID());
                  if(billTemp != null) {
                      billOrder = AppStorage.BillHandler.getBill(billTemp.getIdEnclosedBill());
                  }
                }
                String body2 = "";

                if(billOrder != null){
                    // A target table of -1 names only the source bill. Otherwise the target bill
                    // is looked up too, and if it is missing body2 stays empty.
                    if(orderJACEntity.getToTable() == -1 ){
                        body2 = App.getStr(R.string.order_from) + " " + billOrder.getName();
                    }else {
                        Bill billOrder2 = AppStorage.BillHandler.getByJacId(orderJACEntity.getToTable());
                        if(billOrder2 != null){
                            body2 = App.getStr(R.string.order_from) + " " + billOrder.getName() + " " + App.getStr(R.string.to_table) + " " + billOrder2.getName();
                        }
                    }
                }

                String title = "SOME";
                NotificationUtils.notificationMaker(body2,title, null);

                FragmentManager fm = PexesoActivity.getRunningInstance().getSupportFragmentManager();
                JACOrderDialog dialog = new JACOrderDialog();
                // The final flag is true only when the entry is unhandled and previousDataReturn
                // is true.
                dialog.newInstance(data,orderJACEntity,billOrder, (!data.isHandled() && previousDataReturn)).show(fm, JACOrderDialog.TAG);
                }
                break;
            case "pay":
                PayJACEntity payJACEntity;
                Gson gson = new Gson();
                // Only this branch guards the JSON parse; malformed detail ends the call without a
                // dialog or toast.
                try{
                    payJACEntity = gson.fromJson(data.getDetail(),PayJACEntity.class);
                }catch (JsonSyntaxException jsonEx){
                    return;
                }
                // Maps the payment type to a code: "cash" gives 24, "card" gives 23, and any other
                // string gives 79.
                switch (payJACEntity.getPaymentType()){
                    case "cash":
                        paymentMethod = 24;
                        break;
                    case "card":
                        paymentMethod = 23;
                        break;
                    default:
                        paymentMethod = 79;
                        break;
                }
               Bill billTemp = null,billPay = null;
                // Handled entries search with getBillByGUIDAll, and unhandled ones use
                // getBillByGUID; either way the result's enclosing bill is what gets paid.
                if(data.isHandled()) {
                     billTemp = AppStorage.BillHandler.getBillByGUIDAll(payJACEntity.getGUID());
                }else{
                     billTemp = AppStorage.BillHandler.getBillByGUID(payJACEntity.getGUID());
                }
                if(billTemp != null){
                    billPay =  AppStorage.BillHandler.getBill(billTemp.getIdEnclosedBill());
                }
                if(billPay != null) {
                    String paymentBody = "";
                    // Code 79 gives the "customer paid" text and 24 gives "customer wants to pay".
                    // The remaining code, 23, gives the card text.
                    if(paymentMethod == 79){
                        paymentBody = App.getStr(R.string.customer_paid) + " " + billPay.getName();
                    }else if(paymentMethod == 24){
                        paymentBody = App.getStr(R.string.customer_want_paid) + " " + billPay.getName();
                    }else{
                        paymentBody = App.getStr(R.string.customer_want_paid_by_card)  + " " + billPay.getName();
                    }
                    NotificationUtils.notificationMaker(App.getStr(R.string.pay_customer), paymentBody, null);
                    // The ternary equals (!handled && previousDataReturn). For example, handled
                    // false and previousDataReturn true give true, while a handled entry always
                    // gives false.
                    JACPayDialog pay_dialog = JACPayDialog.newInstance(data,payJACEntity,billPay, (data.isHandled() || !previousDataReturn)?false: true);
                    pay_dialog.show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACPayDialog.TAG);
                }else{
                    // Without a bill, only a short "something went wrong" toast is shown, with no
                    // notification or dialog.
                    Toast.makeText(App.getContext(),R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
                }
                break;
            case "waiterCall":
                Gson gson2 = new Gson();
                final WaiterCallEntity WCE = gson2.fromJson(data.getDetail(),WaiterCallEntity.class);
                // Uses the same table-then-GUID lookup as the order branch.
                billJac = AppStorage.BillHandler.getByJacId(WCE.getTable());
                if(billJac == null){
                    Bill tempWait = AppStorage.BillHandler.getBillByGUID(WCE.getGUID());
                    if(tempWait != null){
                        billJac = AppStorage.BillHandler.getBill(tempWait.getIdEnclosedBill());
                    }
                }
                if(billJac != null) {
                    String waitBody = App.getStr(R.string.attention) + " " + billJac.getName();
                    NotificationUtils.notificationMaker(App.getStr(R.string.atantion), waitBody, null);
                    // The dialog is shown through runOnUiThread, on the running activity's
                    // fragment manager.
                    PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JACWaiterCallDialog waiterDialog = JACWaiterCallDialog.newInstance(data, WCE, billJac, (!data.isHandled() && previousDataReturn));
                            waiterDialog.show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACWaiterCallDialog.TAG);
                        }
                    });
                }else {
                    Toast.makeText(App.getContext(),R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
                }
                break;
            case "authorization":
                Gson gsonAuto = new Gson();
                final AutorizationEntity auto = gsonAuto.fromJson(data.getDetail(), AutorizationEntity.class);
                Bill bill = AppStorage.BillHandler.getBillByGUID(auto.getGUID());
               // An existing bill for this GUID means the client already paid, so only a toast is
               // shown.
               if(bill != null){
                   Toast.makeText(App.getContext(),R.string.client_allready_paid,Toast.LENGTH_SHORT).show();
               }else {
                   PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           Bill tempAuto = null;
                           // The dialog gets the bill for the JAC table, which may be null when no
                           // bill matches.
                           tempAuto = AppStorage.BillHandler.getByJacId(auto.getTable());
                           JACAutorizationDialog jacAutorizationDialog = JACAutorizationDialog.newInstance(data,auto,tempAuto, (!data.isHandled()) && previousDataReturn);
                           jacAutorizationDialog.show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACAutorizationDialog.TAG);
                       }
                   });
               }
                break;
        }
    }
}
