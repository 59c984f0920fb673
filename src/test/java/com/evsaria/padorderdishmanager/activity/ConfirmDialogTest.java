/*
 * Drives ConfirmDialog on its own against the local server. The tests cover the waiter list and
 * its remembered default, password mode, member lookup, and the refusal when the waiter list never
 * arrives. A successful confirm finishes the dialog with result code 1 and a SubmitOrdersInfo
 * extra, which result() reads back. Every server answer reaches the UI thread as a posted
 * callback, so checks that depend on one go through waitFor.
 */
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
        // Each call builds and fully sets up a fresh dialog, which issues its own requests.
        Intent intent = new Intent(app, ConfirmDialog.class).putExtra("orderId", 0);
        return Robolectric.buildActivity(ConfirmDialog.class, intent).setup().get();
    }

    private static SubmitOrdersInfo result(ConfirmDialog confirm) {
        // Checking isFinishing first makes a refused confirm fail here, not later on a null result
        // intent.
        assertTrue(confirm.isFinishing());
        assertEquals(1, shadowOf(confirm).getResultCode());
        return (SubmitOrdersInfo) shadowOf(confirm).getResultIntent().getSerializableExtra("submitOrdersInfo");
    }

    private static void type(ConfirmDialog confirm, int id, String text) {
        ((EditText) confirm.findViewById(id)).setText(text);
    }

    /** Searches the member by the key and waits for the panel to show the given text. */
    private static void search(ConfirmDialog confirm, String key, String shown) {
        type(confirm, R.id.customer_key, key);
        click(confirm, R.id.customer_search_btn);
        TextView found = confirm.findViewById(R.id.customer_msg);
        // The lookup answer arrives asynchronously, so the test polls the panel text instead of
        // checking it once.
        waitFor(() -> shown.equals(found.getText().toString()));
    }

    @Test
    public void waiterComesFromTheListWithTheRememberedOnePreselected() {
        // Saved before opening so the dialog reads 2 and preselects the second of the two waiters.
        prefs().edit().putInt("default_waiter_id", 2).commit();
        ConfirmDialog confirm = open();
        Spinner waiters = confirm.findViewById(R.id.waiter_name);
        waitFor(() -> waiters.getAdapter() != null);
        assertEquals(2, waiters.getAdapter().getCount());
        assertEquals(1, waiters.getSelectedItemPosition());
        waiters.setSelection(0);
        // Choosing the first entry writes 1 back, and that write happens only once the looper
        // delivers the selection, hence the wait.
        waitFor(() -> prefs().getInt("default_waiter_id", -1) == 1);
        type(confirm, R.id.people_count_et, "3");
        click(confirm, R.id.confirm_btn);
        SubmitOrdersInfo info = result(confirm);
        // The result carries 1001 while the preference holds 1, so the saved default and the
        // submitted waiter id are different values.
        assertEquals(1001, info.getWaiterId());
        assertEquals("张三", info.getWaiterName());
        assertEquals(3, info.getpCount());
    }

    @Test
    public void passwordModeChecksTheAccountOnTheServer() {
        // With use_psw set to 0, the dialog shows account and password fields instead of the
        // spinner, as the two visibility checks confirm.
        prefs().edit().putInt("use_psw", 0).commit();
        ConfirmDialog confirm = open();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.use_pssw).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.dont_use_pwd).getVisibility());
        // Empty credentials are refused at once with a toast, before any request is sent.
        click(confirm, R.id.confirm_btn);
        assertEquals("请输入正确的服务员信息", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.waiter_account, "lisi");
        type(confirm, R.id.waiter_pwd, "123456");
        click(confirm, R.id.confirm_btn);
        // The wrong password is rejected by the server, so the toast arrives later and the dialog
        // stays open.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        type(confirm, R.id.waiter_pwd, "654321");
        click(confirm, R.id.confirm_btn);
        waitFor(confirm::isFinishing);
        SubmitOrdersInfo info = result(confirm);
        assertEquals(1002, info.getWaiterId());
        assertEquals("李四", info.getWaiterName());
        // No guest count was typed in this mode, so pCount stays 0.
        assertEquals(0, info.getpCount());
    }

    @Test
    public void memberIsFoundByPhoneOrCardAndCanBeDropped() {
        ConfirmDialog confirm = open();
        Spinner waiters = confirm.findViewById(R.id.waiter_name);
        waitFor(() -> waiters.getAdapter() != null);
        // An empty key is refused with a toast before any lookup.
        click(confirm, R.id.customer_search_btn);
        assertEquals("请输入电话或卡号", ShadowToast.getTextOfLatestToast());
        search(confirm, "13900000000", "该会员不存在");
        search(confirm, "880001", "王五 13800000001");
        // Cancelling hides the member panel, and the result then has mid 0 and an empty name.
        click(confirm, R.id.customer_cancel_btn);
        assertEquals(View.GONE, confirm.findViewById(R.id.customer_msg_ll).getVisibility());
        click(confirm, R.id.confirm_btn);
        SubmitOrdersInfo info = result(confirm);
        assertEquals(0, info.getMid());
        assertEquals("", info.getmName());

        // In a fresh dialog, a failed search that follows a successful one must also drop the
        // member, so mid is 0 again.
        ConfirmDialog again = open();
        Spinner againWaiters = again.findViewById(R.id.waiter_name);
        waitFor(() -> againWaiters.getAdapter() != null);
        search(again, "880001", "王五 13800000001");
        search(again, "13900000000", "该会员不存在");
        click(again, R.id.confirm_btn);
        assertEquals(0, result(again).getMid());
    }

    @Test
    public void confirmWithoutTheWaiterListIsRefused() {
        // With the server stopped, the waiter list never arrives, so confirm has no waiter to send
        // and is refused.
        server.stop();
        ConfirmDialog confirm = open();
        click(confirm, R.id.confirm_btn);
        assertEquals("没有服务员", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }
}
