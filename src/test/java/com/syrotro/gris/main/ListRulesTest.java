package com.syrotro.gris.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.download.BillSorter;
import com.syrotro.gris.enums.EnumBillFilters;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.adapter.BillLetterAdapter;
import com.syrotro.gris.uiextend.adapter.BillListAdapter;
import com.syrotro.gris.uiextend.adapter.BillTimeAdapter;
import com.syrotro.gris.uiextend.adapter.NextPostSortAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules the lists rest on: age groups and their order, each filter, pinyin letter sections. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest extends MainScreen {

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new java.util.Date(System.currentTimeMillis() - days * 86400000L - 60000L));
    }

    private static Bill bill(String id, int daysAgo, String xsmc) {
        Bill b = new Bill();
        b.setBillId(id);
        b.setStime(daysAgo(daysAgo));
        b.setTimeOrder(System.currentTimeMillis() - daysAgo * 86400000L);
        b.setXsmc(xsmc);
        return b;
    }

    private static BillList list(Bill... bills) {
        BillList list = new BillList();
        for (Bill b : bills) list.getBillList().add(b);
        return list;
    }

    @Test
    public void agesGroupAndSortNewestGroupFirst() {
        RuntimeEnvironment.getApplication();
        assertEquals("今天", DateUtils.describeAge(daysAgo(0)));
        assertEquals("昨天", DateUtils.describeAge(daysAgo(1)));
        assertEquals("近一周", DateUtils.describeAge(daysAgo(3)));
        assertEquals("近一个月", DateUtils.describeAge(daysAgo(10)));
        assertEquals("半年内", DateUtils.describeAge(daysAgo(90)));
        assertEquals("更早", DateUtils.describeAge(daysAgo(400)));
        BillList bills = list(bill("6", 400, "a"), bill("3", 10, "a"), bill("1", 1, "a"), bill("4", 90, "a"),
                bill("0", 0, "a"), bill("2", 3, "a"), bill("5", 12, "a"));
        BillSorter.sortBills(bills);
        StringBuilder order = new StringBuilder();
        for (Bill b : bills.getBillList()) order.append(b.getBillId()).append(b.getSortTimeSign()).append(' ');
        assertEquals("0今天 1昨天 2近一周 3近一个月 5近一个月 4半年内 6更早 ", order.toString());
    }

    @Test
    public void billsWithOddDatesAreListedWithoutThem() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        Bill dated = bill("d", 0, "a"), odd = bill("o", 0, "a");
        dated.setTtime("2026-05-01 08:00:00");
        odd.setStime("2026/05/01 08:00:00");
        odd.setTtime("");
        BillListAdapter adapter = new BillListAdapter(list(dated, odd), main, AppContext.getInstance());
        assertEquals("an unreadable date counts as today", "今天", odd.getSortTimeSign());
        ListView parent = new ListView(main);
        View row = adapter.getView(adapter.getItems().indexOf(dated), null, parent);
        assertEquals("05月", ((TextView) row.findViewById(R.id.bill_list_month)).getText().toString());
        adapter.getView(adapter.getItems().indexOf(odd), row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.bill_list_month)).getText().toString());
    }

    @Test
    public void eachFilterKeepsItsBills() throws Exception {
            MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
            Bill today = bill("t", 0, "张三"), week = bill("w", 5, "王五"), month = bill("m", 20, "张三"),
                    quarter = bill("q", 70, "王五"), old = bill("o", 200, "王五");
            week.setSendBack(true);
            month.setUrgeBill(true);
            List<Bill> all = new ArrayList<>(List.of(today, week, month, quarter, old));
            BillTimeAdapter adapter = new BillTimeAdapter(list(all.toArray(new Bill[0])), main);
            assertEquals("t", kept(adapter, EnumBillFilters.TIME_TODAY));
            assertEquals("tw", kept(adapter, EnumBillFilters.TIME_WEEK));
            assertEquals("twm", kept(adapter, EnumBillFilters.TIME_MOUTH));
            assertEquals("twmq", kept(adapter, EnumBillFilters.TIME_3MOUTH));
            assertEquals("tm", kept(adapter, EnumBillFilters.FROM_ME));
            assertEquals("wqo", kept(adapter, EnumBillFilters.FROM_OTHER));
            assertEquals("w", kept(adapter, EnumBillFilters.WAIT_WORK_STATYS_BACK));
            assertEquals("m", kept(adapter, EnumBillFilters.WAIT_WORK_STATYS_URGE));
            adapter.applyFilter(EnumBillFilters.TIME_MOUTH.getCode() + EnumBillFilters.FROM_OTHER.getCode());
            assertEquals(1, adapter.getItems().size());
            adapter.applyFilter(0);
            assertEquals(5, adapter.getItems().size());
    }

    private static String kept(BillTimeAdapter adapter, EnumBillFilters filter) {
        adapter.applyFilter(filter.getCode());
        List<String> ids = new ArrayList<>();
        for (Object o : adapter.getItems()) ids.add(((Bill) o).getBillId());
        java.util.Collections.sort(ids, java.util.Comparator.comparing("twmqo"::indexOf));
        return String.join("", ids);
    }

    @Test
    public void pinyinLetterSections() {
        BillLetterAdapter adapter = new BillLetterAdapter(list(bill("1", 0, "王五"), bill("2", 0, "张三"),
                bill("3", 0, "李四"), bill("4", 0, "123"), bill("5", 0, "")), RuntimeEnvironment.getApplication());
        StringBuilder letters = new StringBuilder();
        for (Object o : adapter.getItems()) letters.append(((Bill) o).getSortLetters());
        assertEquals("LWZ##", letters.toString());
        assertEquals(1, adapter.getPositionForLetter('W'));
        assertEquals(-1, adapter.getPositionForLetter('A'));
        NextPost unnamed = new NextPost();
        unnamed.setPostName("");
        NextPostSortAdapter posts = new NextPostSortAdapter(new ArrayList<>(List.of(unnamed)), RuntimeEnvironment.getApplication());
        assertEquals("#", ((NextPost) posts.getItem(0)).getSortLetters());
    }
}
