/*
 * Slides a bar vertically with the older view animation framework and sets its final visibility
 * when the slide ends. from and to are fractions of the bar's own height, so -1 to 0 brings a
 * header down from one full height above, and 1 to 0 brings a footer up from below. Nothing moves
 * until playAnimation is called.
 */
package jp.evrabex.ayakashi.headerfooter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 *TaskBarAnimation
 */
public class TaskBarAnimation {
	
	private ViewGroup viewGroup;
	private Animation animation;
	private float from;
	private float to;
	private AnimationSet set;
	private static final float DELAY = 0f;
	private static final long DURATION = 800L;
	private boolean show;
	
	public TaskBarAnimation(ViewGroup viewGroup, float from, float to, boolean show) {
		this.viewGroup = viewGroup;
		this.from = from;
		this.to = to;
		this.show = show;
		
		set = new AnimationSet(true);
		// X stays at 0; only Y moves, measured relative to the view's own size.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, this.from, Animation.RELATIVE_TO_SELF, this.to);
	}
	
	public void playAnimation() {
		if (animation == null) return;
		if (set == null) return;
		
		animation.setDuration(DURATION);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, DELAY);
		
		// The set serves as layout animation for the group's children and is also started on the
		// group itself.
		viewGroup.setLayoutAnimation(controller);
		viewGroup.startAnimation(set);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// View animations move only the drawing, so visibility is set here to match show
				// once the slide is over.
				showBar(viewGroup, show);
			}
		});
	}
	
	private void showBar(ViewGroup viewGroup, boolean status) {
		 if (viewGroup == null) return;
		if (status) viewGroup.setVisibility(View.VISIBLE);
		else
			viewGroup.setVisibility(View.INVISIBLE);
	}
}
