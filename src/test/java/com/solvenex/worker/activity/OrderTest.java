/*
 * Drives the worker app's order screens end to end under Robolectric, against the server object
 * that AppTestBase provides. Helpers seed orders on that server, open OrderActivity and act as the
 * user: scanning a generated bar code, picking a standard or typing a weight and price, taking and
 * cropping a photo, and tapping submit. Each activity that a tap starts is read back with
 * nextStarted and launched by hand, and its result is passed back with receiveResult, so a flow
 * moves one screen at a time in the order the app starts them. The assertions check both the text
 * on screen and the order fields the server stored.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.Gallery;
import com.solvenex.worker.R;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.entity.PostDetailsEntity;
import com.solvenex.worker.listener.RequestListener;
import com.solvenex.worker.scan.core.scanactivity.ScanActivity;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.CameraUtil;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.view.LoadMoreListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.util.concurrent.TimeUnit;

/** Order lists, processing an order (scan, standard or weight, price, photo), submitting it, details. */
public class OrderTest extends AppTestBase {

    /** A verified worker of that role with a deposit, logged in. */
    private JSONObject worker(String phone, String type) {
        // The third argument is the value that ordersAreHiddenUntilVerifiedWithDeposit sets to "1"
        // and "3". With "3" and a non-zero price in the prefs, the order pager is shown.
        JSONObject w = loggedIn(phone, type, "3");
        w.put("price", "200.00");
        // The price goes into the prefs as well as the returned worker, because the screen reads
        // the prefs value: setting only that value to "0.00" hides the orders.
        SharedUtil.setString(context, "price", "200.00");
        return w;
    }

