/*
 * Drives the broadband speed-up tier screen against a simulated home network. Each test opens the
 * screen, slides its seek bar to a tier and waits for the cloud's answer, which shows up as a
 * toast or as the tips view hiding. Paying for package "100001" between two slides turns the
 * error-251 refusal into a running countdown. The shared HomeNetwork is built before each test and
 * stopped after it.
 */
package com.huawei.netopen.speedup;

import static com.huawei.netopen.ont.HomeNetwork.open;
import static com.huawei.netopen.ont.HomeNetwork.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.ont.HomeNetwork;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SpeedUpMethods;

/**
 * Broadband speed-up: sliding to a tier orders its package at the cloud and switches it on. A package
 * is bought, so switching on an unpaid one is refused; once paid it runs, with its minutes counting.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpTest {
    private HomeNetwork home;

    @Before
    public void setUp() throws Exception {
        home = new HomeNetwork();
        // Stored before any screen opens, so every test's screen reads the same broadband default.
        BaseSharedPreferences.setString("broadbandDefault", "4");
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after each test so the next setUp builds a fresh home network.
        home.stop();
    }

    private static void slideToTheMiddle(OneKeySpeedActivity screen) {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.speedUp_seekbar);
        // Half the maximum plus three lands just past the middle, e.g. a maximum of 100 gives 53.
        bar.setProgress(bar.getMax() / 2 + 3);
        // setProgress alone does not fire onStopTrackingTouch, so the listener's stop callback is
        // called by hand to count as a slide.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void anUnpaidPackageIsRefusedAndAPaidOneRuns() {
        OneKeySpeedActivity screen = open(OneKeySpeedActivity.class, new Intent());
        Screens.run(1000);
        slideToTheMiddle(screen);
        String unpaid = ErrorCode.getErrorMsg("251");
        assertTrue(until(() -> unpaid.equals(ShadowToast.getTextOfLatestToast())));
        // The tips staying visible shows that no countdown started for the refused package.
        assertEquals("no countdown runs", View.VISIBLE, screen.findViewById(R.id.tv_tips).getVisibility());

        // Marks the package paid in the cloud state for this family, so the same slide now
        // succeeds.
        SpeedUpMethods.pay(home.state, home.family.id, "100001");
        slideToTheMiddle(screen);
        assertTrue("its countdown runs", until(() -> screen.findViewById(R.id.tv_tips).getVisibility() == View.GONE));
        assertEquals(screen.getString(R.string.operate_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCountdownThatEndedRunsAgainWhenThePackageIsOnAgain() {
        OneKeySpeedActivity screen = open(OneKeySpeedActivity.class, new Intent());
        Screens.run(1000);
        slideToTheMiddle(screen);
        assertTrue(until(() -> ErrorCode.getErrorMsg("251").equals(ShadowToast.getTextOfLatestToast())));
        SpeedUpMethods.pay(home.state, home.family.id, "100001");
        slideToTheMiddle(screen);
        assertTrue(until(() -> screen.findViewById(R.id.tv_tips).getVisibility() == View.GONE));
        // as at the countdown's end
        ((RushBuyCountDownTimerView) screen.findViewById(R.id.timerView)).stop();
        // Cleared so the check below sees only the toast from the third slide, not the earlier
        // success.
        ShadowToast.reset();
        slideToTheMiddle(screen);
        assertTrue(until(() -> screen.getString(R.string.operate_sucess).equals(ShadowToast.getTextOfLatestToast())));
        Screens.run(2000);
    }

    @Test
    public void theSmartSpeedUpPageLeadsToTheTiersAndTheirPurchase() {
        SmartSpeedUpActivity smart = open(SmartSpeedUpActivity.class, new Intent());
        GridView grid = (GridView) smart.findViewById(R.id.smart_speed_gv);
        // Clicks the first grid item at position 0 through its adapter view, which opens the tier
        // screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        OneKeySpeedActivity tiers = (OneKeySpeedActivity) Screens.next(3000);
        tiers.findViewById(R.id.tv_tips_right).performClick();
        // Each tip click is checked by the next screen that opens within three seconds.
        assertTrue(Screens.next(3000) instanceof OneKeySpeedActivityPay);
        tiers.findViewById(R.id.tv_tips_left).performClick();
        assertTrue(Screens.next(3000) instanceof OneKeySpeedActivityDetails);
    }
}
