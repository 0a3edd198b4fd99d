/*
 * Shows and hides a header and a footer bar, either at once through action or sliding through
 * actionAnimation. Both methods share status, the last command applied, and return early when
 * given it again; both keep isShowHeader and isShowFooter as the bars' current visibility, which
 * the helpers check before moving a bar. From Honeycomb on, bars slide with ObjectAnimator on
 * translationY using heights read once from the views; on older systems TaskBarAnimation moves
 * them by fractions of their own height and sets visibility when done.
 */
package jp.evrabex.ayakashi.headerfooter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * HeaderFooterTransition
 */
public class HeaderFooterTransition {
	
	/**
	 * NONE reaches the default branch in both methods, so it only records itself as status.
	 */
	public enum Action {
		HIDE_FOOTER, SHOW_FOOTER, HIDE_HEADER, SHOW_HEADER, HIDEALL, SHOWALL, NONE
	}
	
	private static final int DURATION = 500;
	
	private ViewGroup header;
	private ViewGroup footer;
	
	/**
	 * Cached bar heights in pixels; -1 means not yet read, see getParam.
	 */
	private float heightHeader;
	private float heightFooter;
	
	private Action status;
	
	private boolean isShowFooter;
	private boolean isShowHeader;
	
	/**
	 * Decided once in the constructor, so each call picks its animation path without checking the
	 * SDK again.
	 */
	private boolean isOld;
	
	public HeaderFooterTransition(ViewGroup header, ViewGroup footer) {
		this.header = header;
		this.footer = footer;
		// Both bars start as shown, matching the initial SHOWALL status.
		this.status = Action.SHOWALL;
		isShowFooter = true;
		isShowHeader = true;
		heightFooter = -1;
		heightHeader = -1;
		isOld = isOld();
	}
	
