package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.bean.SubmitOrdersInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConfirmDialogTest extends ServerTest {

    private ConfirmDialog open() {
        Intent intent = new Intent(app, ConfirmDialog.class).putExtra("orderId", 0);
        return Robolectric.buildActivity(ConfirmDialog.class, intent).setup().get();
    }

    private static SubmitOrdersInfo result(ConfirmDialog confirm) {
        assertTrue(confirm.isFinishing());
        assertEquals(1, shadowOf(confirm).getResultCode());
        return (SubmitOrdersInfo) shadowOf(confirm).getResultIntent().getSerializableExtra("submitOrdersInfo");
    }

    private static void type(ConfirmDialog confirm, int id, String text) {
        ((EditText) confirm.findViewById(id)).setText(text);
    }

    @Test
    public void waiterComesFromTheListWithTheRememberedOnePreselected() {
        prefs().edit().putInt("default_waiter_id", 2).commit();
        ConfirmDialog confirm = open();
        Spinner waiters = confirm.findViewById(R.id.waiter_name);
        waitFor(() -> waiters.getAdapter() != null);
        assertEquals(2, waiters.getAdapter().getCount());
        assertEquals(1, waiters.getSelectedItemPosition());
        waiters.setSelection(0);
        waitFor(() -> prefs().getInt("default_waiter_id", -1) == 1);
        type(confirm, R.id.people_count_et, "3");
        click(confirm, R.id.confirm_btn);
        SubmitOrdersInfo info = result(confirm);
        assertEquals(1001, info.getWaiterId());
        assertEquals("张三", info.getWaiterName());
        assertEquals(3, info.getpCount());
    }

    @Test
    public void passwordModeChecksTheAccountOnTheServer() {
        prefs().edit().putInt("use_psw", 0).commit();
        ConfirmDialog confirm = open();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.use_pssw).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.dont_use_pwd).getVisibility());
        click(confirm, R.id.confirm_btn);
        assertEquals("请输入正确的服务员信息", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.waiter_account, "lisi");
        type(confirm, R.id.waiter_pwd, "123456");
        click(confirm, R.id.confirm_btn);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        type(confirm, R.id.waiter_pwd, "654321");
        click(confirm, R.id.confirm_btn);
        waitFor(confirm::isFinishing);
        SubmitOrdersInfo info = result(confirm);
        assertEquals(1002, info.getWaiterId());
        assertEquals("李四", info.getWaiterName());
        assertEquals(0, info.getpCount());
    }

    @Test
    public void memberIsFoundByPhoneOrCardAndCanBeDropped() {
        ConfirmDialog confirm = open();
        Spinner waiters = confirm.findViewById(R.id.waiter_name);
        waitFor(() -> waiters.getAdapter() != null);
        TextView found = confirm.findViewById(R.id.customer_msg);
        click(confirm, R.id.customer_search_btn);
        assertEquals("请输入电话或卡号", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.customer_key, "13900000000");
        click(confirm, R.id.customer_search_btn);
        waitFor(() -> "该会员不存在".equals(found.getText().toString()));
        type(confirm, R.id.customer_key, "880001");
        click(confirm, R.id.customer_search_btn);
        waitFor(() -> "王五 13800000001".equals(found.getText().toString()));
        click(confirm, R.id.customer_cancel_btn);
        assertEquals(View.GONE, confirm.findViewById(R.id.customer_msg_ll).getVisibility());
        click(confirm, R.id.confirm_btn);
        SubmitOrdersInfo info = result(confirm);
        assertEquals(0, info.getMid());
        assertEquals("", info.getmName());
    }
}
