/*
 * Assigns every bill in a BillList an age bucket from its start time, then sorts the list in
 * place. DateUtils.describeAge supplies a title that is mapped to a rank from 0 to 5, and this
 * rank and the title are stored on the bill. The comparator then reads those ranks, so they must
 * be set before the sort runs. The newest bucket comes first, and within a bucket bills are
 * ordered by descending time order.
 */
package com.syrotro.gris.download;

import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;

import java.util.Collections;
import java.util.Comparator;

public class BillSorter {
	/**
	 * 对发票列表按时间进行排序
	 * 
	 * @param billList
	 */
	public static void sortBills(BillList billList)
	{
		// A null inner list leaves the BillList untouched, and an empty one sorts trivially.
		if(null != billList.getBillList())
		{
			/*
			 * 计算出每张发票的时间标志(如：近一个月，半年内)
			 */
			String sortTimeSign = null;
			int sortTime = 0;
			for(int i=0;i<billList.getBillList().size();i++)
			{
				Bill bill = billList.getBillList().get(i);
				String stime = billList.getBillList().get(i).getStime();
				String timeTitle = stime == null? "":DateUtils.describeAge(stime);
				
				//初始化
				sortTimeSign = null;
				// Reset for each bill, so a null start time or a title matching none of the six
				// leaves rank 0 and a null sign, which sorts that bill among today's bills.
				sortTime = 0;
				
				if(timeTitle.equals("今天"))
				{
					sortTime = 0;
					sortTimeSign = "今天";
				}
				if(timeTitle.equals("昨天"))
				{
					sortTime = 1;
					sortTimeSign = "昨天";
				}
				if(timeTitle.equals("近一周"))
				{
					sortTime = 2;
					sortTimeSign = "近一周";
				}
				if(timeTitle.equals("近一个月"))
				{
					sortTime = 3;
					sortTimeSign = "近一个月";
				}
				if(timeTitle.equals("半年内"))
				{
					sortTime = 4;
					sortTimeSign = "半年内";
				}
				if(timeTitle.equals("更早"))
				{
					sortTime = 5;
					sortTimeSign = "更早";
				}
				
				bill.setSortTime(sortTime);
				bill.setSortTimeSign(sortTimeSign);
				
			}
			
			/*
			 * 对列表进行基本排序
			 */
			Collections.sort(billList.getBillList(), new BillTimeComparator());

		}
	}
	
	/**
	 * 基本排序器
	 * 
	 */
	static class BillTimeComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return this.compareBills((Bill)arg0, (Bill)arg1);
		}

		/**
		 * Orders by rank ascending, then by time order descending; for example, two bills of rank
		 * 1 with time orders 5 and 9 return 1, so the bill with 9 comes first. Equal rank and
		 * order return 0, and Collections.sort keeps such bills in their prior order.
		 */
		public int compareBills(Bill b0, Bill b1)
		{
			int ret = 0;
			if(b0.getSortTime() > b1.getSortTime())
			{
				ret = 1;
			}
			else
			{
				if(b0.getSortTime() == b1.getSortTime())
				{
					if(b0.getTimeOrder() < b1.getTimeOrder())
					{
						ret = 1;
					}
					else if(b0.getTimeOrder() > b1.getTimeOrder())
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}
			}
			return ret;
		}
	}

}
