/*
 * Drives PayActivity under Robolectric against the server that TestApp starts, logged in as
 * account 1001, reading and editing that server's state JSON directly. Each test builds an order
 * Bundle with order(), opens the screen with open() and taps views. It then checks the payment
 * check boxes, the latest alert dialog's message, whether the screen finished and with what result
 * code, or the server's wallets, orders and alipayTrades entries. Static userPays flags on PayTask
 * and WXAPIFactory decide whether each SDK answers paid. tearDown resets those flags and
 * AppConfig.moneyEnabled, because static state would otherwise carry into the next test.
 */
package com.elnoren.mobile.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Iterator;

/** Paying as the logged-in zhangsan (1001), whose wallet the stand-in server seeds with ¥50. */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

    /**
     * A fresh server is started in every setUp, so each test's first order is o1 and the wallet
     * starts at 5000 again.
     */
    private StubServer server;
    /**
     * The controller and screen hold the one open PayActivity; open() closes the previous one
     * first, and close() nulls the controller so that a second close in tearDown does nothing.
     */
    private ActivityController<PayActivity> controller;
    private PayActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Logging in before each test makes the screen's wallet and order calls belong to account
        // 1001, the key that wallet() reads.
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
        close();
        // These flags are static, so a test that set them to paid would otherwise leave later
        // tests paying.
        setPaid(PayTask.class, false);
        setPaid(WXAPIFactory.class, false);
        com.fanzhou.AppConfig.moneyEnabled = true;
    }

    /** The billing stand-ins answer unpaid; only a test sets them to paid. */
    private static void setPaid(Class<?> sdk, boolean paid) throws Exception {
        // The field is set with a null target, so it must be static; setAccessible lets the test
        // reach it whatever its visibility.
        Field field = sdk.getDeclaredField("userPays");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /**
     * Builds the extras PayActivity reads: money as an int and again inside the params JSON, an
     * orderInfo string with params and params_sign, and the red packet id. Money is in hundredths
     * of the displayed amount: order(10000, null) shows ¥100.
     */
    private static Bundle order(int money, String redPacketId) throws Exception {
        JSONObject params = new JSONObject().put("money", money);
        if (redPacketId != null) {
            params.put("id", redPacketId);
        }
        Bundle args = new Bundle();
        args.putInt("money", money);
        // params is put in as a string, so orderInfo holds JSON encoded inside a JSON string.
        args.putString("orderInfo", new JSONObject().put("params", params.toString()).put("params_sign", "s").toString());
        args.putString("id", redPacketId);
        return args;
    }

    private void open(Bundle args) throws Exception {
        // Closing first keeps at most one PayActivity alive, so the shadow lookups below always
        // read the current screen.
        close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtras(args);
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        screen = controller.get();
        // setup() runs the activity through resume; the screen counts as ready once its OK button
        // is visible.
        TestApp.idleUntil(() -> screen.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private boolean checked(int box) {
        return ((CheckBox) screen.findViewById(box)).isChecked();
    }

    private boolean shown(int row) {
        return screen.findViewById(row).getVisibility() == View.VISIBLE;
    }

    private void tap(int view) {
        screen.findViewById(view).performClick();
        TestApp.idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one has been dismissed, so
        // awaitDialog is not satisfied by a dialog that has already closed.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void awaitDialog(String message) throws Exception {
        // The assert after the wait reports the actual message if the wait ends without a match.
        TestApp.idleUntil(() -> message.equals(dialogMessage()));
        assertEquals(message, dialogMessage());
    }

    private int wallet() throws Exception {
        // Amounts are in hundredths, so the seeded 5000 is the ¥50 balance that the screen shows.
        return server.state.getJSONObject("wallets").getInt("1001");
    }

    private void paidWith(int resultCode) throws Exception {
        // A payment counts as done only when the screen finishes; the result code tells paid from
        // cancelled.
        TestApp.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(resultCode, shadowOf(screen).getResultCode());
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Only the WeChat tests call this, before they open the screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers by starting the app's entry screen, as the system starts it. */
    private void weChatAnswers() throws Exception {
        // Takes the intent PayActivity started, checks that it targets WXPayEntryActivity, and
        // runs that activity with it, which must finish as soon as it is set up.
        TestApp.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void methodsFollowTheOrderAndTheLastChoiceIsKept() throws Exception {
        // 10000 is above the 5000 balance, so the wallet row is masked and left unchecked, and
        // WeChat is checked instead.
        open(order(10000, null));
        assertEquals("¥100", ((TextView) screen.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals("当前余额：¥50元", ((TextView) screen.findViewById(R.id.tv_balances)).getText().toString());
        assertTrue(shown(R.id.vWalletMask));
        assertFalse(checked(R.id.cb_wallet_selected));
        assertTrue(checked(R.id.cb_wx_selected));

        Bundle noWallet = order(1000, null);
        // Category 2 removes the wallet row entirely, leaving WeChat as the choice.
        noWallet.putInt("category", 2);
        open(noWallet);
        assertFalse(shown(R.id.vg_wallet_pay));
        assertTrue(checked(R.id.cb_wx_selected));

        Bundle prize = order(1000, null);
        // With prize_sign set, tapping Alipay does not take the choice away from the wallet.
        prize.putInt("prize_sign", 1);
        open(prize);
        tap(R.id.vg_ali_pay);
        assertTrue(checked(R.id.cb_wallet_selected));
        assertFalse(checked(R.id.cb_ali_selected));

        // A zero amount hides both outside methods, leaving only the wallet.
        open(order(0, null));
        assertFalse(shown(R.id.vg_wx_pay));
        assertFalse(shown(R.id.vg_ali_pay));
        assertTrue(checked(R.id.cb_wallet_selected));

        // 1000 fits the balance, so the wallet starts checked; after the user picks Alipay, the
        // next screen opens with Alipay checked, so the choice outlives the screen.
        open(order(1000, null));
        assertTrue(checked(R.id.cb_wallet_selected));
        tap(R.id.vg_ali_pay);
        assertFalse(checked(R.id.cb_wallet_selected));
        open(order(1000, null));
        assertTrue(checked(R.id.cb_ali_selected));
        assertFalse(checked(R.id.cb_wallet_selected));
    }

    @Test
    public void walletPaysFromTheBalanceAfterConfirmingAndRefusesTooSmallABalance() throws Exception {
        open(order(1000, null));
        tap(R.id.btnOk);
        // The balance is untouched until the confirm dialog's positive button is pressed; then
        // 5000 − 1000 leaves 4000.
        awaitDialog("您确定要使用钱包进行支付吗？");
        assertEquals(5000, wallet());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        paidWith(Activity.RESULT_OK);
        assertEquals(4000, wallet());

        open(order(1000, null));
        // The balance drops to 500 after the screen has loaded with ¥50, so the refusal must come
        // from the server at payment time, and the balance stays 500.
        server.state.getJSONObject("wallets").put("1001", 500);
        tap(R.id.btnOk);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("余额不足");
        assertFalse(screen.isFinishing());
        assertEquals(500, wallet());
    }

    @Test
    public void weChatAnswersUnpaidAndTheScreenSaysSoAndStays() throws Exception {
        installWeChat();
        open(order(1000, null));
        tap(R.id.vg_wx_pay);
        tap(R.id.btnOk);
        weChatAnswers();
        awaitDialog("支付失败！");
        assertFalse(screen.isFinishing());
        // Each test starts a fresh server, so o1 is the order this screen created.
        assertEquals("1", server.state.getJSONObject("orders").getJSONObject("o1").getString("type"));
    }

    @Test
    public void alipayUnpaidStaysAndPaidIsVerified() throws Exception {
        open(order(1000, null));
        tap(R.id.vg_ali_pay);
        tap(R.id.btnOk);
        awaitDialog("支付失败！");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(screen.isFinishing());
        assertFalse(server.state.getJSONObject("orders").getJSONObject("o1").getBoolean("paid"));

        // From here the Alipay SDK answers paid, and the second OK creates order o2.
        setPaid(PayTask.class, true);
        // Alipay's side tells the app's server that the next order's trade is paid
        server.state.getJSONObject("alipayTrades").put("o2", true);
        tap(R.id.btnOk);
        paidWith(Activity.RESULT_OK);
        assertTrue(server.state.getJSONObject("orders").getJSONObject("o2").getBoolean("paid"));
        assertEquals(5000, wallet());
    }

    @Test
    public void anOutsideStartOfTheWeChatEntryIsNoAnswer() throws Exception {
        installWeChat();
        open(order(1000, null));
        tap(R.id.vg_wx_pay);
        tap(R.id.btnOk);
        // This intent was not started by the pay screen and carries only an error code of 0; the
        // entry screen finishes, and the pay screen must neither finish nor mark o1 paid.
        Intent outside = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("wxapi_err_code", 0);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, outside).setup().get().isFinishing());
        TestApp.idle();
        assertFalse(screen.isFinishing());
        assertFalse(server.state.getJSONObject("orders").getJSONObject("o1").getBoolean("paid"));
    }

    @Test
    public void anAlipayResultThatAlipayDidNotPayIsRefused() throws Exception {
        // The SDK answers paid, but alipayTrades has no o1 entry, so the server does not confirm
        // the trade and the screen shows the failure.
        setPaid(PayTask.class, true);
        open(order(1000, null));
        tap(R.id.vg_ali_pay);
        tap(R.id.btnOk);
        awaitDialog("支付失败！");
        assertFalse(screen.isFinishing());
        assertFalse(server.state.getJSONObject("orders").getJSONObject("o1").getBoolean("paid"));
    }

    @Test
    public void aRedPacketWaitsForTheServersPayStatus() throws Exception {
        installWeChat();
        setPaid(WXAPIFactory.class, true);
        Bundle redPacket = order(1000, "rp1");
        redPacket.putInt("category", 3);
        // Category 3 with a receiver id makes this a red packet payment, which the title check
        // confirms.
        redPacket.putString("toUid", "1002");
        open(redPacket);
        assertEquals("发红包", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        tap(R.id.vg_wx_pay);
        tap(R.id.btnOk);
        weChatAnswers();
        // Even after WeChat's paid answer, a red packet screen stays open until the server reports
        // the order as paid.
        assertFalse(screen.isFinishing());

        // WeChat's server tells the app's server that the order is paid
        JSONObject orders = server.state.getJSONObject("orders");
        // The server chose the order id, so the loop finds the order by its redPacketId.
        for (Iterator<String> ids = orders.keys(); ids.hasNext(); ) {
            JSONObject order = orders.getJSONObject(ids.next());
            if ("rp1".equals(order.getString("redPacketId"))) {
                order.put("paid", true);
            }
        }
        // Advances the main looper by one second of virtual time, running tasks posted with delays
        // in that span so the screen can check the status again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        paidWith(Activity.RESULT_OK);
    }
}
