/*
 * Checks the boot and unlock broadcasts. After sign-in, a boot broadcast must bring up the AV
 * context and log in to IM. An unlock broadcast that arrives once the AV context exists must not
 * request another video ticket from the server.
 */
package com.evrinix.familydoctor.video;

import android.content.Intent;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreBroadCastReceiverTest {
    @Test
    public void bootOrUnlockAsksForTheTicketOnlyWithoutAVContext() throws Exception {
        StandInServer server = AppRunner.server();
        VideoSide v = new VideoSide();
        AppRunner.signIn("13800000000", "123456");
        // The boot broadcast alone has to start the video and IM log-in.
        v.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(v.pump(() -> FamilyDoctorApplication.getApp().getVideoQavsdkControl().hasAVContext(), 5000));
        assertTrue(v.pump(() -> "user_1001".equals(TIMManager.getInstance().getLoginUser()), 1000));
        // Lets any late ticket requests land before they are counted.
        v.pump(() -> false, 500);
        long tickets = server.requests().stream().filter(p -> p.endsWith("video/v2/ticket")).count();
        v.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        v.pump(() -> false, 1000);
        // The count is unchanged, so the unlock found the AV context and did not ask for a ticket.
        assertEquals(tickets, server.requests().stream().filter(p -> p.endsWith("video/v2/ticket")).count());
    }
}
