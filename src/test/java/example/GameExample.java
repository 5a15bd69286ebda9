package example;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the game's part, and no more: loads the game's native library, starts both billing
 * helpers from an Activity, then asks each for every charge request of the file that -Dcharges
 * names (one JSON a line). Nobody pays, so a helper stays busy after its first launched flow.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @BeforeClass
    public static void logToStandardOutput() {
        // Robolectric's Log output goes to standard output, between the printed results.
        ShadowLog.stream = System.out;
    }

    @Test
    public void play() throws Exception {
        System.loadLibrary("game");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.elriren.lib.GoogleChargeHelper.initHelp(activity);
        com.elriren.toy.en.racecar.GoogleChargeHelper.initHelp(activity);
        System.out.println("lib test: " + com.elriren.lib.GoogleChargeHelper.getInstance().test());
        System.out.println("racecar test: " + com.elriren.toy.en.racecar.GoogleChargeHelper.getInstance().test());
        System.out.println("racecar GetSkuSize: " + com.elriren.toy.en.racecar.GoogleChargeHelper.getInstance().GetSkuSize());
        // Without -Dcharges, getProperty gives null and Paths.get throws a NullPointerException.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("charges")))) {
            System.out.println("charge " + line);
            // isReady is read after startCharge, so it shows whether that charge left the helper
            // busy.
            System.out.println("  lib: " + com.elriren.lib.GoogleChargeHelper.startCharge(line)
                    + " ready=" + com.elriren.lib.GoogleChargeHelper.isReady());
            // The same line goes unchanged to both helpers, though their request keys differ.
            System.out.println("  racecar: " + com.elriren.toy.en.racecar.GoogleChargeHelper.startCharge(line)
                    + " ready=" + com.elriren.toy.en.racecar.GoogleChargeHelper.isReady());
        }
    }
}
