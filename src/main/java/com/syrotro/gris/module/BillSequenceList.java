/*
 * Keeps an ordered list of bills, a cursor into it, and a cache of BillDetail objects keyed by
 * each bill's getActivityId value. previous, next and removeAndNext move the cursor while holding
 * the object's lock. The detail helpers work on the bill at the cursor.
 */
package com.syrotro.gris.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可翻页显示的单据列表，用于详情页左右滑切换
 */
public class BillSequenceList {
	
	private int cursor;
	
	/**
	 * 基本信息
	 */
	private List<Bill> mBills;
	
	/**
	 * 具体信息
	 */
	private Map<String, BillDetail> mBillDetailMap;
	
	
	/**
	 * 建立以0为初始位置的单据列表信息
	 */
	public BillSequenceList(List<Bill> bills) {
		this(0, bills);
	}
	
	/**
	 * 建立以cur为初始位置的单据列表信息
	 */
	public BillSequenceList(int cur, List<Bill> bills) {
		reset(cur, bills);
		mBillDetailMap = new HashMap<String, BillDetail>();
	}
	
	/**
	 * 返回当前列表项单据基本信息
	 */
	public Bill getBill() {
		return getBill(cursor);
	}
	
	/**
	 * 返回指定列表项单据基本信息
	 */	
	public Bill getBill(int pos) {
		// Any position outside 0 to size-1 gives null, which covers an empty list and a cursor
		// equal to size after reset.
		if (pos < 0 || pos > mBills.size() - 1) {
			return null;
		} else {
			return mBills.get(pos);
		}
	}
	
	/**
	 * 返回当前列表项单据具体信息
	 */
	public BillDetail getBillDetail() {
		return (getBill() != null)
			? getBillDetail(getBill().getActivityId()) : null;
	}
	
	/**
	 * 根据活动id从缓存中获得活动详细信息
	 * @return 无则返回null 
	 */
	public BillDetail getBillDetail(String activityInstId) {
		return mBillDetailMap.get(activityInstId);
	}
	
	/**
	 * 根据当前列表项的活动id保存单据具体信息
	 */
	public void addBillDetailCache(BillDetail detail) {
		if (getBill() != null) {
			addBillDetailCache(getBill().getActivityId(), detail);
		}
	}
	
	/**
	 * 根据活动id保存活动详细信息
	 */
	public void addBillDetailCache(String activityInstId, BillDetail detail) {
		mBillDetailMap.put(activityInstId, detail);
	}
	
	/**
	 * 向前翻页
	 */
	public synchronized Bill previous() {
		// At either end the cursor stays where it is and null is returned.
		int pos = cursor - 1;
		if (pos < 0 || pos > mBills.size() - 1) return null;
		cursor = pos;
		return mBills.get(cursor);
	}
	
	/**
     * 向后翻页
     */
	public synchronized Bill next() {
		int pos = cursor + 1;
		if (pos < 0 || pos > mBills.size() - 1) return null;
		cursor = pos;
		return mBills.get(cursor);
	}
	
	/**
	 * Removes the bill at the cursor along with its cached detail, then returns the bill now at
	 * that position. Removing the last bill wraps the cursor to 0, so with A, B, C and cursor 2
	 * the result is A.
	 */
	public synchronized Bill removeAndNext() {
		if (cursor < mBills.size()) {
			Bill bill = mBills.remove(cursor);
			mBillDetailMap.remove(bill.getActivityId());
		}
		if (mBills.size() == 0) return null;
		if (cursor >= mBills.size()) {
			cursor = 0;
		}
		return mBills.get(cursor);
	}
	
	public int getSize() {
		return mBills.size();
	}
	
	public void reset(int cur, List<Bill> bs) {
		// The given list is kept itself, so removeAndNext changes the caller's list. cur is
		// clamped to the range 0 to size, so 5 with three bills gives 3.
		bs = (bs == null) ? new ArrayList<Bill>() : bs;
		cur = (cur < 0) ? 0 : cur;
		cur = (cur > bs.size()) ? bs.size() : cur;
		mBills = bs;
		cursor = cur;
	}
	
	
}
