/*
 * Runs two fire-and-forget animations on views: a staggered scale-in of the menu entries, and a
 * ring burst over a touched view that starts an activity when it ends.
 */
package com.selravan.kids.extra;

import android.content.Intent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The side menu's animations.
 */
public class MenuAnimator {

	/** The entries grow in, one after another. */
	public static void play(View... views) {
		for (int i = 0; i < views.length; i++) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(views[i], "scaleX", 0f, 1f),
					ObjectAnimator.ofFloat(views[i], "scaleY", 0f, 1f));
			set.setDuration(300);
			// Staggered 80 ms apart: the fourth view starts at 240 ms and is full size at 540 ms.
			set.setStartDelay(i * 80);
			set.start();
		}
	}

	/** The ring flashes over the view that was touched; then the intent is started. */
	public static void ring(final View ring, View target, final Intent intent) {
		int[] at = new int[2];
		int[] ringAt = new int[2];
		target.getLocationInWindow(at);
		ring.getLocationInWindow(ringAt);
		// Moves the ring's centre onto the target's centre, adding the current translation back
		// because the window position already includes it. Example: target at x 100 with width 60,
		// ring at x 40 with width 20: shift 100 + 20 - 40 = 80, giving a ring centre of 130, the
		// same as the target's centre.
		ring.setTranslationX(ring.getTranslationX() + at[0] + (target.getWidth() - ring.getWidth()) / 2 - ringAt[0]);
		ring.setTranslationY(ring.getTranslationY() + at[1] + (target.getHeight() - ring.getHeight()) / 2 - ringAt[1]);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(ring, "alpha", 1f, 0f),
				ObjectAnimator.ofFloat(ring, "scaleX", 0.5f, 1.5f),
				ObjectAnimator.ofFloat(ring, "scaleY", 0.5f, 1.5f));
		set.setDuration(300);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Starts the activity only after the 300 ms burst has finished, using the ring's
				// context.
				ring.getContext().startActivity(intent);
			}
		});
		set.start();
	}
}
