/*
 * Builds two orders for a batch of bills on a background thread, one by age bucket and one by the
 * first pinyin letter of xsmc, and hands out bills in the chosen order. The worker, holding lock,
 * sorts a copy by time to fill timeIds and billById, then re-sorts the same copy by letter to fill
 * letterIds. next and removeId take the same lock. next returns the first id not in skippedIds and
 * leaves it in place, so callers advance with removeId.
 */
package com.syrotro.gris.process.sort;

import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.uiextend.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批单据列表  根据时间排序，根据名称排序 
 */
public class BillQueue {
	private final static int SORT_BY_TIME = 1;								/*根据时间排序*/
	private final static int SORT_BY_NAME = 2;								/*根据名称排序*/
	/**
	 * Set by next and count to whichever id list the mode selects.
	 */
	private List<String> currentIds;                                        /*当前排序*/
	private Object lock = new Object();										/*锁*/
	/**
	 * No method assigns this field, so next and count always use timeIds.
	 */
	private int mode = 1;												    /*默认根据时间排序*/
	private List<Bill> bills = new ArrayList<Bill>(); 						/*审批单据列表*/
	private List<String> skippedIds;										/*不需要审批的单子*/
	/**
	 * Filled only during the time pass; removeId does not remove entries from it.
	 */
	private Map<String, Bill> billById;										/*activityId <=> Bill*/
	private List<String> letterIds;											/*根据字母排序*/
	private List<String> timeIds;											/*根据时间排序*/
	
