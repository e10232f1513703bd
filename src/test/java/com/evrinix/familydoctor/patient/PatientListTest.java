/*
 * Robolectric tests of the patient list. They cover the rows the drawer shows, the whole-year age
 * near a birthday, a reused row with an empty birthday, and picking a patient from the inquiry
 * form. Each test starts from setUp, which signs in a new account through AddPatientTest and adds
 * two patients. pick opens the list from a form for a result, taps a row by name and hands the
 * returned intent back to the form with receiveResult, so the form sees the choice.
 */
package com.evrinix.familydoctor.patient;

import android.app.Activity;
import android.widget.ListView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.account.records.PatientListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.AppRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the patients list from the drawer, and picking one from the inquiry form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientListTest {
    @Before
    public void setUp() {
        // Runs before the account and patients are created so that these posts have the
        // StandInServer to reach.
        AppRunner.server();
        AddPatientTest.newUser();
        AppRunner.post("app/v2/add_patient", "name", "周平", "sex", "M", "birthday", "2000-01-02");
        // Only this patient gets a card number and address, and the drawer test expects the 已实名
        // line under her alone.
        AppRunner.post("app/v2/add_patient", "name", "吴敏", "sex", "F", "birthday", "1985-03-04", "card_num", "110101198503040028",
                "addr_province", "北京市", "addr_city", "北京市", "addr_region", "东城区", "addr_detail", "1号");
    }

    @Test
    public void drawerListsThePatients() {
        String t = AppRunner.texts(AddPatientTest.openPatients());
        // (?s) lets .* run across newlines, and the age is matched as \d+ because it depends on
        // today's date; 周平's row goes straight from age to birthday with no 已实名 line.
        assertTrue(t, t.contains("常用就诊人\n") && t.matches("(?s).*周平\n   男 \\|  \\d+岁 \n出生日期 ：2000-01-02\n.*")
                && t.matches("(?s).*吴敏\n   女 \\|  \\d+岁 \n已实名\n出生日期 ：1985-03-04\n.*"));
        // contains already proved one 已实名 exists, so equal first and last positions mean exactly
        // one.
        assertEquals(t, t.indexOf("已实名"), t.lastIndexOf("已实名"));
    }

    @Test
    public void ageIsInWholeYearsDaysBeforeTheBirthday() {
        // The birthday is today minus 30 years plus 3 days, so the 30th birthday is three days
        // away and the whole-year age must be 29, not 30.
        String birthday = java.time.LocalDate.now().minusYears(30).plusDays(3).toString();
        AppRunner.post("app/v2/add_patient", "name", "郑华", "sex", "M", "birthday", birthday);
        String t = AppRunner.texts(AddPatientTest.openPatients());
        // This is a plain contains and not a regex, so the '|' here is literal.
        assertTrue(t, t.contains("郑华\n   男 |  29岁 \n出生日期 ：" + birthday + "\n"));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnPatientWhenTheBirthdayIsUnreadable() {
        Activity list = AddPatientTest.openPatients();
        // Built by hand, not fetched: wu has every field set and zheng an empty birthday, so stale
        // text from wu's row would show in the next check.
        PatientBean wu = new PatientBean(), zheng = new PatientBean();
        wu.name = "吴敏";
        wu.sex = "F";
        wu.birthday = "1985-03-04";
        wu.real_name = "Y";
        zheng.name = "郑华";
        zheng.sex = "M";
        zheng.birthday = "";
        zheng.real_name = "N";
        PatientListAdapter adapter = new PatientListAdapter(Arrays.asList(wu, zheng), list);
        ListView lv = list.findViewById(R.id.lv_main);
        // The row made for position 0 is passed back as convertView for position 1, so zheng's
        // data is bound into the view that already holds wu's age and 已实名.
        String t = AppRunner.texts(adapter.getView(1, adapter.getView(0, null, lv), lv));
        // Nothing after "男 | ", an empty birthday, and 出生日期 straight after the sex line: none of
        // wu's age or real-name text survives the reuse.
        assertTrue(t, t.startsWith("郑华\n   男 | \n出生日期 ：\n"));
    }

    /** From the inquiry form a tap returns the patient; for video only a real-name one. */
    @Test
    public void inquiryFormPicksAPatient() {
        Activity home = AppRunner.launch();
        // The mobile inquiry form accepts any patient, so 周平 comes back.
        home.findViewById(R.id.layout_mobile).performClick();
        assertEquals("周平", pick(AppRunner.next(3000), "周平", true));
        home.findViewById(R.id.layout_video).performClick();
        Activity form = AppRunner.next(3000);
        // On the video form a tap on 周平, who lacks the real-name mark, leaves the list open and
        // returns nothing; the same form is then used again.
        assertNull(pick(form, "周平", false));
        assertEquals("吴敏", pick(form, "吴敏", true));
        // The chosen patient's name and sex now show on the form.
        assertTrue(AppRunner.texts(form).contains("吴敏     ( 女"));
    }

    /** Opens the list from the form, taps the row; the name of the patient it returned to the form, or null. */
    private static String pick(Activity form, String name, boolean returns) {
        // The add-user button starts the patient list for a result; peeking keeps that request so
        // its result can be delivered below.
        form.findViewById(R.id.add_user_btn).performClick();
        ShadowActivity.IntentForResult req = shadowOf(form).peekNextStartedActivityForResult();
        Activity list = AppRunner.next(3000);
        assertTrue(AppRunner.idleUntil(() -> list.findViewById(R.id.lv_main) != null, 5000));
        // The condition is never true, so this just runs the loopers for 100 ms to let the rows
        // fill in.
        AppRunner.idleUntil(() -> false, 100);
        shadowOf((ListView) list.findViewById(R.id.lv_main)).clickFirstItemContainingText(name);
        // A tap that returns a patient finishes the list; a refused one leaves it open.
        assertEquals(returns, list.isFinishing());
        if (!returns) return null;
        // The result is handed to the form by hand through the shadow, as if the list had finished
        // and returned.
        shadowOf(form).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return ((com.evrinix.familydoctor.account.bean.PatientBean) shadowOf(list).getResultIntent().getParcelableExtra("patientbean")).name;
    }
}
