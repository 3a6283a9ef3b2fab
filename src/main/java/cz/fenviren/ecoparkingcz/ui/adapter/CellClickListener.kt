package cz.fenviren.ecoparkingcz.ui.adapter

import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem

/**
 * Callback the price-list adapter invokes with the item whose row was tapped.
 */
interface CellClickListener {
  fun onCellClickListener(item: PriceListItem)
}
