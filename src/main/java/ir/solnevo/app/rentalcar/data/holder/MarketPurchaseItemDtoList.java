/*
 * Concrete ArrayList of MarketPurchaseItemDto items, adding only a fixed serialVersionUID so it
 * serializes consistently.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.dto.MarketPurchaseItemDto;

import java.util.ArrayList;

public class MarketPurchaseItemDtoList extends ArrayList<MarketPurchaseItemDto> {
    private static final long serialVersionUID = -5378974107405395726L;
}