	public BillQueue(List<Bill> bills) {                                    /*构造函数*/
		     this.bills = bills; 
		// Only the list is copied; the Bill objects are shared, so the sort fields the worker sets
		// also appear on the caller's bills.
		List<Bill> copy = new  ArrayList<Bill>();
		for(Bill bill : bills){
			copy.add(bill);
		}
		
		billById = new HashMap<String, Bill>();
		letterIds = new ArrayList<String>();
		timeIds = new ArrayList<String>();
		skippedIds = new ArrayList<String>();
		
		// With no bills, no worker starts and both orders stay empty, so next returns null and
		// count returns 0.
		if (copy != null && copy.size() > 0) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						sortByTime(copy);
						for (Bill bill : copy) {
							timeIds.add(bill.getActivityId());
							billById.put(bill.getActivityId(), bill);
						}
						
						sortByLetters(copy);
						for (Bill bill : copy) {
							letterIds.add(bill.getActivityId());
						}
					}
				}
			});
			thread.start();
		}
	}

	public List<Bill> getBills() {												/*获取审批列表*/
		return bills;
	}

	/**
	 * 根据时间排序
	 * @param bills
	 */
	private void sortByTime(List<Bill> bills) {
		String ss;
		
		for(int i = 0 ; i< bills.size(); i++){
			
			String stime = bills.get(i).getStime();
			
			if(stime  == null){
				ss = "";
			}else{
				ss = DateUtils.describeAge(stime);
			}
			/* 今天0 昨天1 近一周2 近一个月3 半年内4 更早5  */
			String sortTimeSign = null;
			// A null stime, or an age text outside the six buckets, falls into bucket 0 with a
			// null sign.
			int sTime = 0;
			if(ss.equals("今天")){
				sTime = 0;
				sortTimeSign = "今天";
			};
			if(ss.equals("昨天")){
				sTime = 1;
				sortTimeSign = "昨天";
			};
			if(ss.equals("近一周")){
				sTime = 2;
				sortTimeSign = "近一周";
			};
			if(ss.equals("近一个月")){
				sTime = 3;
				sortTimeSign = "近一个月";
			};
			if(ss.equals("半年内")){
				sTime = 4;
				sortTimeSign = "半年内";
			};
			if(ss.equals("更早")){
				sTime = 5;
				sortTimeSign = "更早";
			};
			
			bills.get(i).setSortTime(sTime);
			bills.get(i).setSortTimeSign(sortTimeSign);
		}
		
		// Ascending by bucket, then descending by timeOrder within a bucket. For example, bucket 0
		// precedes bucket 2, and in the same bucket timeOrder 5 precedes 3.
		Collections.sort(bills, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareBills((Bill) lhs, (Bill) rhs);
			}
			public int compareBills(Bill bill1, Bill bill2) {
				int comparison = 1;
					
					if (bill1.getSortTime() > bill2.getSortTime()) {
						comparison = 1;
					} else if (bill1.getSortTime() == bill2.getSortTime()) {
						if (bill1.getTimeOrder() < bill2.getTimeOrder()) {
							comparison = 1;
						} else if (bill1.getTimeOrder() > bill2.getTimeOrder()) {
							comparison = -1;
						} else {
							comparison = 0;
						}
					} else {
						comparison = -1;
					}
				
				return comparison;
			}
		});
	}
	
	/**
	 * 根据名称排序
	 * @param bills
	 */
	private void sortByLetters(List<Bill> bills) {					/*按拼音排序*/		
		PinyinConverter pc = PinyinConverter.getInstance();
		
		for (int i = 0; i < bills.size(); i++) {
			
			try {
				String xsmc = bills.get(i).getXsmc();
				// An empty or null name and any non-letter first pinyin character both end up as
				// "#", and so does any exception during conversion.
				if (xsmc == null || "".equals(xsmc)) {
					xsmc = "#";
				}
				String firstLetter = pc.toPinyin(xsmc).substring(0, 1).toUpperCase();

				if (firstLetter.matches("[A-Z]")) {
					bills.get(i).setSortLetters(firstLetter.toUpperCase());
				} else {
					bills.get(i).setSortLetters("#");
				}
            } catch (Exception e) {
            	bills.get(i).setSortLetters("#");

            }
		}
		
		
		// Letters are only A–Z or "#". Traced through the branches, "B" vs "#" gives -1, "#" vs
		// "A" gives 1, and two letters use compareTo, so "#" sorts last. Because Collections.sort
		// is stable, bills with the same letter keep their time order from the earlier pass.
		Collections.sort(bills, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareBills((Bill) lhs, (Bill) rhs);
			}

			public int compareBills(Bill bill1, Bill bill2) {
				int comparison = 1;
				// 根据首字母排序，"#"排在最后
				if (!bill1.getSortLetters().equals("@")
						&& !bill2.getSortLetters().equals("#")) {
					if (!bill1.getSortLetters().equals("#")
							&& !bill2.getSortLetters().equals("@")) {
						comparison = bill1.getSortLetters().compareTo(
								bill2.getSortLetters());
					} else {
						comparison = 1;
					}
				} else {
					comparison = bill1.getSortLetters().equals("#") ? 0 : -1;
				}
				return comparison;
			}
			
		});
		
	}
	
	/**
	 * 获取下一个需要处理的单据
	 * @return
	 */
	public Bill next() {
		Bill bill = null;
		synchronized (lock) {
			switch (mode) {
				case SORT_BY_TIME:
					currentIds = timeIds;
					break;
				case SORT_BY_NAME:
					currentIds = letterIds;
					break;
				default:
					break;
			}
		// Returns null when the current order is empty, not yet built, or every id is skipped.
		if (currentIds != null && currentIds.size() > 0) {
			// billById holds every id the worker added, and removeId drops ids from both orders
			// together, so each remaining id maps to a bill.
			for (int i = 0; i < currentIds.size(); i++) {
				bill = billById.get(currentIds.get(i));
				if (skippedIds.contains(bill.getActivityId())) {
					continue;
				} else {
					return bill;
				}
			}
		}
		
		}
		return null;
	}
	
	/**
	 * 移除
	 * @param activityId
	 */
	public void removeId(String activityId) {
		// Removes the id from both orders, so the next call to next moves past it whichever order
		// is active.
		synchronized (lock) {
			letterIds.remove(activityId);
			timeIds.remove(activityId);
		}
	}
	
	/**
	 * 计数
	 * @return
	 */
	public int count() {
		synchronized (lock) {
			switch (mode) {
				case SORT_BY_TIME:
					currentIds = timeIds;
					break;
				case SORT_BY_NAME:
					currentIds = letterIds;
					break;
				default:
					break;
			}
		}
		// Reads the size outside the lock; skipped ids are still counted.
		return currentIds.size();
	}
}
