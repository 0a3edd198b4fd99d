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
	
	public enum Action {
		HIDE_FOOTER, SHOW_FOOTER, HIDE_HEADER, SHOW_HEADER, HIDEALL, SHOWALL, NONE
	}
	
	/**
	 * Property animations last 500 ms. The pre-Honeycomb path uses TaskBarAnimation's own 800 ms.
	 */
	private static final int DURATION = 500;
	
	private ViewGroup header;
	private ViewGroup footer;
	
	private float heightHeader;
	private float heightFooter;
	
	private Action status;
	
	private boolean isShowFooter;
	private boolean isShowHeader;
	
	private boolean isOld;
	
	public HeaderFooterTransition(ViewGroup header, ViewGroup footer) {
		this.header = header;
		this.footer = footer;
		this.status = Action.SHOWALL;
		isShowFooter = true;
		isShowHeader = true;
		// -1 means the height has not been read yet. getParam fills it in on the first animated
		// call.
		heightFooter = -1;
		heightHeader = -1;
		// Decided once per instance. ObjectAnimator needs Honeycomb (API 11), so older devices
		// slide the bars with view animations instead.
		isOld = isOld();
	}
	
	public void action(Action command) { 
		// status holds the last command, not what is visible. For example, HIDE_HEADER after
		// HIDEALL still runs, but it changes nothing because isShowHeader is already false.
		if (status.equals(command)) return;
		status = command;
		
		switch (command) {
		case HIDE_FOOTER :
			if (isShowFooter) {
				// INVISIBLE keeps the bar's layout space, so the content under it does not move.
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
	
	public void actionAnimation(Action command) {
		 // Same rule as action(): only a change of command does anything.
		 if (status.equals(command)) return;
		 status = command;
		
		 switch (command) {
		 case HIDE_FOOTER:
			 if (isOld) {
				 footerActionOld(Action.HIDE_FOOTER);
			 } else {
				 footerAction(Action.HIDE_FOOTER);
			 }
			 
			 // The flag is set after the helper on purpose. The helper reads the old value to
			 // decide whether to animate at all.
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
				 allAcionOld(Action.SHOWALL);
			 } else {
				 allAcion(Action.SHOWALL);
			 }
			 
			 isShowHeader = true;
			 isShowFooter = true;
			 break;
		 case HIDEALL:
			 if (isOld) {
				 allAcionOld(Action.HIDEALL);
			 } else {
				 allAcion(Action.HIDEALL);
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
		ObjectAnimator header = null;
		if (action.equals(Action.SHOW_HEADER)) { 
			if (!isShowHeader) {
				// Slides up by its own height. For example, a 120 px header goes from translationY
				// -120 to 0. The footer below uses positive values because it leaves downward.
				header = ObjectAnimator.ofFloat(this.header, "translationY", -heightHeader, 0f);
			}
		} else { 
			if (isShowHeader) {
				header = ObjectAnimator.ofFloat(this.header, "translationY", 0f, -heightHeader);
			}
		}
		
		if (header != null) {
			playAnimation(header);
		}
	}
	
	private void headerActionOld(Action action) {
		TaskBarAnimation header = null;
		if (action.equals(Action.SHOW_HEADER)) {
			if (!isShowHeader) {
				// TaskBarAnimation takes fractions of the view's own height, so -1 is one full
				// height above its place and 1 is one height below.
				header = new TaskBarAnimation(this.header, -1f, 0f, true);
			}
		} else {
			if (isShowHeader) {
				header = new TaskBarAnimation(this.header, 0f, -1f, false);
			}
		}
		
		if (header != null) {
			playAnimationOld(header, this.header);
		}
	}
	
	@SuppressLint("NewApi")
	private void footerAction(Action action) {
		getParam();
		ObjectAnimator footer = null;
		if (action.equals(Action.SHOW_FOOTER)) { 
			if (!isShowFooter) {
				footer = ObjectAnimator.ofFloat(this.footer, "translationY", heightFooter, 0f);
			}
		} else { 
			if (isShowFooter) {
				footer = ObjectAnimator.ofFloat(this.footer, "translationY", 0f, heightFooter);
			}
		}
		
		if (footer != null) {
			playAnimation(footer);
		}
	}
	
	private void footerActionOld(Action action) {
		TaskBarAnimation footer = null;
		if (action.equals(Action.SHOW_FOOTER)) {
			if (!isShowFooter) {
				footer = new TaskBarAnimation(this.footer, 1f, 0f, true);
			}
		} else {
			if (isShowFooter) {
				footer = new TaskBarAnimation(this.footer, 0f, 1f, false);
			}
		}
		
		if (footer != null) {
			playAnimationOld(footer, this.footer);
		}
	}
	
	@SuppressLint("NewApi")
	private void allAcion(Action action) {
		List<ObjectAnimator> oas = new ArrayList<ObjectAnimator>();
		getParam();
		if (action.equals(Action.SHOWALL)) { 
			if (!isShowHeader) {
				oas.add(ObjectAnimator.ofFloat(header, "translationY", -heightHeader, 0f));
			}
			
			if (!isShowFooter) {
				oas.add(ObjectAnimator.ofFloat(footer, "translationY", heightFooter, 0f));
			}
		} else { 
			if (isShowHeader) {
				oas.add(ObjectAnimator.ofFloat(header, "translationY", 0f, -heightHeader));
			}
			
			if (isShowFooter) {
				oas.add(ObjectAnimator.ofFloat(footer, "translationY", 0f, heightFooter));
			}
		}
		
		if (!oas.isEmpty()) {
			ObjectAnimator[] objectAnimators = oas.toArray(new ObjectAnimator[oas.size()]);
			playAnimation(objectAnimators);
		}
	}
	
	private void allAcionOld(Action action) {
		TaskBarAnimation header = null, footer = null;
		if (action.equals(Action.SHOWALL)) { 
			if (!isShowHeader) {
				header = new TaskBarAnimation(this.header, -1f, 0f, true);
			}
			
			if (!isShowFooter) {
				footer = new TaskBarAnimation(this.footer, 1f, 0f, true);
			}
		} else { 
			if (isShowHeader) {
				header = new TaskBarAnimation(this.header, 0f, -1f, false);
			}
			
			if (isShowFooter) {
				footer = new TaskBarAnimation(this.footer, 0f, 1f, false);
			}
		}
		
		if (header != null) {
			playAnimationOld(header, this.header);
		}
		
		if (footer != null) {
			playAnimationOld(footer, this.footer);
		}
	}
	
	@SuppressLint("NewApi")
	private void playAnimation(ObjectAnimator... arr) {
		if (arr == null) return;
		
		for (int i = 0; i < arr.length; i++) {
			arr[i].setDuration(DURATION);
			arr[i].cancel();
		}
		
		AnimatorSet animSetXY = new AnimatorSet();
		// Header and footer move at the same time, each over DURATION.
		animSetXY.playTogether(arr);
		animSetXY.start();
	}
	
	private void playAnimationOld(TaskBarAnimation header, ViewGroup view) {
		if (header != null) {
			// Stops any slide still running on this view before the new one starts.
			view.clearAnimation();
			header.playAnimation();
		}
	}
	
	@SuppressLint("NewApi")
	private void getParam() {
		// Heights are read only once. Later size changes are not picked up, and a height read
		// before layout stays 0.
		if (heightFooter <= -1f) {
			heightFooter = footer.getHeight();
		}
		
		if (heightHeader <= -1f) {
			heightHeader = header.getHeight();
		}
	}
	
	private boolean isOld() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}
	
}
