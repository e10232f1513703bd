/*
 * Adds and edits patients on the patients screen reached from the home drawer, using an ID card
 * photo that the server recognises from a QR code. Each test registers a fresh phone through
 * newUser and opens the screen with openPatients. It fills the form through the helpers tap, type,
 * birthday, pick and fill, and supplies a photo with addPhoto, which answers the picker request
 * with a PNG built by photo. Results are checked in the form's state, in toasts and in the patient
 * list the server returns. For camera photos, MediaScanner must first be registered as the media
 * provider.
 */
package com.evrinix.familydoctor.patient;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.AddIdPhotoActivity;
import com.evrinix.familydoctor.customview.WheelView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.AppRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: add and edit a patient, with the real-name check on the ID card photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPatientTest {
    /**
     * The ID number typed into the form. CARD repeats it, so an unchanged card matches the form.
     */
    static final String ID = "130102199005120011";
    /**
     * Card text in key=value lines, encoded into the photo. Tests change one field with replace to
     * make a card that matches the form or not.
     */
    static final String CARD = "name=刘洋\nsex=男\nbirthday=1990-05-12\nid_number=" + ID + "\naddress=河北省石家庄市长安区";

    @Before
    public void setUp() {
        AppRunner.server();
    }

    /** Registers a fresh phone at the stand-in and signs in with it. */
    static void newUser() {
        // An 11-digit phone unique per run: nanoTime modulo 10^9, zero-padded to nine digits after
        // 17. For example, 42 gives 17000000042.
        String phone = "17" + String.format("%09d", System.nanoTime() % 1000000000L);
        AppRunner.post("sms/v2/get_reg_code", "phone", phone);
        // Registers with the code the server last issued for that phone, so the code request just
        // above must come first.
        AppRunner.post("passport/v2/register", "account", phone, "password", "123456", "verify_code", AppRunner.server().lastCode(phone));
        AppRunner.signIn(phone, "123456");
    }

    /** From the start: Home, the drawer row, the patients screen once its list or form is shown. */
    static Activity openPatients() {
        assertTrue(AppRunner.click(AppRunner.launch(), "常用就诊人"));
        Activity a = AppRunner.next(3000);
        // The screen shows the list when patients exist and the add form otherwise; either one
        // means it is ready.
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.lv_main) != null || a.findViewById(R.id.bt_add_patient) != null, 5000));
        return a;
    }

    static void idle() {
        // A condition that never holds makes this a fixed 100 ms wait for posted work.
        AppRunner.idleUntil(() -> false, 100);
    }

    static Dialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // Returns the latest dialog, which is an older one if the click opened none.
        return ShadowDialog.getLatestDialog();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void birthday(Activity a, int year, int month, int day) {
        // The month is zero-based as in DatePickerDialog, so birthday(a, 1990, 4, 12) means
        // 1990-05-12.
        DatePickerDialog d = (DatePickerDialog) tap(a, R.id.ll_choose_date);
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String names(Dialog d, int list) {
        ListView lv = d.findViewById(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with no view to reuse renders every row, not only the visible ones. Each
            // name is followed by a space, e.g. "石家庄市 唐山市 保定市 ".
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_address)).getText()).append(' ');
        }
        return sb.toString();
    }

    static void pick(Dialog d, int list, String name) {
        ListView lv = d.findViewById(list);
        // The row index is the name's position in that list, so a name containing a space could
        // not be found.
        int i = java.util.Arrays.asList(names(d, list).split(" ")).indexOf(name);
        assertTrue(name, i >= 0);
        // Clicking by position with no view is enough to trigger the list's item listener.
        lv.performItemClick(null, i, 0);
    }

    /** Name, sex 男, birthday, real name on, ID number, 河北省石家庄市长安区, detail address. */
    static void fill(Activity a, String name) {
        type(a, R.id.et_PatientName, name);
        // Confirming the sex wheel unscrolled keeps its first option, 男.
        tap(a, R.id.ll_choose_sex).findViewById(R.id.bt_confirm).performClick();
        // Zero-based May gives 1990-05-12, the birthday on CARD.
        birthday(a, 1990, 4, 12);
        a.findViewById(R.id.ll_dorealNameIdentify).performClick();
        type(a, R.id.et_id_number, ID);
        Dialog region = tap(a, R.id.ll_choose_city_fragment);
        pick(region, R.id.lv_province, "河北省");
        pick(region, R.id.lv_city, "石家庄市");
        pick(region, R.id.lv_county, "长安区");
        type(a, R.id.et_detail_address, "建设北大街1号");
    }

    /** A photo whose picture is a QR code carrying text (what the stand-in recognises), or a blank one for null. */
    static byte[] photo(String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        // The UTF-8 bytes are reread as ISO-8859-1, so the QR code, written in that charset,
        // carries the original UTF-8 bytes of the text.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(new String(text.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 400, 400);
        // The loop runs only when there is a matrix, so null leaves a white image with no code to
        // read.
        for (int x = 0; m != null && x < 400; x++) for (int y = 0; y < 400; y++) if (m.get(x, y)) b.setPixel(x, y, 0xFF000000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the photo field, then 从相册选择 (album) or 拍照 (camera), answers the picker with a photo, waits for the toast. */
    static void addPhoto(Activity a, boolean camera, String text, String toast) throws Exception {
        a.findViewById(R.id.tv_add_id_pic).performClick();
        // The photo field opens a popup with camera and album choices, and the click goes to the
        // chosen one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(camera ? R.id.camero : R.id.alumn).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Intent data = new Intent();
        File f = new File(a.getCacheDir(), "p" + System.nanoTime() + ".png");
        // A camera request carries its target in EXTRA_OUTPUT, so the photo is written there
        // through the content resolver. For the album it goes to a cache file named by nanoTime.
        try (OutputStream out = camera ? a.getContentResolver().openOutputStream((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)) : new FileOutputStream(f)) {
            out.write(photo(text));
        }
        // The camera result carries no data, because the screen reads its own output target. The
        // album result points at the file's URI.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, camera ? null : data.setData(Uri.fromFile(f)));
        // Recognition is asynchronous, so the toast is awaited for up to 8 seconds.
        assertTrue(AppRunner.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    static JSONObject onlyPatient() {
        // The first entry of the user's patient list; each test saves at most one patient.
        return AppRunner.post("app/v2/patient_list").getJSONObject("data").getJSONArray("patient_list").getJSONObject(0);
    }

    /** The device's media provider as far as handing a file to the camera goes: a scanned file gets a content URI that opens it. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Scanned paths in order; a path's URI number is its position plus one.
         */
        private final List<String> files = new ArrayList<>();

        @Override public Bundle call(String method, String path, Bundle extras) {
            files.add(path);
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
            return b;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the number back to the list, so .../file/1 opens files.get(0). An unknown
            // number fails in the parse or the lookup.
            return ParcelFileDescriptor.open(new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1)), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations are not needed for handing a file to the camera and return
         * nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addRealNamePatientThenEdit() throws Exception {
        newUser();
        Activity a = openPatients();
        assertTrue(AppRunner.texts(a).contains("添加就诊人"));
        fill(a, "刘洋");
        // Reopens the sex picker after fill to change the choice.
        WheelView wheel = tap(a, R.id.ll_choose_sex).findViewById(R.id.wheelView);
        // Scrolling a third of the wheel's height and releasing moves the wheel to 女, as checked
        // after the confirm.
        wheel.scrollTo(0, wheel.getHeight() / 3);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals("女", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());
        // The card is changed to 女 to agree with the form, so recognition succeeds.
        addPhoto(a, false, CARD.replace("男", "女"), "身份证上传成功");
        a.findViewById(R.id.bt_add_patient).performClick();
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.lv_main) != null, 5000));
        // Saving returns to the list, where the patient shows as real-named with the card's
        // birthday.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        idle();
        String list = AppRunner.texts(a);
        assertTrue(list, list.contains("刘洋") && list.contains("女 |") && list.contains("已实名") && list.contains("1990-05-12"));
        JSONObject p = onlyPatient();
        // The server stores real name as Y, sex as F and the region in three parts.
        assertEquals("Y F 河北省 石家庄市 长安区 " + ID, p.getString("real_name") + " " + p.getString("sex") + " " + p.getString("addr_province")
                + " " + p.getString("addr_city") + " " + p.getString("addr_region") + " " + p.getString("card_num"));

        // edit: name, birthday and ID stay locked; the detail address changes
        shadowOf((ListView) a.findViewById(R.id.lv_main)).clickFirstItemContainingText("刘洋");
        idle();
        assertTrue(AppRunner.texts(a).contains("就诊人信息"));
        assertFalse(a.findViewById(R.id.et_PatientName).isEnabled() || a.findViewById(R.id.ll_choose_date).isEnabled()
                || a.findViewById(R.id.et_id_number).isEnabled());
        type(a, R.id.et_detail_address, "中山路8号");
        a.findViewById(R.id.bt_add_patient).performClick();
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.lv_main) != null, 5000));
        // The patient id is unchanged, so the edit updated the existing patient instead of adding
        // one.
        assertEquals("中山路8号 " + p.getString("patient_id"), onlyPatient().getString("addr_detail") + " " + onlyPatient().getString("patient_id"));
    }

    @Test
    public void saveEnabledOnlyWhenTheModeFieldsAreFilled() throws Exception {
        newUser();
        Activity a = openPatients();
        View save = a.findViewById(R.id.bt_add_patient);
        type(a, R.id.et_PatientName, "陈晨");
        tap(a, R.id.ll_choose_sex).findViewById(R.id.bt_confirm).performClick();
        // Name and sex alone leave save off; a birthday is also needed.
        assertFalse(save.isEnabled());
        // a birthday in the future is refused
        birthday(a, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("出生日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
        // The refused date leaves the age empty.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_age)).getText().toString());
        assertFalse(save.isEnabled());
        // Zero-based June gives 2015-06-01, the birthday stored below.
        birthday(a, 2015, 5, 1);
        assertTrue(save.isEnabled());

        // real name on: ID, region and detail are not enough without the photo
        a.findViewById(R.id.ll_dorealNameIdentify).performClick();
        assertFalse(save.isEnabled());
        type(a, R.id.et_id_number, ID);
        type(a, R.id.et_detail_address, "1号");
        Dialog region = tap(a, R.id.ll_choose_city_fragment);
        pick(region, R.id.lv_province, "河北省");
        // The city list follows the province picked.
        assertEquals("石家庄市 唐山市 保定市 ", names(region, R.id.lv_city));
        pick(region, R.id.lv_city, "唐山市");
        assertEquals("路南区 路北区 ", names(region, R.id.lv_county));
        // The province header switches back to the province list for a new choice.
        region.findViewById(R.id.ll_chooseProvince).performClick();
        assertEquals(View.VISIBLE, region.findViewById(R.id.lv_province).getVisibility());
        pick(region, R.id.lv_province, "北京市");
        pick(region, R.id.lv_city, "北京市");
        pick(region, R.id.lv_county, "海淀区");
        // The address joins province, city and district without separators.
        assertEquals("北京市北京市海淀区", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        // Save is still off because the ID photo is missing.
        assertFalse(save.isEnabled());

        // real name off again: a plain patient, saved without the ID
        a.findViewById(R.id.ll_dorealNameIdentify).performClick();
        // Turning real name off drops those requirements, so save is on again.
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.lv_main) != null, 5000));
        // The two spaces in the expected string mean an empty card number.
        assertEquals("N  2015-06-01", onlyPatient().getString("real_name") + " " + onlyPatient().getString("card_num") + " " + onlyPatient().getString("birthday"));
    }

    @Test
    public void idPhotoIsRecognisedAndMustMatchTheForm() throws Exception {
        newUser();
        // The camera permission, mounted external storage and MediaScanner under the media
        // authority are what the camera choice needs to get an output URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity a = openPatients();
        fill(a, "刘洋");
        View save = a.findViewById(R.id.bt_add_patient);
        // a photo without readable card text is not recognised
        addPhoto(a, false, null, "未能识别身份证信息，请重新拍摄");
        assertFalse(save.isEnabled());

        // a card of someone else, from the camera: recognised, but saving shows the authentication failure
        addPhoto(a, true, CARD.replace("刘洋", "刘阳"), "身份证上传成功");
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
        // This toast is read from its view, which is a TextView.
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("认证失败"));
        // The failed check leaves the patient list empty.
        assertTrue(AppRunner.post("app/v2/patient_list").getJSONObject("data").getJSONArray("patient_list").isEmpty());

        // the photo opens in the preview screen, which removes it
        a.findViewById(R.id.tv_add_id_pic).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Activity preview = Robolectric.buildActivity(AddIdPhotoActivity.class, r.intent).setup().get();
        assertTrue(AppRunner.click(preview, "重新上传"));
        // The preview's result is fed back by hand; removing the photo turns save off again.
        shadowOf(a).receiveResult(r.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertFalse(save.isEnabled());
    }
}
