/*
 * Holds the views of one items_list_item row for PriceListItemAdapter, which sets the row's click
 * and delete listeners itself. bind fills the title with the on-screen name followed by the price
 * in parentheses. For example, Tea is followed by the result of BillingUtils.convert(price, true)
 * in brackets.
 */
package cz.fenviren.ecoparkingcz.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.fenviren.ecoparkingcz.R
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils

class PriceListItemViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
  private var mTitleView: TextView? = null

  private var mBtnDelete: ImageButton? = null

  constructor(inflater: LayoutInflater, parent: ViewGroup) : super(
    inflater.inflate(
      R.layout.items_list_item, parent, false
    )
  ) {
    mTitleView = itemView.findViewById(R.id.edit_item_name_bill)
    mBtnDelete = itemView.findViewById(R.id.btn_delete)
  }

  fun bind(item: PriceListItem) {
    mTitleView?.text =
      item.nameOnScreen + " " + "(" + BillingUtils.convert(
        item.price,
        true
      ) + ")"
  }

  override fun onClick(v: View) {
    // Only logs; the adapter handles taps through listeners on itemView.
    Log.d("RecyclerView", "CLICK!")
  }

  companion object {
    private const val PHOTO_KEY = "PHOTO"
  }
}
