/*
 * Empty marker type that ItemTouchCallback accepts and then casts to
 * StationManagerActivity2.StationAdapter.
 */
package com.eltaza.schoenerfernsehen3.adapters.helpers;

public interface ItemTouchAdapterHelper
{
}
