/*
 * Drives MainActivity's interstitial timer and checks when availableInterstitial is cleared.
 * runTimer() starts the timer, waits for the flag to turn true, then runs pending main-thread
 * work. During that work the ad shows, unless autoplay is running or an ad was already clicked.
 */
package com.veldavia.paulmorphy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13: when an interstitial may show, with the ads stand-in. A shown ad takes
 * availableInterstitial back to false.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private final MainActivity activity = App.launch().get();

    @After
    public void stopAutoplay() {
        // Stops autoplay that a test left on, so it does not keep stepping after the test ends.
        if (activity.game.isAutoplay())
            activity.game.playGame();
    }

    private void runTimer() throws InterruptedException {
        // The timer gets the argument 20, and half a second of real time is allowed for
        // availableInterstitial to turn true before queued work runs.
        activity.runAppodealTimer(20);
        Thread.sleep(500);
        assertTrue(activity.availableInterstitial);
        App.idle();
    }

    @Test
    public void adShowsWhenTheTimerEnds() throws Exception {
        assertFalse(activity.availableInterstitial);
        runTimer();
        assertFalse(activity.availableInterstitial);
    }

    @Test
    public void duringAutoplayTheAdWaitsUntilAutoplayStops() throws Exception {
        activity.findViewById(R.id.buttonPlay).performClick();
        runTimer();
        assertTrue(activity.availableInterstitial);
        // Stopping autoplay with the second click is what shows the waiting ad and clears the
        // flag.
        activity.findViewById(R.id.buttonPlay).performClick();
        assertFalse(activity.availableInterstitial);
    }

    @Test
    public void noAdShowsAfterOneWasClicked() throws Exception {
        // Reaches the activity's private ad object and its listener so that a click can be
        // reported the way the ad would report it.
        Object ad = App.field(activity, "mInterstitialAd");
        ((AdListener) App.field(ad, "listener")).onAdClicked();
        runTimer();
        assertTrue(activity.availableInterstitial);
    }
}
