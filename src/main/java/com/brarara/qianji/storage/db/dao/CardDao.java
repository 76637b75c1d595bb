package com.brarara.qianji.storage.db.dao;

import com.brarara.qianji.data.bill.CardCache;

/**
 * The card store under the name the card form uses.
 */
public class CardDao extends CardCache {
}
