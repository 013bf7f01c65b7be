/*
 * Robolectric test of the unity rewarded video: a reward is true only when the video runs a second
 * of looper time before its dialog is dismissed; a show while not ready, or a quick dismissal,
 * reports false with the requested amount.
 */
package com.android.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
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
    public void rewardsAShownVideoOnceFetched() {
        List<String> calls = new ArrayList<String>();
        RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardListener.class}, (p, m, a) -> calls.add(m.getName() + (a != null ? Arrays.toString(a) : "")));
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Video video = new Video();
        video.init(first, "game-1", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isReady());
        // resume swaps in the second activity, which then hosts the video dialog.
        video.resume(second);
        video.showAd(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(second, ((ContextWrapper) dialog.getContext()).getBaseContext());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after closing, the video is not ready yet, so this show reports false with no
        // close.
        video.showAd(3);
        // Idles until the next video has been fetched.
        while (!video.isReady()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        video.showAd(4);
        // Dismissed at once, before the second elapses, so the reward is false but the close is
        // still reported.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onReceiveReward[true, 5]", "onVideoAdClosed", "onReceiveReward[false, 3]",
                "onReceiveReward[false, 4]", "onVideoAdClosed"), calls);
    }
}