    /** An order the worker has taken, added minutes ago (the countdown runs from time_add). */
    private String taken(JSONObject w, String name, long secondsAgo) {
        // time_add is in epoch seconds, so secondsAgo sets the order's age directly. An age of
        // 1230 seconds makes the countdown read 60 - 1230/60 = 60 - 20 = 40 minutes, using integer
        // division.
        JSONObject o = new JSONObject().fluentPut("name_sender", name).fluentPut("phone_sender", "13912345678")
                .fluentPut("address_sender", "幸福路1号").fluentPut("remark", "3号楼门卫")
                .fluentPut("name_recipient", "李四").fluentPut("phone_recipient", "13700000000")
                .fluentPut("address_recipient", "光明路8号").fluentPut("express_type", "1").fluentPut("goods_type", "文件")
                .fluentPut("lat", "30.27").fluentPut("lng", "120.15")
                .fluentPut("time_add", String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo));
        String id = server.addOrder(o);
        // state "1" and worker_id mark the order as taken by w; they are put on the object after
        // addOrder has returned the id.
        o.fluentPut("state", "1").fluentPut("worker_id", w.getString("worker_id"));
        return id;
    }

    /**
     * Finds the order by id in the server's list; get() throws NoSuchElementException when no
     * order has that id.
     */
    private JSONObject order(String id) {
        return server.orders.stream().filter(o -> id.equals(o.getString("id"))).findFirst().get();
    }

    private ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The row the list shows at that position. */
    private View row(ListView list, int position) throws InterruptedException {
        // ListView only creates children for laid-out rows, so the child index is the position
        // minus the first visible position. For position 3 with first visible 1, the row is child
        // 2. The wait covers rows that are not laid out yet.
        waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ActivityController<OrderActivity> orders(int pending) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible, which sends the
        // first page request. The wait then holds until the pending tab shows that many rows.
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class).setup();
        waitFor(() -> list(c.get(), R.id.list_details_no).getCount() == pending);
        return c;
    }

    /** Taps the scan icon at the right end of the number field; ScanActivity photographs a printed bar code. */
    private void scan(Activity a, int fieldId, String code) throws Exception {
        EditText field = a.findViewById(fieldId);
        long t = SystemClock.uptimeMillis();
        // The touch lands 2 px from the field's right edge and 5 px from its top, where the scan
        // icon is. DOWN and UP at the same point, 50 ms apart, make a tap.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, field.getWidth() - 2, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
        Intent scanIntent = nextStarted(a);
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Camera permission is granted before the scanner starts, so that ScanActivity's next step
        // is the capture intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scanner = start(ScanActivity.class, scanIntent);
        Intent camera = nextStarted(scanner);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Encodes the code as a CODE_128 matrix of 600 by 200 and fills the pixels row by row.
        // Index i maps to x = i % width and y = i / width, so with width 600, index 601 is x 1, y
        // 1.
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 200);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? Color.BLACK : Color.WHITE;
        }
        // The bar code image is on disk before RESULT_OK arrives with no data, so the scanner has
        // a picture to decode.
        save(Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888),
                new File(context.getFilesDir(), "photos/scan.jpg"));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass results between activities started this way, so the scanner's
        // result code and intent are handed to the form by hand. The form must then show the
        // decoded text in the field.
        shadowOf(a).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, field.getText().toString());
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // mkdirs creates the parent folder on first use. compress writes PNG, for which the
        // quality of 100 has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the photo area, takes a photo with the camera and confirms the crop. */
    private void photo(Activity a, int areaId) throws Exception {
        // Both permissions are granted first; without them, tapping the area only asks for
        // permission and shows no chooser, as the permission test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a, areaId);
        // Item 1 of the chooser starts the camera; item 0 is the gallery pick used in the
        // permission test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap parcel = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        parcel.eraseColor(Color.rgb(200, 150, 90));
        // The camera result carries no data, so the form must take the picture from
        // CameraUtil.path, where this 320 by 240 bitmap was written, and pass it to CropActivity.
        save(parcel, new File(CameraUtil.path));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(a);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        CropActivity cropActivity = start(CropActivity.class, crop);
        // Tapping OK in the crop screen sets its result, which is then passed to the form in the
        // same way as the scanner's.
        click(cropActivity, R.id.controller_jiancai_ok);
        ShadowActivity shadowCrop = shadowOf(cropActivity);
        shadowOf(a).receiveResult(crop, shadowCrop.getResultCode(), shadowCrop.getResultIntent());
    }

    /** The entry screen the form opened, showing the one entry. */
    private DetailsListActivity entryList(Activity form, int submitId, String number) throws Exception {
        // The tests keep a one-second pause between taps on the same form, and
        // ButtonUtils.isFastDoubleClick is reset elsewhere before repeat taps, so a tap that
        // follows another closely is not dropped.
        Thread.sleep(1000);
        click(form, submitId);
        Intent next = nextStarted(form);
        assertEquals(DetailsListActivity.class.getName(), next.getComponent().getClassName());
        // A valid form opens DetailsListActivity and finishes itself.
        assertTrue(form.isFinishing());
        DetailsListActivity list = start(DetailsListActivity.class, next);
        View entry = row(list(list, R.id.details_slidLv), 0);
        assertEquals("单号：" + number, text(entry, R.id.txt_details_number_item));
        assertNotNull(((ImageView) entry.findViewById(R.id.img_details_photo_item)).getDrawable());
        return list;
    }

    /** 提交: the success window shows for 2 s, then the screen closes. */
    private void submit(DetailsListActivity list, String orderId) throws Exception {
        click(list, R.id.btn_details_order_submit);
        // The wait needs both the server's state "2" and a showing success dialog whose view is
        // the TextView "提交成功". State "2" also takes the order off the pending tab.
        waitFor(() -> "2".equals(order(orderId).getString("state")) && successShown());
        assertFalse(list.isFinishing());
        // Idling the main looper for 2 s runs the delayed close; until then the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(list.isFinishing());
    }

    private static boolean successShown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A missing dialog, or one whose view is not a TextView, counts as not shown instead of
        // failing.
        View v = d == null ? null : shadowOf(d).getView();
        return v instanceof TextView && d.isShowing() && "提交成功".equals(((TextView) v).getText().toString());
    }

    /** Pull to refresh: what the layout calls when the user pulls the list down. */
    private static void pullDown(View layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void pendingTabListsPagesRefreshesAndRetries() throws Exception {
        JSONObject w = worker("13800000001", "0");
        String firstId = taken(w, "客户0", 1230);
        for (int i = 1; i < 12; i++) {
            taken(w, "客户" + i, 1230);
        }
        // An order nobody has taken, with no state or worker, must not be listed, so the first
        // page still holds 10 of the 12 taken orders.
        server.addOrder(new JSONObject().fluentPut("name_sender", "未接的单"));
        OrderActivity a = orders(10).get();
        ListView list = list(a, R.id.list_details_no);
        View first = row(list, 0);
        // elapsed is measured, not assumed, so the expected minutes follow the clock: 1230 s gives
        // 60 - 20 = 40.
        long elapsed = System.currentTimeMillis() / 1000 - order(firstId).getLongValue("time_add");
        assertEquals("倒计时:" + (60 - elapsed / 60) + "分钟", text(first, R.id.txt_order_details_time));
        assertEquals("客户0", text(first, R.id.txt_order_details_name));
        // The retry panel stays hidden while the list has rows.
        assertEquals(View.GONE, a.findViewById(R.id.ll_details_no_order_2).getVisibility());
        // scrolling to the end loads page 2
        list.smoothScrollToPosition(list.getCount() - 1);
        waitFor(() -> list.getCount() == 12);
        // pulling down reloads from page 1
        order(firstId).put("state", "2");
        // The first order is marked state "2" before the refresh, so the reload must drop it: page
        // 1 comes back with 10 of the 11 remaining orders and starts at 客户1.
        pullDown(a.findViewById(R.id.srl_details_no));
        waitFor(() -> list.getCount() == 10);
        assertEquals("客户1", text(row(list, 0), R.id.txt_order_details_name));

        // A second worker with no orders gets an empty list, which shows the retry panel.
        JSONObject w2 = worker("13800000002", "0");
        OrderActivity empty = orders(0).get();
        waitFor(() -> empty.findViewById(R.id.ll_details_no_order_2).getVisibility() == View.VISIBLE);
        taken(w2, "刚接的单", 30);
        // Tapping the panel reloads the list, finds the order added after the first load, and
        // hides the panel again.
        click(empty, R.id.ll_details_no_order_2);
        waitFor(() -> list(empty, R.id.list_details_no).getCount() == 1);
        assertEquals(View.GONE, empty.findViewById(R.id.ll_details_no_order_2).getVisibility());
    }

    @Test
    public void daiquOrderIsScannedGivenAStandardPhotographedAndSubmitted() throws Exception {
        JSONObject w = worker("13800000003", "0");
        String id = taken(w, "王五", 600);
        // A second pending order lets the test check, after submitting, that the list then holds
        // only it.
        taken(w, "赵六", 600);
        ActivityController<OrderActivity> c = orders(2);
        // For worker type "0", the row's detail button opens DetailsDaiquActivity with the order
        // id as the extra "orderid".
        row(list(c.get(), R.id.list_details_no), 0).findViewById(R.id.btn_order_details).performClick();
        Intent next = nextStarted(c.get());
        assertEquals(id, next.getStringExtra("orderid"));
        DetailsDaiquActivity form = start(DetailsDaiquActivity.class, next);
        // Submitting with no number shows the number prompt before any other check.
        click(form, R.id.btn_details_submit);
        waitForToast("请输入单号");
        scan(form, R.id.edt_order_number, "SF1234567890");
        click(form, R.id.txt_selector_stander);
        // The first option of the standard picker sets both the standard text and the amount of 3
        // yuan.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_selector_one).performClick();
        assertEquals("0---5公斤（3元）", text(form, R.id.txt_selector_stander));
        assertEquals("3元", text(form, R.id.txt_input_money));
        Thread.sleep(1000);
        click(form, R.id.btn_details_submit);
        // With the number and standard set, the missing photo is the next check.
        waitForToast("请上传物品照片");
        Thread.sleep(1000);
        photo(form, R.id.click_take_photo);

        DetailsListActivity list = entryList(form, R.id.btn_details_submit, "SF1234567890");
        // The entry screen's total matches the amount. Its row text writes the standard with a
        // different dash, "0——5", than the form's "0---5".
        assertEquals("3元", text(list, R.id.txt_dispose_order_money));
        View entry = row(list(list, R.id.details_slidLv), 0);
        assertEquals("标准：0——5公斤（3元）", text(entry, R.id.txt_details_weight_item));
        assertEquals("金额：3元", text(entry, R.id.txt_details_price_item));
        submit(list, id);
        JSONObject done = order(id);
        // The server stored the scanned number, standard "1" and price "3", and path_oss holds a
        // file address on the server, not the photo data.
        assertEquals("SF1234567890", done.getString("ex_order"));
        assertEquals("1", done.getString("standard"));
        assertEquals("3", done.getString("price"));
        assertTrue(done.getString("path_oss").startsWith("https://serv.sample-host.example/app/main/file/"));
        // Pausing and resuming OrderActivity reloads the pending tab, which now holds only the
        // second order.
        c.pause().resume();
        waitFor(() -> list(c.get(), R.id.list_details_no).getCount() == 1);
        assertEquals("赵六", text(row(list(c.get(), R.id.list_details_no), 0), R.id.txt_order_details_name));
    }

    @Test
    public void youjiOrderIsScannedWeighedPricedPhotographedAndSubmitted() throws Exception {
        // Worker type "1" opens DetailsYoujiActivity, and each row's time text ends with the
        // courier company.
        JSONObject w = worker("13800000004", "1");
        String id = taken(w, "孙七", 600);
        OrderActivity orders = orders(1).get();
        View row = row(list(orders, R.id.list_details_no), 0);
        assertTrue(text(row, R.id.txt_order_details_time).endsWith("公司：顺丰快递"));
        row.findViewById(R.id.btn_order_details).performClick();
        DetailsYoujiActivity form = start(DetailsYoujiActivity.class, nextStarted(orders));
        scan(form, R.id.edt_order_number1, "YT9876543210");
        // The weight is typed in, not picked, so with no amount the first complaint is the amount
        // prompt.
        type(form, R.id.txt_selector_weight, "2.5");
        click(form, R.id.btn_details_submit1);
        waitForToast("请输入金额");
        type(form, R.id.txt_input_money1, "12");
        Thread.sleep(1000);
        photo(form, R.id.click_take_photo1);

        DetailsListActivity list = entryList(form, R.id.btn_details_submit1, "YT9876543210");
        View entry = row(list(list, R.id.details_slidLv), 0);
        assertEquals("重量：2.5公斤", text(entry, R.id.txt_details_weight_item));
        assertEquals("金额：12元", text(entry, R.id.txt_details_price_item));
        submit(list, id);
        assertEquals("2.5", order(id).getString("weight"));
        assertEquals("12", order(id).getString("price"));
        assertEquals("YT9876543210", order(id).getString("ex_order"));
    }

    @Test
    public void youjiRowNavigatesInRouteModeAndDials() throws Exception {
        JSONObject w = worker("13800000005", "1");
        String id = taken(w, "周八", 600);
        OrderActivity orders = orders(1).get();
        View row = row(list(orders, R.id.list_details_no), 0);
        // The go button starts WorkActivity with the row's DetailEntity, which carries the id and
        // coordinates, and stores order_state "1" in the prefs.
        row.findViewById(R.id.btn_order_details_go).performClick();
        Intent work = nextStarted(orders);
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        DetailEntity entity = (DetailEntity) work.getSerializableExtra("entity");
        assertEquals(id, entity.getId());
        assertEquals("30.27", entity.getLat());
        assertEquals("1", SharedUtil.getString(context, "order_state"));
        // Tapping the phone text opens ACTION_DIAL with the sender's number, which needs no call
        // permission.
        row.findViewById(R.id.txt_order_details_phone).performClick();
        Intent dial = nextStarted(orders);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    /** An order the worker processed earlier, with its photo on the server. */
    private String processed(JSONObject w, String name, String number) {
        // The order is made 7200 s old, then processed through the server's own endpoint with a
        // number, standard 1, weight 2.5, price 3 and a photo, so it shows in the processed tab.
        String id = taken(w, name, 7200);
        server.orderEndpoints.process(order(id), new JSONObject().fluentPut("ex_order", number).fluentPut("standard", "1")
                .fluentPut("weight", "2.5").fluentPut("price", "3").fluentPut("path_oss", jpeg()));
        return id;
    }

    /** A 320x240 photo as the app sends it (Base64 JPEG). */
    private static String jpeg() {
        // The width of 320 is what photoShown waits for, so a drawable of that width shows the
        // stored photo was loaded.
        Bitmap parcel = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        parcel.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parcel.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encode(out.toByteArray());
    }

    /** Taps the processed tab's first row; answers the detail screen it opens. */
    private <T extends Activity> T openProcessed(Class<T> type) throws Exception {
        // A fresh OrderActivity, started for the worker logged in last.
        OrderActivity orders = start(OrderActivity.class);
        ListView list = list(orders, R.id.list_details_yes);
        waitFor(() -> list.getCount() == 1);
        View row = row(list, 0);
        // performItemClick goes through the list's item-click listener, as a tap on the row would.
        // The detail screen may start only after a request, hence the wait.
        list.performItemClick(row, 0, 0);
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent next = nextStarted(orders);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private void photoShown(Activity a, int id) throws InterruptedException {
        ImageView photo = a.findViewById(id);
        // Waits until the image holds a drawable with intrinsic width 320, the width of the photo
        // from jpeg().
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 320);
    }

    @Test
    public void processedTabOpensTheOrderDetails() throws Exception {
        // A daiqu worker's processed order shows the recipient, address, standard and price.
        processed(worker("13800000006", "0"), "吴九", "SF111");
        OrderDetailsDaiquActivity daiqu = openProcessed(OrderDetailsDaiquActivity.class);
        assertEquals("单号：SF111", text(daiqu, R.id.txt_particulars_number));
        assertEquals("李四 13700000000", text(daiqu, R.id.txt_particulars_phone_name));
        assertEquals("光明路8号", text(daiqu, R.id.txt_particulars_address));
        assertEquals("0---5公斤（3元）", text(daiqu, R.id.txt_particulars_weight));
        assertEquals("3元", text(daiqu, R.id.txt_particulars_price));
        photoShown(daiqu, R.id.img_particulars_photo);

        // Logging in a second worker makes the next OrderActivity list only that worker's
        // processed order, shown on the youji detail screen with sender, recipient, goods type and
        // weight in kg.
        processed(worker("13800000007", "1"), "郑十", "YT222");
        OrderDetailsYoujiActivity youji = openProcessed(OrderDetailsYoujiActivity.class);
        assertEquals("单号：YT222", text(youji, R.id.txt_particulars_youji_number));
        assertEquals("郑十 13912345678", text(youji, R.id.txt_particulars_send_phone_name));
        assertEquals("幸福路1号", text(youji, R.id.txt_particulars_send_address));
        assertEquals("李四 13700000000", text(youji, R.id.txt_particulars_get_phone_name));
        assertEquals("文件", text(youji, R.id.txt_particulars_type));
        assertEquals("2.5kg", text(youji, R.id.txt_particulars_youji_weight));
        assertEquals("3元", text(youji, R.id.txt_particulars_youji_price));
        photoShown(youji, R.id.img_particulars_youji_photo);
    }

    @Test
    public void detailsActivityFormAddsTheItemAndTheListLeadsBack() throws Exception {
        // DetailsActivity works from the "orderid" extra alone; this test seeds no server order.
        DetailsActivity a = start(DetailsActivity.class, new Intent(context, DetailsActivity.class).putExtra("orderid", "1001"));
        scan(a, R.id.edt_order_number1, "ZT5550001");
        type(a, R.id.txt_selector_weight, "1.5");
        type(a, R.id.txt_input_money1, "8");
        // The number, weight and amount are set, so the photo is the only thing missing.
        click(a, R.id.btn_details_submit1);
        waitForToast("请上传物品照片");
        Thread.sleep(1000);
        photo(a, R.id.click_take_photo1);
        Thread.sleep(1000);
        click(a, R.id.btn_details_submit1);
        // A valid submit swaps this same activity's content to the entry list: the submit-all
        // button appears and the number field is gone, and no new activity starts.
        waitFor(() -> a.findViewById(R.id.btn_details_order_submit) != null);
        assertEquals(null, a.findViewById(R.id.edt_order_number1));
        // The collected entry keeps the extra's id, the scanned number and the amount, plus the
        // photo as Base64 that decodes back to a bitmap.
        PostDetailsEntity item = a.getEntityList().get(0);
        assertEquals("1001", item.getId());
        assertEquals("ZT5550001", item.getEx_order());
        assertEquals("8", item.getPrice());
        assertNotNull(CameraUtil.base64ToBitmap(item.getPath_oss()));
        View submit = a.findViewById(R.id.btn_details_order_submit);
        // Two taps on the list's submit button bring the form back into the same activity.
        submit.performClick();
        submit.performClick();
        waitFor(() -> a.findViewById(R.id.edt_order_number1) != null);
    }

    @Test
    public void ordersAreHiddenUntilVerifiedWithDeposit() throws Exception {
        loggedIn("13800000009", "0", "1");
        OrderActivity applied = start(OrderActivity.class);
        // Status "1" shows the unverified panel and hides the pager.
        assertEquals(View.VISIBLE, applied.findViewById(R.id.ll_order_no_verify).getVisibility());
        assertEquals(View.GONE, applied.findViewById(R.id.order_viewPager).getVisibility());
        loggedIn("13800000010", "0", "3");
        SharedUtil.setString(context, "price", "0.00");
        // Status "3" with a deposit price of "0.00" is hidden the same way, so the screen needs
        // both conditions before it shows orders.
        OrderActivity noDeposit = start(OrderActivity.class);
        assertEquals(View.VISIBLE, noDeposit.findViewById(R.id.ll_order_no_verify).getVisibility());
        assertEquals(View.GONE, noDeposit.findViewById(R.id.order_viewPager).getVisibility());
    }

    /**
     * The server forgets the key: the act gets a -10 and the screen renews the key (with the
     * server's RSA key in the prefs, as the start screen leaves it).
     */
    private void renewedBy(Runnable act) throws InterruptedException {
        // The server's private RSA key pair is read by reflection, and its public key is stored in
        // Base64 as "keyRsa", where the renewal reads it.
        KeyPair rsa = ReflectionHelpers.getField(server, "rsa");
        SharedUtil.setString(context, "keyRsa", Base64.encode(rsa.getPublic().getEncoded()));
        // Dropping the server's keys makes the next request fail. The current AES key is read
        // first so the wait can tell when a new key is stored.
        server.dropKeys();
        String key = SharedUtil.getString(context, "careteAesKey");
        act.run();
        // Only the key change is awaited; callers repeat the act afterwards to get the data.
        waitFor(() -> !key.equals(SharedUtil.getString(context, "careteAesKey")));
    }

    @Test
    public void bothTabsRenewAnExpiredKeyEveryTimeAndSkipNoPage() throws Exception {
        JSONObject w = worker("13800000012", "0");
        // Twelve orders in each tab give a full first page of 10 and a second page of 2.
        for (int i = 0; i < 12; i++) {
            taken(w, "客户" + i, 1230);
            processed(w, "老客户" + i, "SF" + i);
        }
        OrderActivity a = orders(10).get();
        for (int[] tab : new int[][]{{R.id.list_details_no, R.id.srl_details_no}, {R.id.list_details_yes, R.id.srl_details_yes}}) {
            ListView list = list(a, tab[0]);
            waitFor(() -> list.getCount() == 10);
            // loadMoreListener is what scrolling to the end calls; the test calls it directly.
            LoadMoreListener scrolledToEnd = ReflectionHelpers.getField(list, "loadMoreListener");
            renewedBy(scrolledToEnd::onLoadMore);
            // After the renewal, the same call must load page 2 and end at 12, so a page that
            // failed is not counted as loaded.
            scrolledToEnd.onLoadMore();
            waitFor(() -> list.getCount() == 12);
            // Pulling down goes through the same renew-then-retry and returns the list to 10.
            renewedBy(() -> pullDown(a.findViewById(tab[1])));
            pullDown(a.findViewById(tab[1]));
            waitFor(() -> list.getCount() == 10);
        }
    }

    @Test
    public void offlineOrWithUnreadableRepliesTheListsSettle() throws Exception {
        worker("13800000013", "0");
        offline();
        OrderActivity a = start(OrderActivity.class);
        // With no network, the screen shows a toast and leaves no loading dialog.
        waitForToast("请连接网络");
        assertFalse(loading());
        SwipeRefreshLayout srl = a.findViewById(R.id.srl_details_yes);
        ListView list = list(a, R.id.list_details_yes);
        // The field that the previous test reads as a LoadMoreListener is read here as the
        // RequestListener that receives the replies.
        RequestListener processedTab = ReflectionHelpers.getField(list, "loadMoreListener");
        // Both busy flags are set by hand, so the reply itself must clear them.
        srl.setRefreshing(true);
        ReflectionHelpers.setField(list, "loading", true);
        // A body that is not JSON must still end the refresh and clear the loading flag.
        reply(processedTab, 180, "<html>");
        assertFalse(srl.isRefreshing());
        assertFalse(ReflectionHelpers.<Boolean>getField(list, "loading"));
        // Empty and HTML replies under the other request codes must not throw.
        reply(processedTab, 181, "");
        reply(processedTab, 182, "<html>");
    }

    @Test
    public void submittingRenewsAnExpiredKeyEveryTimeAndAnUnsentSubmitLeavesNoDialog() throws Exception {
        String id = taken(worker("13800000014", "0"), "孙二", 600);
        // The entry is built by hand and passed as "post_entity", which skips the form.
        PostDetailsEntity entry = new PostDetailsEntity();
        entry.setId(id);
        entry.setEx_order("SF555");
        entry.setStandard("1");
        entry.setPrice("3");
        entry.setPath_oss(jpeg());
        DetailsListActivity list = start(DetailsListActivity.class,
                new Intent(context, DetailsListActivity.class).putExtra("post_entity", entry));
        String key = SharedUtil.getString(context, "careteAesKey");
        // With an empty AES key, the tap must send nothing and open no loading dialog.
        SharedUtil.setString(context, "careteAesKey", "");
        click(list, R.id.btn_details_order_submit);
        assertFalse(loading());
        SharedUtil.setString(context, "careteAesKey", key);
        // With the key restored, each of the two rounds drops the server's keys, so the tap leads
        // to a renewal instead of a sent order.
        for (int i = 0; i < 2; i++) {
            renewedBy(() -> {
                // isFastDoubleClick(0) is called before each repeat tap, as before the final
                // submit and in the photo loop.
                ButtonUtils.isFastDoubleClick(0);
                click(list, R.id.btn_details_order_submit);
            });
        }
        ButtonUtils.isFastDoubleClick(0);
        // The last tap goes out with the renewed key, and the submit succeeds.
        submit(list, id);
    }

    @Test
    public void thePhotoAreaAsksForPermissionsFirstAndAGalleryPickWithoutAPathStartsNoCrop() throws Exception {
        // The gallery holds one picture whose Uri has no file path.
        Uri noPath = Gallery.install().add(null);
        Activity daiqu = start(DetailsDaiquActivity.class), youji = start(DetailsYoujiActivity.class);
        click(daiqu, R.id.click_take_photo);
        click(youji, R.id.click_take_photo1);
        // Without permissions, the taps only ask for them (request code 100 for the youji form)
        // and show no chooser.
        assertEquals(100, shadowOf(youji).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Whatever the taps started is taken off the queue, so later nextStarted calls see only
        // new intents.
        nextStarted(daiqu);
        nextStarted(youji);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity[] forms = {daiqu, youji, start(DetailsActivity.class)};
        int[] areas = {R.id.click_take_photo, R.id.click_take_photo1, R.id.click_take_photo1};
        for (int i = 0; i < forms.length; i++) {
            ButtonUtils.isFastDoubleClick(0);
            click(forms[i], areas[i]);
            // Item 0 is the gallery pick. Returning the path-less Uri must start no crop, so
            // nextStarted gives null for all three forms, DetailsActivity included.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(forms[i]).receiveResult(nextStarted(forms[i]), Activity.RESULT_OK, new Intent().setData(noPath));
            assertNull(nextStarted(forms[i]));
        }
    }

    @Test
    public void anOrderIsProcessedOnlyOnce() throws Exception {
        JSONObject w = worker("13800000011", "0");
        // The order is already processed with SF333 and price 3.
        String id = processed(w, "钱一", "SF333");
        PostDetailsEntity again = new PostDetailsEntity();
        again.setId(id);
        again.setEx_order("SF999");
        again.setStandard("2");
        again.setPrice("5");
        again.setPath_oss(jpeg());
        DetailsListActivity list = start(DetailsListActivity.class,
                new Intent(context, DetailsListActivity.class).putExtra("post_entity", again));
        // Submitting it again shows the toast that the order is missing or already processed,
        // leaves the stored fields unchanged and keeps the screen open.
        click(list, R.id.btn_details_order_submit);
        waitForToast("订单不存在或已处理");
        assertEquals("SF333", order(id).getString("ex_order"));
        assertEquals("3", order(id).getString("price"));
        assertFalse(list.isFinishing());
    }
}
