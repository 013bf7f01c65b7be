/*
 * Robolectric test of the vungle rewarded video: a show before the fetch is refused with a false
 * reward, a video left fifteen seconds before dismissal pays true, and an immediate dismissal pays
 * false but still reports the close.
 */
package com.android.vungle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.core.RewardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Test
    public void rewardsAPlayedVideoOnceFetched() {
        List<String> calls = new ArrayList<String>();
        RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardListener.class}, (p, m, a) -> calls.add(m.getName() + (a != null ? Arrays.toString(a) : "")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Video video = new Video();
        video.init(activity, "vungle-app", listener);
        // Called before any idle, so nothing is fetched yet and the reward for 2 is false.
        video.showAd(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isReady());
        video.showAd(7);
        // Fifteen seconds of looper time let the video finish, earning the true reward for 7.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle after closing is enough for the next video to be ready.
        video.showAd(8);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onReceiveReward[false, 2]", "onReceiveReward[true, 7]", "onVideoAdClosed",
                "onReceiveReward[false, 8]", "onVideoAdClosed"), calls);
    }
}
