/*
 * Drives the four verification forms end to end against the test server. Fields are typed, a
 * region is chosen through the region picker, and each photo slot goes through the chooser, a
 * gallery or camera answer and the crop screen. The submit is then judged by the application the
 * server records. The helpers chain screens by taking the next activity started for result from
 * the shadow activity and feeding back the result that screen set. Further tests cover validation
 * toasts, the crop screen alone, the success screen, unparseable replies, gallery answers without
 * a file, and the region picker offline or after a pause.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.Gallery;
import com.solvenex.worker.R;
import com.solvenex.worker.entity.ShengItem;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class VerifyTest extends AppTestBase {
    /**
     * ID number used by every form; the validation test swaps its last character for a lower-case
     * x to fail the format check.
     */
    private static final String IDCARD = "330106199501011234";
    /** ButtonUtils ignores a photo tap within 1 s of the last one (real time, across tests). */
    private static long lastPhotoTap;
    /**
     * Fake media store installed before each test. gallery.add turns a file path into a content
     * Uri, and the tests use add(null) for an entry with no file path.
     */
    private Gallery gallery;

    @Before
    public void media() {
        // Granted before every test so the photo steps can start the gallery or camera picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        gallery = Gallery.install();
    }

    /** A 200x100 photo as a camera would write it. */
    private static void jpeg(OutputStream out) throws Exception {
        // 200x100 is the size the crop assertions start from: 80% of it is 160x80, and 80x160
        // after one rotation.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // The stream is closed here, so each caller passes a fresh stream and must not use it
        // afterwards.
        out.close();
    }

    private File photoFile() throws Exception {
        // nanoTime in the name makes each call write a new file.
        File f = new File(context.getCacheDir(), "DCIM_" + System.nanoTime() + ".jpg");
        jpeg(new FileOutputStream(f));
        return f;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so results delivered with
        // receiveResult are handled before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a photo slot and picks 相册 (or 拍照) in the chooser; returns the picker it starts. */
    private ShadowActivity.IntentForResult tap(Activity a, int slot, boolean camera) throws Exception {
        // Waits out the rest of 1100 ms since the last tap. For example, a last tap at t=5000 and
        // now=5400 sleeps 700 ms. On the first tap lastPhotoTap is 0, so wait is negative and
        // there is no sleep.
        long wait = lastPhotoTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        click(a, slot);
        // Recorded after the click, so the next wait counts from this tap.
        lastPhotoTap = System.currentTimeMillis();
        // Item 0 of the chooser the tap opened is the gallery and item 1 the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Takes a photo for the slot as tap does, answers as the system does and confirms the crop. */
    private void photo(Activity a, int slot, boolean camera) throws Exception {
        // Every result goes back with the intent that was started, so Robolectric matches it to
        // the request code the screen used: 1104 camera, 1102 gallery, 1103 crop.
        ShadowActivity.IntentForResult pick = tap(a, slot, camera);
        if (camera) {
            assertEquals(1104, pick.requestCode);
            // the camera app writes the picture to the file behind EXTRA_OUTPUT (files-path "photos")
            Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.solvenex.worker.fileprovider", out.getAuthority());
            // The Uri path is joined under getFilesDir(), and the result then carries no data
            // intent, so the screen must read the picture from that file.
            jpeg(new FileOutputStream(new File(context.getFilesDir(), out.getPath())));
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(1102, pick.requestCode);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The gallery answers with a content Uri from the fake store, which the screen has to
            // resolve to a file path.
            Uri picked = gallery.add(photoFile().getAbsolutePath());
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // The crop screen is started by the result handler and appears only after the looper runs.
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1103, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen runs with the exact intent the form sent, so its result maps back to the
        // form's crop request.
        CropActivity c = start(CropActivity.class, crop.intent);
        // Confirming writes the crop and sets the result; this is what later shows up as 160x80 in
        // assertCropped.
        click(c, R.id.controller_jiancai_ok);
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle();
    }

    private static void choose(ListView list, int position) {
        // The row view is built from the adapter rather than taken from the list, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the region picker from the screen, picks province → city → district there and hands its result back. */
    private void region(Activity a, int field, String type, int province, int city, int district) throws Exception {
        click(a, field);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Request code 10 is the region pick, and the type extra each form sends is checked by its
        // caller.
        assertEquals(10, pick.requestCode);
        assertEquals(type, pick.intent.getStringExtra("type"));
        XuanQuyuActivity q = start(XuanQuyuActivity.class, pick.intent);
        ListView main = q.findViewById(R.id.lv_main);
        ListView sub = q.findViewById(R.id.lv_sub);
        // Waits for the picker's first load to fill the sub list before a province is chosen.
        waitFor(() -> sub.getAdapter() != null);
        choose(main, province);
        waitFor(() -> sub.getAdapter() != null);
        // The dialog in place before the city tap is kept so the wait below can tell the new
        // district dialog from it. It also skips a ProgressDialog, which is an AlertDialog too,
        // shown while loading.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        choose(sub, city);
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != before && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // Picking a district finishes the picker, whose result is then fed to the form under the
        // original pick intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(district);
        assertTrue(q.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        idle();
    }

    private List<String> companies(Activity a) {
        // Clicking the company field opens a list dialog. Its items are read while it stays open,
        // so the caller can then click one.
        click(a, R.id.youji_company);
        List<String> names = new ArrayList<>();
        for (CharSequence s : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            names.add(s.toString());
        }
        return names;
    }

    private JSONObject awaitApplication(Activity a) throws InterruptedException {
        // the reply is handled only when the looper idles: drop the screens the steps before opened
        while (nextStarted(a) != null) {
        }
        // Then waits for the submit's reply to start the next screen.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VerifySuccessActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Exactly one application must be recorded by the server.
        assertEquals(1, server.verify.applications.size());
        return server.verify.applications.get(0);
    }

    /** The photo the server got is the crop (80% of the 200x100 picture) as a JPEG. */
    private static void assertCropped(String base64) {
        // Only the decoded size is checked, not the pixels.
        byte[] jpeg = Base64.getDecoder().decode(base64);
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(160, b.getWidth());
        assertEquals(80, b.getHeight());
    }

    @Test
    public void studentSendsSchoolAndThreeCroppedPhotos() throws Exception {
        // w is the server's record of this worker; it is read again at the end to see that the
        // submit set verify to 1.
        JSONObject w = loggedIn("13800000071", "", "0");
        AuthDaiquActivity a = start(AuthDaiquActivity.class);
        type(a, R.id.daiqu_name, "李四");
        type(a, R.id.daiqu_idcard, IDCARD);
        type(a, R.id.daiqu_student, "20190001");
        type(a, R.id.daiqu_address, "3号楼201");
        // Province 1, city 0, district 1 of the test region data give the text checked below and
        // the district id the application carries.
        region(a, R.id.daiqu_school, "5", 1, 0, 1);
        assertEquals("浙江省杭州市余杭区", text(a, R.id.daiqu_school));
        photo(a, R.id.sCard_photo, false);
        photo(a, R.id.idCard_photo, false);
        photo(a, R.id.with_hand_photo, false);
        click(a, R.id.daiqu_sure);
        JSONObject app = awaitApplication(a);
        assertEquals("李四", app.getString("realname"));
        assertEquals(IDCARD, app.getString("idcard"));
        assertEquals("330110", app.getString("district_id"));
        assertEquals("5", app.getString("area_type"));
        assertEquals("浙江省杭州市余杭区", app.getString("subsidiary"));
        // The form sends the student number as contact and the address under the key adress.
        assertEquals("20190001", app.getString("contact"));
        assertEquals("3号楼201", app.getString("adress"));
        assertEquals("0", app.getString("type"));
        // All three photos reached the server as crops.
        for (String k : new String[]{"paper_oss", "idcard_oss", "idcard_oss_hand"}) {
            assertCropped(app.getString(k));
        }
        assertEquals("1", w.getString("verify"));
        assertEquals("0", w.getString("type"));
    }

    @Test
    public void residentHasNoStudentCardAndSendsTwoPhotos() throws Exception {
        loggedIn("13800000072", "", "0");
        // With sex 1 the form hides the student-card row and the student number field.
        AuthDaiquActivity a = start(AuthDaiquActivity.class, new Intent(context, AuthDaiquActivity.class).putExtra("sex", 1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_gun).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.daiqu_student).getVisibility());
        type(a, R.id.daiqu_name, "王五");
        type(a, R.id.daiqu_idcard, IDCARD);
        type(a, R.id.daiqu_address, "幸福小区5幢");
        region(a, R.id.daiqu_school, "6", 0, 0, 0);
        photo(a, R.id.idCard_photo, false);
        photo(a, R.id.with_hand_photo, false);
        click(a, R.id.daiqu_sure);
        JSONObject app = awaitApplication(a);
        assertEquals("江苏省南京市玄武区", app.getString("subsidiary"));
        assertEquals("6", app.getString("area_type"));
        // contact is sent as "1" here, though no number was typed.
        assertEquals("1", app.getString("contact"));
        // With no student-card photo, paper_oss carries the ID card photo again.
        assertEquals(app.getString("idcard_oss"), app.getString("paper_oss"));
        assertCropped(app.getString("idcard_oss_hand"));
    }

    @Test
    public void lostKeyIsRenewedAndTheApplicationGoesOutOnTheNextTap() throws Exception {
        // the server's RSA key (pref keyRsa), as the start screen leaves it, for the key renewal
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // Waiting for its next screen ensures that step has finished before the login below.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        loggedIn("13800000073", "", "0");
        AuthDaiquActivity a = start(AuthDaiquActivity.class, new Intent(context, AuthDaiquActivity.class).putExtra("sex", 1));
        type(a, R.id.daiqu_name, "王五");
        type(a, R.id.daiqu_idcard, IDCARD);
        type(a, R.id.daiqu_address, "幸福小区5幢");
        region(a, R.id.daiqu_school, "6", 0, 0, 0);
        photo(a, R.id.idCard_photo, false);
        photo(a, R.id.with_hand_photo, false);
        // The AES key from before the drop; a renewal shows up as this pref changing.
        String oldKey = SharedUtil.getString(context, "careteAesKey");
        // After dropKeys, the first submit sends no application. The test instead waits for a new
        // key and checks that it is the one the server's session for the stored token holds.
        server.dropKeys();
        click(a, R.id.daiqu_sure);
        waitFor(() -> !oldKey.equals(SharedUtil.getString(context, "careteAesKey")));
        assertEquals(SharedUtil.getString(context, "careteAesKey"),
                server.sessions.get(SharedUtil.getString(context, "tokenValues")).key);
        assertTrue(server.verify.applications.isEmpty());
        // Any screens started so far are drained so that awaitApplication waits only for the
        // second submit's reply.
        while (nextStarted(a) != null) {
            // drop the screens the photo steps opened
        }
        Thread.sleep(1000);
        // The second tap sends the form with the renewed key.
        click(a, R.id.daiqu_sure);
        assertEquals("王五", awaitApplication(a).getString("realname"));
    }

    @Test
    public void mailCourierPicksAnExpressCompany() throws Exception {
        JSONObject w = loggedIn("13800000074", "", "0");
        AuthYoujiActivity a = start(AuthYoujiActivity.class);
        type(a, R.id.youji_name, "赵六");
        type(a, R.id.youji_idcard, IDCARD);
        List<String> names = companies(a);
        // The express form offers exactly these two entries, in this order.
        assertEquals(List.of("顺丰速运", "中通快递"), names);
        // The second entry is chosen, and it shows up as eid 2 in the application.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("中通快递", text(a, R.id.youji_company));
        region(a, R.id.youji_quyu, "3", 1, 1, 0);
        assertEquals("浙江省宁波市鄞州区", text(a, R.id.youji_quyu));
        type(a, R.id.youji_company_phone, "057488888888");
        type(a, R.id.youji_area, "鄞州区东部");
        photo(a, R.id.car_photo, false);
        photo(a, R.id.idCard_photo1, false);
        photo(a, R.id.with_hand_photo1, false);
        click(a, R.id.youji_sure);
        JSONObject app = awaitApplication(a);
        // The mail form's application is type 1, and the worker record's type becomes 1 as well.
        assertEquals("1", app.getString("type"));
        assertEquals("3", app.getString("area_type"));
        assertEquals("330212", app.getString("district_id"));
        assertEquals("中通快递", app.getString("subsidiary"));
        assertEquals("2", app.getString("eid"));
        assertEquals("057488888888", app.getString("contact"));
        assertCropped(app.getString("paper_oss"));
        assertEquals("1", w.getString("verify"));
        assertEquals("1", w.getString("type"));
    }

    @Test
    public void logisticsCourierPicksALogisticsCompanyAndMayUseTheCamera() throws Exception {
        loggedIn("13800000075", "", "0");
        AuthWuliuActivity a = start(AuthWuliuActivity.class);
        type(a, R.id.youji_name, "孙七");
        type(a, R.id.youji_idcard, IDCARD);
        assertEquals(List.of("德邦物流", "安能物流"), companies(a));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        region(a, R.id.youji_quyu, "4", 1, 0, 0);
        type(a, R.id.youji_company_phone, "057188888888");
        type(a, R.id.youji_area, "西湖区");
        // The car photo goes through the camera path, and the other two come from the gallery.
        photo(a, R.id.car_photo, true);
        photo(a, R.id.idCard_photo1, false);
        photo(a, R.id.with_hand_photo1, false);
        click(a, R.id.youji_sure);
        JSONObject app = awaitApplication(a);
        // The second logistics entry is sent as eid 4.
        assertEquals("4", app.getString("eid"));
        assertEquals("安能物流", app.getString("subsidiary"));
        assertEquals("4", app.getString("area_type"));
        assertEquals("330106", app.getString("district_id"));
        assertCropped(app.getString("paper_oss"));
    }

    @Test
    public void stationSendsItsNameDistrictAndPhotos() throws Exception {
        JSONObject w = loggedIn("13800000076", "", "0");
        AuthZhanDianActivity a = start(AuthZhanDianActivity.class);
        type(a, R.id.youji_name, "周八");
        type(a, R.id.youji_idcard, IDCARD);
        type(a, R.id.youji_zhandianname, "西湖驿站");
        region(a, R.id.zhandian_quyu, "7", 1, 0, 0);
        type(a, R.id.youji_area, "文三路一带");
        photo(a, R.id.car_photo, false);
        photo(a, R.id.idCard_photo1, false);
        photo(a, R.id.with_hand_photo1, false);
        click(a, R.id.youji_sure);
        JSONObject app = awaitApplication(a);
        // The station form sends type 3 and area_type 7, with the station name in subsidiary.
        assertEquals("3", app.getString("type"));
        assertEquals("7", app.getString("area_type"));
        assertEquals("西湖驿站", app.getString("subsidiary"));
        assertEquals("330106", app.getString("district_id"));
        assertEquals("文三路一带", app.getString("adress"));
        // No company is chosen on this form, so no eid key is sent.
        assertFalse(app.containsKey("eid"));
        assertCropped(app.getString("idcard_oss_hand"));
        assertEquals("3", w.getString("type"));
    }

    @Test
    public void eachMissingFieldHasItsOwnToastAndNothingIsSent() throws Exception {
        loggedIn("13800000077", "", "0");
        AuthZhanDianActivity a = start(AuthZhanDianActivity.class);
        // Each submit stops at the first failing check, so the fields are filled one at a time to
        // reach the next toast: name, ID format, station name, car photo.
        click(a, R.id.youji_sure);
        waitForToast("姓名不能为空");
        type(a, R.id.youji_name, "周八");
        type(a, R.id.youji_idcard, "33010619950101123x");
        click(a, R.id.youji_sure);
        waitForToast("身份证号格式不正确");
        type(a, R.id.youji_idcard, IDCARD);
        click(a, R.id.youji_sure);
        waitForToast("站点名字不能为空");
        type(a, R.id.youji_zhandianname, "西湖驿站");
        type(a, R.id.youji_area, "文三路一带");
        click(a, R.id.youji_sure);
        waitForToast("请上传车辆照片");
        // The resident form is checked the same way, with no region chosen.
        AuthDaiquActivity d = start(AuthDaiquActivity.class, new Intent(context, AuthDaiquActivity.class).putExtra("sex", 1));
        type(d, R.id.daiqu_name, "王五");
        type(d, R.id.daiqu_idcard, IDCARD);
        click(d, R.id.daiqu_sure);
        waitForToast("小区名称不能为空");
        // Gives any stray request time to arrive and runs the queued work before asserting that
        // nothing was sent and no screen started.
        Thread.sleep(300);
        idle();
        assertTrue(server.verify.applications.isEmpty());
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertNull(shadowOf(d).peekNextStartedActivity());
    }

    @Test
    public void cropRotatesAndWritesTheCropBackOrReturnsNothing() throws Exception {
        String path = photoFile().getAbsolutePath();
        // The crop screen alone, given the id and path extras directly.
        Intent start = new Intent(context, CropActivity.class).putExtra("id", "1").putExtra("path", path);
        CropActivity c = start(CropActivity.class, start);
        // One rotation turns the 200x100 photo into 100x200, and 80% of that gives 80x160, written
        // back over the source file.
        click(c, R.id.xuanzhaun_img);
        click(c, R.id.controller_jiancai_ok);
        assertTrue(c.isFinishing());
        // The result code is 1103 itself rather than RESULT_OK, and dstPath is the same path that
        // came in.
        assertEquals(1103, shadowOf(c).getResultCode());
        assertEquals(path, shadowOf(c).getResultIntent().getStringExtra("dstPath"));
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(80, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
        CropActivity back = start(CropActivity.class, start);
        // Back finishes with RESULT_CANCELED and no data, so the form has nothing to handle.
        click(back, R.id.img_scan_back);
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }

    @Test
    public void successWindowDialsOnceAllowedAndCancelOpensWork() throws Exception {
        loggedIn("13800000078", "", "0");
        VerifySuccessActivity v = start(VerifySuccessActivity.class);
        assertEquals("1", SharedUtil.getString(context, "verify"));
        click(v, R.id.txt_verify_phone);
        // The first tap without CALL_PHONE only requests the permission, and no ACTION_CALL is
        // started.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(v).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, nextStarted(v).getAction());
        shadowOf(v.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the next tap dials the number directly.
        click(v, R.id.txt_verify_phone);
        Intent call = nextStarted(v);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // Cancel starts WorkActivity and finishes this screen.
        click(v, R.id.ll_cancle);
        Intent work = nextStarted(v);
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        // the auth screen under this window closes with it
        assertTrue((work.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(v.isFinishing());
    }

    @Test
    public void unparseableSubmitReplyLeavesTheFormStanding() throws Exception {
        loggedIn("13800000079", "", "0");
        AuthDaiquActivity d = start(AuthDaiquActivity.class);
        // Each form gets an HTML body instead of JSON for its submit, and none of them may finish.
        reply(d, 140, "<html>");
        AuthYoujiActivity y = start(AuthYoujiActivity.class);
        reply(y, 150, "<html>");
        AuthWuliuActivity w = start(AuthWuliuActivity.class);
        reply(w, 150, "<html>");
        assertFalse(d.isFinishing() || y.isFinishing() || w.isFinishing());
    }

    @Test
    public void galleryPickWithNoFilePathOrNoCursorStartsNoCrop() throws Exception {
        loggedIn("13800000080", "", "0");
        // Two broken gallery answers: an entry with no file path, and a Uri on an authority with
        // no provider, so the query yields no cursor.
        Uri noPath = gallery.add(null);
        Uri noCursor = Uri.parse("content://gone.provider/images/1");
        for (Class<? extends Activity> type : List.of(AuthDaiquActivity.class, AuthYoujiActivity.class,
                AuthWuliuActivity.class, AuthZhanDianActivity.class)) {
            Activity a = start(type);
            // AuthDaiquActivity has no car_photo slot, so its ID card slot is used.
            ShadowActivity.IntentForResult pick = tap(a, type == AuthDaiquActivity.class ? R.id.idCard_photo : R.id.car_photo, false);
            // Both answers go back on the same pick intent, and after each the looper runs and no
            // crop may be started.
            for (Uri picked : new Uri[]{noCursor, noPath}) {
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
                idle();
                assertNull(shadowOf(a).getNextStartedActivityForResult());
            }
        }
    }

    @Test
    public void regionPickerOfflineDropsEachLoadingDialog() throws Exception {
        loggedIn("13800000081", "", "0");
        Intent pick = new Intent(context, XuanQuyuActivity.class).putExtra("type", "5");
        XuanQuyuActivity q = start(XuanQuyuActivity.class, pick);
        ListView sub = q.findViewById(R.id.lv_sub);
        waitFor(() -> sub.getAdapter() != null);
        // The network is cut after the first load, so every later load must leave no loading
        // dialog up.
        offline();
        choose(sub, 0);
        assertFalse(loading());
        choose(q.findViewById(R.id.lv_main), 1);
        assertFalse(loading());
        // A fresh picker started offline also shows no loading dialog, and its offline toast
        // appears.
        start(XuanQuyuActivity.class, pick);
        assertFalse(loading());
        waitForToast("请连接网络");
    }

    @Test
    public void regionPickerBackFromAPauseListsTheFirstProvincesCities() throws Exception {
        loggedIn("13800000082", "", "0");
        // Built with a controller so the activity can be paused and resumed.
        ActivityController<XuanQuyuActivity> c = Robolectric.buildActivity(XuanQuyuActivity.class,
                new Intent(context, XuanQuyuActivity.class).putExtra("type", "5")).setup();
        ListView sub = c.get().findViewById(R.id.lv_sub);
        waitFor(() -> sub.getAdapter() != null);
        // Province 1 puts its cities into the sub list.
        choose(c.get().findViewById(R.id.lv_main), 1);
        waitFor(() -> sub.getAdapter() != null);
        assertEquals("杭州市", ((ShengItem) sub.getAdapter().getItem(0)).getName());
        // After a pause and resume the lists reload, and the sub list shows the first province's
        // cities again, not those of the province chosen.
        c.pause().resume();
        waitFor(() -> !loading());
        assertEquals("南京市", ((ShengItem) sub.getAdapter().getItem(0)).getName());
    }
}
