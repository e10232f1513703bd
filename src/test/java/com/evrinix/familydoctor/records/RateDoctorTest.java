/*
 * A Robolectric test of rating a doctor after a finished inquiry. It opens the rating screen from
 * the row's 评价 button. Submit stays disabled until stars are set, and a successful submit shows a
 * thanks toast, finishes the screen and stores the stars at StandInServer. The records row then
 * shows those stars instead of the rate button. A second rating screen built from the same intent
 * gets the server's refusal, and its submit button stays enabled.
 */
package com.evrinix.familydoctor.records;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.CommentAfterPaySuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RateDoctorTest {
    @Test
    public void starsEnableSubmitAndTheListShowsThem() {
        StandInServer server = AppRunner.server();
        Records.newUser();
        int id = Records.ask("腰痛", "");
        server.acceptInquiry(id, "102");
        server.finishInquiry(id);
        Activity records = Records.openRecords(true);
        assertTrue(AppRunner.click(Records.row(records, 0), "评价"));
        Activity rate = AppRunner.next(1000);
        assertTrue(rate instanceof CommentAfterPaySuccessActivity);
        // The doctor card shows name, department and score for doctor 102.
        assertTrue(AppRunner.texts(rate).contains("王芳\n内科\n4.6分"));
        View submit = rate.findViewById(R.id.bt_submit);
        RatingBar stars = rate.findViewById(R.id.rb_main);
        assertFalse(submit.isEnabled());
        stars.setRating(4);
        assertTrue(submit.isEnabled());
        AppRunner.click(rate, "提交评价");
        assertTrue(AppRunner.idleUntil(() -> "感谢您的评价".equals(AppRunner.toast()), 3000));
        // The screen finishes after the toast, so isFinishing is polled for up to 1.5 s.
        assertTrue(AppRunner.idleUntil(rate::isFinishing, 1500));
        // StandInServer keeps the rating as a string.
        assertEquals("4", server.inquiry(id).getString("star"));
        View row = Records.row(records, 0);
        AppRunner.idleUntil(() -> row.findViewById(R.id.rb_consult_records).isShown(), 3000);
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_consult_records)).getRating(), 0);
        assertFalse(row.findViewById(R.id.tv_do_comment).isShown());

        // a second rating of the same inquiry: the server's refusal shows, submit stays usable; no stars, no submit
        Activity again = Robolectric.buildActivity(CommentAfterPaySuccessActivity.class, rate.getIntent()).setup().get();
        ((RatingBar) again.findViewById(R.id.rb_main)).setRating(5);
        ((RatingBar) again.findViewById(R.id.rb_main)).setRating(0);
        // Going from 5 back to 0 stars disables submit again.
        assertFalse(again.findViewById(R.id.bt_submit).isEnabled());
        ((RatingBar) again.findViewById(R.id.rb_main)).setRating(5);
        AppRunner.click(again, "提交评价");
        assertTrue(AppRunner.idleUntil(() -> "您已评价过".equals(AppRunner.toast()), 3000));
        // After the refusal the button is enabled again and the screen stays open.
        assertTrue(again.findViewById(R.id.bt_submit).isEnabled());
        assertFalse(again.isFinishing());
    }
}