	public void action(Action command) { 
		// Status holds the last command, not the bars' state: after HIDE_FOOTER then HIDE_HEADER,
		// a repeated HIDE_FOOTER passes here but the isShowFooter check below makes it a no-op.
		if (status.equals(command)) return;
		status = command;
		
		switch (command) {
		case HIDE_FOOTER :
			if (isShowFooter) {
				// INVISIBLE rather than GONE keeps the bar's layout space, so the content does not
				// shift.
				footer.setVisibility(View.INVISIBLE);
				isShowFooter = false;
			}
			break;
		case HIDE_HEADER :
			if (isShowHeader) {
				header.setVisibility(View.INVISIBLE);
				isShowHeader = false;
			}
			break;
		case SHOW_FOOTER :
			if (!isShowFooter) {
				footer.setVisibility(View.VISIBLE);
				isShowFooter = true;
			}
			break;
		case SHOW_HEADER :
			if (!isShowHeader) {
				header.setVisibility(View.VISIBLE);
				isShowHeader = true;
			}
			break;
		case SHOWALL :
			if (!isShowFooter) {
				footer.setVisibility(View.VISIBLE);
				isShowFooter = true;
			}
			if (!isShowHeader) {
				header.setVisibility(View.VISIBLE);
				isShowHeader = true;
			}
			break;
			
		case HIDEALL:
			if (isShowFooter) {
				footer.setVisibility(View.INVISIBLE);
				isShowFooter = false;
			}
			if (isShowHeader) {
				header.setVisibility(View.INVISIBLE);
				isShowHeader = false;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Flags are updated only after the helper returns, because each helper reads them to see
	 * whether the bar still has to move; setting them first would make every helper skip its
	 * animation.
	 */
	public void actionAnimation(Action command) {
		 if (status.equals(command)) return;
		 status = command;
		
		 switch (command) {
		 case HIDE_FOOTER:
			 if (isOld) {
				 footerActionOld(Action.HIDE_FOOTER);
			 } else {
				 footerAction(Action.HIDE_FOOTER);
			 }
			 
			 isShowFooter = false;
			 break;
		 case HIDE_HEADER :
			 if (isOld) {
				 headerActionOld(Action.HIDE_HEADER);
			 } else {
				 headerAction(Action.HIDE_HEADER);
			 }
			 
			 isShowHeader = false;
			 break;
		 case SHOW_FOOTER :
			 if (isOld) {
				 footerActionOld(Action.SHOW_FOOTER);
			 } else {
				 footerAction(Action.SHOW_FOOTER);
			 }
			 
			 isShowFooter = true;
			 break;
		 case SHOW_HEADER :
			 if (isOld) {
				 headerActionOld(Action.SHOW_HEADER);
			 } else {
				 headerAction(Action.SHOW_HEADER);
			 }
			 
			 isShowHeader = true; 
			 break;
		 case SHOWALL :
			 if (isOld) {
				 allActionOld(Action.SHOWALL);
			 } else {
				 allAction(Action.SHOWALL);
			 }
			 
			 isShowHeader = true;
			 isShowFooter = true;
			 break;
		 case HIDEALL:
			 if (isOld) {
				 allActionOld(Action.HIDEALL);
			 } else {
				 allAction(Action.HIDEALL);
			 }
			 
			 isShowHeader = false;
			 isShowFooter = false;
			 break;
		 default:
			 break;
		}
	}
	
	@SuppressLint("NewApi")
	private void headerAction(Action action) {
		getParam();
		ObjectAnimator animator = null;
		// Example with a 120 px header: showing slides it from translationY -120, one height above
		// its place, back to 0; hiding goes from 0 to -120.
		if (action.equals(Action.SHOW_HEADER)) { 
			if (!isShowHeader) {
				animator = ObjectAnimator.ofFloat(this.header, "translationY", -heightHeader, 0f);
			}
		} else { 
			if (isShowHeader) {
				animator = ObjectAnimator.ofFloat(this.header, "translationY", 0f, -heightHeader);
			}
		}
		
		if (animator != null) {
			playAnimation(animator);
		}
	}
	
	private void headerActionOld(Action action) {
		TaskBarAnimation animation = null;
		if (action.equals(Action.SHOW_HEADER)) {
			if (!isShowHeader) {
				animation = new TaskBarAnimation(this.header, -1f, 0f, true);
			}
		} else {
			if (isShowHeader) {
				animation = new TaskBarAnimation(this.header, 0f, -1f, false);
			}
		}
		
		if (animation != null) {
			playAnimationOld(animation, this.header);
		}
	}
	
	@SuppressLint("NewApi")
	private void footerAction(Action action) {
		getParam();
		ObjectAnimator animator = null;
		if (action.equals(Action.SHOW_FOOTER)) { 
			if (!isShowFooter) {
				// The footer moves the other way: with an 80 px footer, hiding goes from 0 to 80
				// so it slides below its slot.
				animator = ObjectAnimator.ofFloat(this.footer, "translationY", heightFooter, 0f);
			}
		} else { 
			if (isShowFooter) {
				animator = ObjectAnimator.ofFloat(this.footer, "translationY", 0f, heightFooter);
			}
		}
		
		if (animator != null) {
			playAnimation(animator);
		}
	}
	
	private void footerActionOld(Action action) {
		TaskBarAnimation animation = null;
		if (action.equals(Action.SHOW_FOOTER)) {
			if (!isShowFooter) {
				animation = new TaskBarAnimation(this.footer, 1f, 0f, true);
			}
		} else {
			if (isShowFooter) {
				animation = new TaskBarAnimation(this.footer, 0f, 1f, false);
			}
		}
		
		if (animation != null) {
			playAnimationOld(animation, this.footer);
		}
	}
	
	@SuppressLint("NewApi")
	private void allAction(Action action) {
		// Only bars whose state changes get an animator, so SHOWALL with the header already shown
		// animates just the footer; an empty list plays nothing.
		List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
		getParam();
		if (action.equals(Action.SHOWALL)) { 
			if (!isShowHeader) {
				animators.add(ObjectAnimator.ofFloat(header, "translationY", -heightHeader, 0f));
			}
			
			if (!isShowFooter) {
				animators.add(ObjectAnimator.ofFloat(footer, "translationY", heightFooter, 0f));
			}
		} else { 
			if (isShowHeader) {
				animators.add(ObjectAnimator.ofFloat(header, "translationY", 0f, -heightHeader));
			}
			
			if (isShowFooter) {
				animators.add(ObjectAnimator.ofFloat(footer, "translationY", 0f, heightFooter));
			}
		}
		
		if (!animators.isEmpty()) {
			ObjectAnimator[] objectAnimators = animators.toArray(new ObjectAnimator[animators.size()]);
			playAnimation(objectAnimators);
		}
	}
	
	private void allActionOld(Action action) {
		TaskBarAnimation headerAnimation = null, footerAnimation = null;
		if (action.equals(Action.SHOWALL)) { 
			if (!isShowHeader) {
				headerAnimation = new TaskBarAnimation(this.header, -1f, 0f, true);
			}
			
			if (!isShowFooter) {
				footerAnimation = new TaskBarAnimation(this.footer, 1f, 0f, true);
			}
		} else { 
			if (isShowHeader) {
				headerAnimation = new TaskBarAnimation(this.header, 0f, -1f, false);
			}
			
			if (isShowFooter) {
				footerAnimation = new TaskBarAnimation(this.footer, 0f, 1f, false);
			}
		}
		
		if (headerAnimation != null) {
			playAnimationOld(headerAnimation, this.header);
		}
		
		if (footerAnimation != null) {
			playAnimationOld(footerAnimation, this.footer);
		}
	}
	
	@SuppressLint("NewApi")
	private void playAnimation(ObjectAnimator... arr) {
		if (arr == null) return;
		
		for (int i = 0; i < arr.length; i++) {
			// Each animator gets the 500 ms duration and is cancelled before the set starts them
			// all together.
			arr[i].setDuration(DURATION);
			arr[i].cancel();
		}
		
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(arr);
		animSetXY.start();
	}
	
	private void playAnimationOld(TaskBarAnimation animation, ViewGroup view) {
		if (animation != null) {
			// Clears any view animation still attached to the bar before the new one starts.
			view.clearAnimation();
			animation.playAnimation();
		}
	}
	
	@SuppressLint("NewApi")
	private void getParam() {
		// Heights are read on the first animated call and then reused; any stored value above -1,
		// including 0, is kept.
		if (heightFooter <= -1f) {
			heightFooter = footer.getHeight();
		}
		
		if (heightHeader <= -1f) {
			heightHeader = header.getHeight();
		}
	}
	
	private boolean isOld() {
		// Honeycomb is API level 11, where ObjectAnimator and AnimatorSet became available.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}
	
}
