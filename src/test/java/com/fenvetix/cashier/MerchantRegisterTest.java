package com.fenvetix.cashier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.common.CommonBankListActivity;
import com.fenvetix.cashier.ui.common.CorrectMerchantInfoActivity;
import com.fenvetix.cashier.ui.common.MerchantRegisterActivity;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user who activates the cashier registers as a merchant in three steps; a refused registration is corrected. */
@RunWith(RobolectricTestRunner.class)
public class MerchantRegisterTest {

    /**
     * Clicking a photo opens a chooser whose list is the first child of dialog_content. Its second
     * item starts an activity for a result, answered with a 64×40 bitmap in the "data" extra.
     */
    private static void takePhoto(Activity form, String id) {
        CashierWorld.click(form, id);
        ListView sources = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(
                com.fenvetix.cashier.util.ResourceHelper.getId(form, "dialog_content"))).getChildAt(0);
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void merchantRegistersAndThePartnerHearsItIsActivated() {
        final CashierWorld world = new CashierWorld();
        world.startPayment(world.server.issue("u3", "13900139000", "MERCHANT_REGISTER", ""));
        Activity agreement = CashierWorld.open(CashierWorld.nextScreen(world.host));
        CashierWorld.click(agreement, "agree");
        Intent intent = CashierWorld.nextScreen(agreement);
        assertEquals(MerchantRegisterActivity.class.getName(), intent.getComponent().getClassName());
        final Activity form = CashierWorld.open(intent);

        // step 1: identity; an invalid identity card number is refused
        CashierWorld.type(form, "idCardId", "1101051990");
        CashierWorld.type(form, "realName", "张三");
        CashierWorld.type(form, "email", "zhang@example.com");
        CashierWorld.click(form, "btn_next_baseinfo");
        assertEquals("您未输入身份证号,或者输入不正确", ShadowToast.getTextOfLatestToast());
        CashierWorld.type(form, "idCardId", "110105199001011234");
        // Both photos are taken before the second "next", so step 1 is complete.
        takePhoto(form, "shoudan_id_photo_front");
        takePhoto(form, "shoudan_id_photo_back");
        CashierWorld.click(form, "btn_next_baseinfo");

        // step 2: the shop and its area
        CashierWorld.type(form, "businessName", "张三便利店");
        CashierWorld.click(form, "userAddress_province");
        CashierWorld.waitFor("the area picker", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so the loading dialog has to be passed over
                // to reach the picker itself.
                return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
            }
        });
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the picker fill its lists. Confirming without a choice keeps its default area.
        shadowOf(Looper.getMainLooper()).idle();
        areas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市-北京市-朝阳区", CashierWorld.text(form, "userAddress_province"));
        CashierWorld.type(form, "userAddress_homeAddr", "朝阳路1号");
        CashierWorld.click(form, "btn_next_merchant");

        // step 3: the settlement account
        CashierWorld.click(form, "accountType");
        ListView types = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(
                com.fenvetix.cashier.util.ResourceHelper.getId(form, "dialog_content"))).getChildAt(0);
        // The first account type is picked.
        types.performItemClick(types.getChildAt(0), 0, 0);
        CashierWorld.click(form, "bankName");
        Intent banks = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CommonBankListActivity.class.getName(), banks.getComponent().getClassName());
        OpenBankInfo bank = new OpenBankInfo();
        bank.bankName = "工商银行";
        bank.bankNo = "102";
        // The bank list is answered directly with its picked-bank result code and an OpenBankInfo.
        shadowOf(form).receiveResult(banks, CommonBankListActivity.RESULT_BANK_PICKED, new Intent().putExtra("openBankInfo", bank));
        CashierWorld.click(form, "subBankCode");
        Intent branches = shadowOf(form).getNextStartedActivityForResult().intent;
        // Extra names must match the ones the form reads, spelled exactly as given, "provice_"
        // included.
        shadowOf(form).receiveResult(branches, CorrectMerchantInfoActivity.QUERY_BANK_BRANCH_RESULT, new Intent()
                .putExtra("provice_name", "北京市").putExtra("provice_code", "110000").putExtra("area_name", "市辖区")
                .putExtra("area_code", "110100").putExtra("bank_branch_name", "营业部").putExtra("bank_branch_code", "10211010001"));
        CashierWorld.type(form, "accountNo", "6222020200112233445");
        CashierWorld.type(form, "accountName", "张三");
        CashierWorld.click(form, "btn_next_bank");

        CashierWorld.waitFor("the activation reported", new Callable<Boolean>() {
            public Boolean call() {
                return world.outcome.has("SUCCEED:MERCHANT_REGISTER");
            }
        });
        // This test adds no other merchant, so the first one is the one just registered.
        CashierServer.Merchant merchant = world.server.merchants.values().iterator().next();
        assertEquals("张三便利店", merchant.name);
        assertEquals("6222020200112233445", merchant.settleAccountNo);
        assertEquals("10211010001", merchant.registration.get("subBankCode"));
        assertEquals(2, merchant.idPhotos.size());
        // The partner's user u3 is now bound to the new merchant number.
        assertEquals(merchant.merchantNo, world.server.bindings.get("u3"));
        // the request is checked again: the new merchant's cashier menu opens
        CashierWorld.nextScreen(form, MainEntranceActivity.class);
        assertTrue(form.isFinishing());
    }

    private static byte[] jpeg(int color) {
        // Two different colours give two different photos to check both downloads against.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void theReviewRefusedTheAccountNumberAndTheMerchantCorrectsIt() {
        final CashierWorld world = new CashierWorld();
        final CashierServer.Merchant merchant = world.server.addMerchant("张三便利店", "13900139000", "");
        world.server.bindUser("u5", merchant);
        // Key and value pairs, a key at each even index. An odd length would overrun at i + 1.
        String[] registration = {"realName", "张三", "idCardId", "110105199001011234", "email", "zhang@example.com",
                "businessName", "张三便利店", "homeAddr", "朝阳路1号", "province", "110000", "provinceName", "北京市",
                "city", "110100", "cityName", "北京市", "district", "110105", "districtName", "朝阳区",
                "accountType", "0", "bankNo", "102", "bankName", "工商银行", "subBankCode", "10211010001",
                "accountNo", "6222020200112233", "accountName", "张三"};
        for (int i = 0; i < registration.length; i += 2) {
            merchant.registration.put(registration[i], registration[i + 1]);
        }
        // Kept the same as the registration's accountNo, as a submitted registration would hold.
        merchant.settleAccountNo = "6222020200112233";
        merchant.settleAccountName = "张三";
        merchant.idPhotos = Arrays.asList(jpeg(0xff3366cc), jpeg(0xffcc6633));
        // Status 0 with accountNo rejected is the state this test corrects from. Afterwards it
        // expects status 3 and nothing rejected.
        merchant.status = 0;
        merchant.rejected.add("accountNo");

        world.startPayment(world.server.issue("u5", "13900139000", "CORRECT_MERCHANT_INFO", ""));
        Activity agreement = CashierWorld.open(CashierWorld.nextScreen(world.host));
        CashierWorld.click(agreement, "agree");
        Intent intent = CashierWorld.nextScreen(agreement);
        assertEquals(CorrectMerchantInfoActivity.class.getName(), intent.getComponent().getClassName());
        final Activity form = CashierWorld.open(intent);

        // the registration as submitted, with both photos downloaded; only the refused account number is open to change
        CashierWorld.waitFor("the registration shown", new Callable<Boolean>() {
            public Boolean call() {
                // The fields fill before the photos download, so both images are waited for as
                // well.
                return CashierWorld.text(form, "accountNo").equals("6222020200112233")
                        && ((ImageView) CashierWorld.view(form, "shoudan_id_photo_front")).getDrawable() instanceof BitmapDrawable
                        && ((ImageView) CashierWorld.view(form, "shoudan_id_photo_back")).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("110105199001011234", CashierWorld.text(form, "idCardId"));
        // Shown here with no separators, unlike the hyphenated picker result in the registration
        // form.
        assertEquals("北京市北京市朝阳区", CashierWorld.text(form, "userAddress_province"));
        assertEquals("工商银行", CashierWorld.text(form, "bankName"));
        assertEquals("营业部", CashierWorld.text(form, "subBankCode"));
        // Only rejected fields can take focus, and the rejected one's tag turns fenvetix_orange.
        assertFalse(CashierWorld.view(form, "businessName").isFocusable());
        assertTrue(CashierWorld.view(form, "accountNo").isFocusable());
        assertEquals(form.getResources().getColor(com.fenvetix.cashier.util.ResourceHelper.getColor(form, "fenvetix_orange")),
                ((android.widget.TextView) CashierWorld.view(form, "bank_account_tag")).getCurrentTextColor());

        CashierWorld.type(form, "accountNo", "6222020200998877665");
        CashierWorld.click(form, "shoudan_register_comfirm");
        // the request's own check was reported as PARAM_VALIDATION already; the screen reports the correction as DEVICE_BIND
        CashierWorld.waitFor("the correction reported", new Callable<Boolean>() {
            public Boolean call() {
                return world.outcome.has("SUCCEED:DEVICE_BIND");
            }
        });
        assertEquals("6222020200998877665", merchant.settleAccountNo);
        assertEquals("110105199001011234", merchant.registration.get("idCardId"));
        assertTrue(merchant.rejected.isEmpty());
        assertEquals(3, merchant.status);
        assertEquals(2, merchant.idPhotos.size());
        // the request is checked again: nothing left to correct, the merchant's menu opens
        CashierWorld.nextScreen(form, MainEntranceActivity.class);
    }
}
