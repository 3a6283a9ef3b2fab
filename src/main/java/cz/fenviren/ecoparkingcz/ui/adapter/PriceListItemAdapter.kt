/*
 * Lists price-list items read from AppStorage in a RecyclerView, forwards row taps to an optional
 * CellClickListener and offers a confirm dialog that deletes an item. A deletion first removes the
 * screen buttons tied to the item. It does this through MyCache when PrefUtils.newCache() is true,
 * and otherwise through AppStorage and AppCache. It then deletes the item from storage and from
 * the in-memory list. Construction picks an active group by name, prepends a main group with id -1
 * to the caller's group list and loads the items.
 */
package cz.fenviren.ecoparkingcz.ui.adapter

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import cz.fenviren.ecoparkingcz.R
import cz.fenviren.ecoparkingcz.core.App
import cz.fenviren.ecoparkingcz.core.cache.AppCache
import cz.fenviren.ecoparkingcz.core.cache.MyCache
import cz.fenviren.ecoparkingcz.core.database.AppStorage
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PriceListItemSettingsFragment
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties

class PriceListItemAdapter : RecyclerView.Adapter<PriceListItemViewHolder> {

  private val mLayoutInflater: LayoutInflater
  private val mContext: Context?
  private var mPriceListMap: MutableList<PriceListItem>? = null
  private val mMode: Mode
  private val cellClickListener: CellClickListener?
  private var mTopGroups: MutableList<Group>? = null
  private var mActiveGroup: Group? = null

  private var mRecyclerView: RecyclerView? = null

  /**
   * Takes the context from the fragment's activity and keeps the fragment's RecyclerView;
   * assigning mTopGroups again stores the same list the main constructor already stored.
   */
  constructor(priceListItemSettingsFragment: PriceListItemSettingsFragment, groups: MutableList<Group>, mode: Mode) : this(priceListItemSettingsFragment.activity, groups, mode) {
    mTopGroups = groups
    mRecyclerView = priceListItemSettingsFragment.getRecyclerView()
  }

  public constructor(
    mContext: Context?,
    groups: MutableList<Group>,
    mode: Mode,
    cellClickListener: CellClickListener? = null
  ) {
    // A null context throws here, so every adapter needs a live context.
    mLayoutInflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    this.mContext = mContext
    this.mMode = mode
    this.cellClickListener = cellClickListener
    // ZDE URCIME AKTIVNI GROUP, ktery se ma zobrazovat v polozkach

    for (group in groups) {
      // The active group is the first one whose name equals the special-price preference string;
      // with no match it stays null.
      if (group.name == App.getStr(R.string.preferences_item_special_price)) {
        mActiveGroup = group
        break
      }
    }

    mTopGroups = groups

    val item = Group.Builder().active(true).name(mContext.getString(R.string.group_main)).groupID(
      -1
    ).appType(PrefUtils.getAppType()).build()

    // Inserts into the caller's own list, which mTopGroups also references, so the caller sees the
    // main group at index 0; building a second adapter from the same list adds another one.
    groups.add(0, item)

    loadItems()
  }

  fun addItem(priceListItem: PriceListItem) {
    mPriceListMap?.add(priceListItem)
    notifyDataSetChanged()
  }

  fun clear() {
    mPriceListMap?.clear()
    notifyDataSetChanged()
  }

  private var bestGroup: Group? = null

  fun loadItems() {
    // Replaces the whole list with a fresh read from storage and redraws every row, so items added
    // through addItem but not stored disappear.
    mPriceListMap = AppStorage.PriceListItemHandler.getAllItems(0)

    for (priceListItem in mPriceListMap!!) {
      Log.d("ITEM_ID", priceListItem.id.toString())
    }

    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceListItemViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return PriceListItemViewHolder(inflater, parent)
  }

