/*
 * Checks that Robolectric starts the app as TDApp and that starting it calls TalkingData's init
 * with the app id and channel, read from the stub's first log record.
 */
package com.sysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TDAppTest {

    @Test
    public void androidStartsTalkingDataWithTheAppIdAndChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TDApp);
        assertEquals("init appId=YOUR_TALKINGDATA_APP_ID channel=pvpcar",
                ShadowLog.getLogsForTag("TalkingDataGA").get(0).msg);
    }
}
