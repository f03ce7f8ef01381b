/*
 * Exercises the My page and the screens it opens for one logged-in worker: profile and role
 * labels, a head photo through pick, crop and upload, sex and birthday edits, invitation binding,
 * messages and the entry buttons. worker() sets up the account, including the deposit pref the
 * invitation entry checks, and my() waits for the page's replies before a test goes on. Each next
 * screen is started by hand from the intent the previous one fired, and results go back through
 * receiveResult or onActivityResult. Several tests only check that bad replies or missing keys
 * leave a screen standing with no loading dialog left open.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.Gallery;
import com.solvenex.worker.R;
import com.solvenex.worker.listener.RequestListener;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.view.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;

/**
 * Native graphics, so decoded and cropped bitmaps carry real pixels for the colour check in
 * showsPhoto.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest extends AppTestBase {

    /** A verified mail courier with deposit, logged in. */
    private JSONObject worker() {
        JSONObject w = loggedIn("13800000009", "1", "3");
        // The deposit is set on the server record and in the price pref, which the invitation
        // entry reads; a price of 0.00 makes it ask for a deposit.
        w.fluentPut("subsidiary", "顺丰速运").fluentPut("price", "99.00").fluentPut("price_mortgage", "99.00");
        SharedUtil.setString(context, "price", "99.00");
        return w;
    }

    /** MyActivity once its getInfo and unread-count replies are shown. */
    private MyActivity my() throws InterruptedException {
        MyActivity a = start(MyActivity.class);
        // The badge turns visible only after the replies are in, so labels read earlier could
        // still hold their defaults.
        waitFor(() -> a.findViewById(R.id.no_read_message).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void pickItem(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the gallery in the head dialog and the first choice in the sex and
        // birthday-type dialogs.
        shadowOf(dialog).clickOnItem(index);
    }

    private void assertStarted(Activity a, Class<?> type) {
        Intent next = nextStarted(a);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    private static String age(LocalDate birthday) {
        // Computed from today's date, so the expected age stays right in later years.
        return "年龄：" + Period.between(birthday, LocalDate.now()).getYears();
    }

    @Test
    public void myPageShowsTheProfileFromTheServer() throws Exception {
        worker().put("realname", "李四");
        MyActivity a = my();
        assertEquals("李四（邮寄员）", text(a, R.id.my_txt_name));
        assertEquals("公司：顺丰速运", text(a, R.id.txt_my_company));
        assertEquals("13800000009", text(a, R.id.txt_my_phone));
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_ll_info).getVisibility());
        // The name from the reply is also saved to the name pref.
        assertEquals("李四", SharedUtil.getString(context, "name"));
    }

    @Test
    public void roleLabelsFollowRoleAndCompany() throws Exception {
        // A different subsidiary changes the role label for the same worker.
        worker().put("subsidiary", "德邦物流");
        MyActivity a = my();
        assertEquals("张三（物流员）", text(a, R.id.my_txt_name));
        // With state pref 0 the company label switches to the school or estate prefix at once,
        // while the name label changes only after the reply, hence the wait.
        SharedUtil.setString(context, "state", "0");
        MyActivity b = start(MyActivity.class);
        assertEquals("学校/小区：德邦物流", text(b, R.id.txt_my_company));
        waitFor(() -> "张三（代取员）".equals(text(b, R.id.my_txt_name)));
    }

    @Test
    public void loggedOutMyPageAsksToLogIn() throws Exception {
        // No login: the name shows a login prompt, the info block is gone and the head opens the
        // login screen.
        MyActivity a = start(MyActivity.class);
        assertEquals("请先登录", text(a, R.id.my_txt_name));
        assertEquals(View.GONE, a.findViewById(R.id.my_ll_info).getVisibility());
        click(a, R.id.my_img_head);
        assertStarted(a, LoginActivity.class);
    }

    @Test
    public void headPhotoFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        JSONObject w = worker();
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "gallery.jpg");
        // 600 by 400 in one colour: not square, so a square head proves the crop ran, and the
        // centre pixel stays checkable after JPEG loss.
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The gallery entry's content Uri becomes the pick result.
        Uri picked = Gallery.install().add(photo.getAbsolutePath());
        // Granted up front so picking starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);

        MyActivity a = my();
        click(a, R.id.my_img_head);
        pickItem(0);
        // Item 0 starts the pick for a result; answering it with the Uri makes MyActivity start
        // the crop.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop uses request code 1103, the code loadingDialogsCloseWhenNoRequestGoesOut passes
        // in directly.
        assertEquals(1103, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity c = start(CropActivity.class, crop.intent);
        click(c, R.id.controller_jiancai_ok);
        assertTrue(c.isFinishing());
        // The crop's own result goes back to MyActivity, which then uploads it.
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

        // The upload writes head_oss on the server record and the same URL into the head_photo
        // pref.
        waitFor(() -> !w.getString("head_oss").isEmpty());
        String url = w.getString("head_oss");
        waitFor(() -> url.equals(SharedUtil.getString(context, "head_photo")));
        assertTrue(showsPhoto(a));
        // A new My page loads the head the server now serves.
        MyActivity b = start(MyActivity.class);
        waitFor(() -> showsPhoto(b));
    }

    /** The head view shows the square crop of the magenta photo. */
    private static boolean showsPhoto(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.my_img_head)).getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Thresholds rather than exact magenta allow for JPEG colour drift.
        return b.getWidth() == b.getHeight() && Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) > 200;
    }

    @Test
    public void profileShowsAndChangesSexAndBirthday() throws Exception {
        // adress, as the field is named, comes back as the area label.
        JSONObject w = worker().fluentPut("adress", "北京市海淀区");
        PersonalInformationActivity p = start(PersonalInformationActivity.class);
        waitFor(() -> "张三".equals(text(p, R.id.txt_personal_name)));
        assertEquals("电话：13800000009", text(p, R.id.txt_personal_phone));
        // ID number, sex and birthday come from the record loggedIn made.
        assertEquals("身份证号码：110101199003071234", text(p, R.id.txt_personal_idcard));
        assertEquals("性别：男", text(p, R.id.txt_personal_sex));
        assertEquals("真实生日：1990-03-07", text(p, R.id.txt_personal_real_birthday));
        assertEquals(age(LocalDate.of(1990, 3, 7)), text(p, R.id.txt_personal_age));
        assertEquals("负责区域：", text(p, R.id.txt_personal_area_name));
        assertEquals("北京市海淀区", text(p, R.id.txt_personal_area));

        // Item 0 of the sex dialog is female, stored on the server as 0.
        click(p, R.id.txt_check_sex);
        pickItem(0);
        waitFor(() -> "性别：女".equals(text(p, R.id.txt_personal_sex)));
        assertEquals("0", w.getString("sex"));

        click(p, R.id.txt_check_birthday);
        // The birthday picker is a popup of three wheels.
        View pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pick.findViewById(R.id.year)).setCurrentItem(1995 - 1950);
        ((WheelView) pick.findViewById(R.id.month)).setCurrentItem(5);
        ((WheelView) pick.findViewById(R.id.day)).setCurrentItem(14);
        // Wheel indices are zero-based: month index 5 is the sixth month, day index 14 the
        // fifteenth, and the year index counts from the wheel's first year, the one subtracted
        // above.
        pick.findViewById(R.id.set).performClick();
        // A chosen date then asks for the birthday type; item 0 stores birthdayt 0 and the date as
        // yyyyMMdd.
        assertEquals("请选择生日类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pickItem(0);
        waitFor(() -> "真实生日：1995-06-15".equals(text(p, R.id.txt_personal_real_birthday)));
        assertEquals(age(LocalDate.of(1995, 6, 15)), text(p, R.id.txt_personal_age));
        assertEquals("19950615", w.getString("birthday"));
        assertEquals("0", w.getString("birthdayt"));
    }

    @Test
    public void birthdayAfterTodayIsRefused() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Only month and day are turned, so the year stays where the wheel opens; on the year's
        // last day tomorrow falls in the next year and the test is skipped.
        assumeTrue(tomorrow.getYear() == LocalDate.now().getYear());
        JSONObject w = worker();
        PersonalInformationActivity p = start(PersonalInformationActivity.class);
        waitFor(() -> "张三".equals(text(p, R.id.txt_personal_name)));
        click(p, R.id.txt_check_birthday);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pick = popup.getContentView();
        ((WheelView) pick.findViewById(R.id.month)).setCurrentItem(tomorrow.getMonthValue() - 1);
        ((WheelView) pick.findViewById(R.id.day)).setCurrentItem(tomorrow.getDayOfMonth() - 1);
        pick.findViewById(R.id.set).performClick();
        waitForToast("真实生日不能大于当前日期");
        // A refused date keeps the popup open and leaves the server's birthday empty.
        assertTrue(popup.isShowing());
        assertEquals("", w.getString("birthday"));
    }

    @Test
    public void invitationCodeIsBoundOnceToAnotherWorker() throws Exception {
        JSONObject w = worker();
        JSONObject friend = server.addWorker("13800000010", "abc123");
        SharedUtil.setString(context, "price", "0.00");
        MyActivity a = my();
        click(a, R.id.ll_invate);
        // Without a deposit the entry only toasts and starts nothing.
        waitForToast("请缴纳押金");
        assertNull(nextStarted(a));

        SharedUtil.setString(context, "price", "99.00");
        click(a, R.id.ll_invate);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = nextStarted(a);
        // An empty phone extra means no inviter yet, so the field is editable and submit visible.
        assertEquals("", open.getStringExtra("phone"));
        InvateActivity inv = start(InvateActivity.class, open);
        assertEquals(View.GONE, inv.findViewById(R.id.txt_bind_phone).getVisibility());
        assertEquals(View.VISIBLE, inv.findViewById(R.id.txt_invate_sure).getVisibility());
        // Checked in turn: an unknown phone, the worker's own phone, then another worker's, which
        // binds that worker as inviter and finishes the form; the pauses keep consecutive submits
        // apart.
        type(inv, R.id.edt_invate, "13900000000");
        click(inv, R.id.txt_invate_sure);
        waitForToast("邀请码不存在");
        Thread.sleep(1000);
        type(inv, R.id.edt_invate, "13800000009");
        click(inv, R.id.txt_invate_sure);
        waitForToast("不能填写自己的邀请码");
        Thread.sleep(1000);
        type(inv, R.id.edt_invate, "13800000010");
        click(inv, R.id.txt_invate_sure);
        waitForToast("提交成功，请通知您的好友领取奖励");
        assertTrue(inv.isFinishing());
        assertEquals(friend.getString("worker_id"), w.getString("inviter"));

        click(a, R.id.ll_invate);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        InvateActivity bound = start(InvateActivity.class, nextStarted(a));
        // Once bound, the form shows the inviter's phone as hint, disables the field and hides
        // submit.
        assertEquals("13800000010", ((EditText) bound.findViewById(R.id.edt_invate)).getHint().toString());
        assertFalse(bound.findViewById(R.id.edt_invate).isEnabled());
        assertEquals(View.VISIBLE, bound.findViewById(R.id.txt_bind_phone).getVisibility());
        assertEquals(View.GONE, bound.findViewById(R.id.txt_invate_sure).getVisibility());
    }

    @Test
    public void messagesAreCountedListedAndRead() throws Exception {
        JSONObject w = worker();
        // After this message the page reports two of each kind.
        server.profile.sendMessage(w, "1", "新订单", "您有一个新订单待处理");
        MyActivity a = my();
        click(a, R.id.rl_my_message);
        Intent open = nextStarted(a);
        assertEquals("2", open.getStringExtra("system_message"));
        assertEquals("2", open.getStringExtra("order_message"));
        MessageActivity m = start(MessageActivity.class, open);
        assertEquals("2", text(m, R.id.txt_system_message_number));
        assertEquals("2", text(m, R.id.txt_order_message_number));

        click(m, R.id.ll_system_message_go);
        SystemMessageActivity sys = start(SystemMessageActivity.class, nextStarted(m));
        String content = readFirst(sys, R.id.list_system_message, "系统升级通知", ReadSystemMessageActivity.class);
        assertEquals("平台将于本周日凌晨2点至4点升级维护，期间暂停接单。", content);

        Thread.sleep(1000);
        click(m, R.id.ll_order_message_go);
        OrderMessageActivity ord = start(OrderMessageActivity.class, nextStarted(m));
        assertEquals("您有一个新订单待处理", readFirst(ord, R.id.list_order_message, "新订单", ReadOrderMessageActivity.class));

        MessageActivity again = start(MessageActivity.class, open);
        // Reading one message of each kind lowers each count by one.
        waitFor(() -> "1".equals(text(again, R.id.txt_system_message_number))
                && "1".equals(text(again, R.id.txt_order_message_number)));
    }

    /** Waits for the list, taps its first row and answers the content its Read screen shows. */
    private String readFirst(Activity list, int listId, String title, Class<? extends Activity> reader) throws Exception {
        ListView view = list.findViewById(listId);
        waitFor(() -> view.getAdapter() != null);
        // populateItems lays out the rows so getChildAt(0) exists; both message lists use the same
        // row ids.
        shadowOf(view).populateItems();
        View row = view.getChildAt(0);
        assertEquals(title, ((TextView) row.findViewById(R.id.txt_order_message_title)).getText().toString());
        row.findViewById(R.id.rl_order_message_read).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent read = nextStarted(list);
        assertEquals(reader.getName(), read.getComponent().getClassName());
        return text(start(reader, read), R.id.txt_system_content);
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        worker();
        MyActivity a = my();
        // The arrays pair each entry with the screen it opens, by index.
        int[] ids = {R.id.ll_personal_information, R.id.ll_wallet, R.id.ll_statis, R.id.ll_share, R.id.ll_set, R.id.ll_dengji};
        Class<?>[] screens = {PersonalInformationActivity.class, MyWalletActivity.class, StatisActivity.class,
                ShareActivity.class, SetActivity.class, MyDdengjiActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertStarted(a, screens[i]);
        }
        // The work and order entries also finish MyActivity, so the order entry is tried on a new
        // instance.
        click(a, R.id.ll_my_work);
        assertStarted(a, WorkActivity.class);
        assertTrue(a.isFinishing());
        MyActivity b = start(MyActivity.class);
        click(b, R.id.ll_my_order);
        assertStarted(b, OrderActivity.class);
        assertTrue(b.isFinishing());

        // verify 1 makes the wallet entry toast and start nothing.
        SharedUtil.setString(context, "verify", "1");
        click(b, R.id.ll_wallet);
        waitForToast("请先成为代取员或邮寄员");
        assertNull(nextStarted(b));
    }

    /** Hands each of the screen's request codes a body no entity maps from. */
    private static void unmappable(RequestListener screen, int... whats) {
        for (int what : whats) {
            // A JSON array where an object is expected; each screen passes if nothing throws.
            reply(screen, what, "[]");
        }
    }

    @Test
    public void unmappableRepliesLeaveEveryScreenStanding() throws Exception {
        worker();
        unmappable(my(), 210, 160, 630, 1011, 16657);
        unmappable(start(MessageActivity.class), 1012, 16657);
        unmappable(start(SystemMessageActivity.class), 1013, 1015, 16657);
        unmappable(start(OrderMessageActivity.class), 1013, 1014, 16657);
        unmappable(start(PersonalInformationActivity.class), 209, 210, 220, 16657);
        unmappable(start(InvateActivity.class), 628, 16657);
    }

    @Test
    public void loadingDialogsCloseWhenNoRequestGoesOut() throws Exception {
        worker();
        // With an empty key pref none of these sends a request, and none may leave its loading
        // dialog open.
        SharedUtil.setString(context, "careteAesKey", "");
        start(PersonalInformationActivity.class);
        assertFalse(loading());
        InvateActivity inv = start(InvateActivity.class);
        type(inv, R.id.edt_invate, "13800000010");
        click(inv, R.id.txt_invate_sure);
        assertFalse(loading());
        File head = new File(context.getFilesDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(head)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A crop result with code 1103 and the file path in dstPath, to reach the upload step.
        start(MyActivity.class).onActivityResult(1103, Activity.RESULT_OK, new Intent().putExtra("dstPath", head.getPath()));
        assertFalse(loading());

        // Offline is the second case; the pause lets the repeated submit through again.
        offline();
        start(PersonalInformationActivity.class);
        assertFalse(loading());
        Thread.sleep(1000);
        click(inv, R.id.txt_invate_sure);
        assertFalse(loading());
    }

    @Test
    public void galleryPickWithoutAFilePathStartsNoCrop() throws Exception {
        worker();
        MyActivity a = start(MyActivity.class);
        // 1102 is the code the gallery pick returns on; an entry with no file path and an unknown
        // Uri both give no path, so no crop starts.
        a.onActivityResult(1102, Activity.RESULT_OK, new Intent().setData(Gallery.install().add(null)));
        a.onActivityResult(1102, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void messageListsComeAfterANewKey() throws Exception {
        // the server's RSA key (pref keyRsa), as the start screen leaves it, for the key renewal
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        worker();
        // The server forgets its session keys, so each list loads only after the screen gets a new
        // key; dropped again before the second list.
        server.dropKeys();
        ListView sys = start(SystemMessageActivity.class).findViewById(R.id.list_system_message);
        waitFor(() -> sys.getAdapter() != null);
        server.dropKeys();
        ListView ord = start(OrderMessageActivity.class).findViewById(R.id.list_order_message);
        waitFor(() -> ord.getAdapter() != null);
    }
}