  override fun onBindViewHolder(holder: PriceListItemViewHolder, position: Int) {

    val item: PriceListItem = mPriceListMap?.get(position)!!
    holder.bind(item)
    // Listeners are set on every bind because holders are recycled, so each one must capture the
    // item at its current position.
    holder.itemView.setOnClickListener {
      cellClickListener?.onCellClickListener(item)
    }
    holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setImageResource(R.drawable.new_0035)
    holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
      showDeleteItemDialog(
        item
      )
    }
  }

  /**
   * Relies on loadItems having set the list during construction.
   */
  override fun getItemCount(): Int = mPriceListMap!!.size


  fun getItem(position: Int): PriceListItem {
    return mPriceListMap!![position]
  }


  /**
   * Example: nameOnBill Coffee in DISCOUNT_VIEW with specialPrice 10 gives eight spaces, then
   * Coffee (10%). In PRICE_LIST_ITEM_VIEW the parentheses hold BillingUtils.convert(price); in
   * other modes they are empty. A price-on-demand item ends after Coffee and one space.
   */
  private fun formatItem(item: PriceListItem): String {
    val sb = StringBuilder()
    val itemName = item.nameOnBill
    sb.append(
      "        "
    )

    sb.append(itemName)


    sb.append(" ")

    if (!item.isPriceOnDemand) {
      sb.append("(")

      when (mMode) {
        Mode.PRICE_LIST_ITEM_VIEW -> sb.append(BillingUtils.convert(item.price))

        Mode.DISCOUNT_VIEW -> sb.append(item.specialPrice.toString()).append("%")

        else -> {}
      }
      sb.append(")")
    }
    return sb.toString()

  }


  private fun showDeleteItemDialog(item: PriceListItem) {
    val builder = AlertDialog.Builder(mContext)
    val message =
      StringBuilder().append(mContext!!.getString(R.string.settings_delete_question)).append(" ")
        .append(item.nameOnBill).append("?").toString()
    builder.setMessage(message)
      .setPositiveButton(mContext.getString(R.string.delete_short)) { _, _ ->
        if (PrefUtils.newCache()) {

          // With the new cache, the item's own screenID selects the screen, and buttons are
          // matched by their style's describingPropertyId.
          val screenId = item.screenID
          val layoutOfPool =
            MyCache.ScreenConfigHandler.getScreenn(screenId)
          if (layoutOfPool != null) {
            val buttonsToKeep: MutableList<PexesoButton> =
              ArrayList()

            for (pexesoButton in layoutOfPool.buttonList) {
              val style = pexesoButton.style
              if (style.describingPropertyId != item.id) {
                buttonsToKeep.add(
                  PexesoButton(
                    App.getContext(),
                    pexesoButton.style
                  )
                )
              }
            }
            // The screen is rebuilt from fresh PexesoButton objects made for every button not tied
            // to this item.
            MyCache.ScreenConfigHandler.updateScreenAsync(screenId, buttonsToKeep)
          }
          // Storage deletion comes after the screen cleanup; then the item is removed from the
          // shown list by equality and all rows are redrawn.
          AppStorage.PriceListItemHandler.delete(item)
          mPriceListMap?.remove(item)
          notifyDataSetChanged()

        } else {

          // Here the screen id is derived from the item, and buttons are matched by the item_id
          // stored in their action.
          val screenId = PexesoScreenConfig.getScreenId(item)
          val layoutOfPool = AppStorage.ScreenConfigHandler.getScreen(screenId)
          if (layoutOfPool != null) {
            val buttonsToKeep: MutableList<PexesoButton> = ArrayList()
            var buttonPropertiesToDelete: PexesoButtonProperties? = null

            for (pexesoButton in layoutOfPool.propertiesNonPersistent) {
              if (pexesoButton.action.getInt("item_id") != item.id) {
                val pexesoButtonNew =
                  PexesoButton(App.getContext(), pexesoButton)
                buttonsToKeep.add(pexesoButtonNew)
              } else {
                // If several buttons match, only the last one's properties are kept for deletion;
                // if none match, null is passed on.
                buttonPropertiesToDelete = pexesoButton
              }
            }
            AppStorage.ScreenConfigHandler.deleteButtonProperties(buttonPropertiesToDelete)
            AppCache.ScreenConfigHandler.updateScreenAsync(screenId, buttonsToKeep)
            // The screen is dropped from AppCache right after its async update is requested.
            AppCache.ScreenConfigHandler.dropScreen(screenId)

          }
          AppStorage.PriceListItemHandler.delete(item)

          mPriceListMap?.remove(item)
          notifyDataSetChanged()
        }
      }.setNegativeButton(
        mContext.getString(R.string.settings_delete_cancel)
      ) { dialog, id -> }


    builder.create().show()
  }


}
