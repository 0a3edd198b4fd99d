/*
 * Untitled popup with a transparent background, anchored to the top right, which wires one click
 * listener to both its sign-out and achievement rows. Any touch the dialog receives dismisses it.
 * On each show, its vertical offset is recomputed as heightHeader plus 6. This stops once a
 * non-zero header height has been applied, after which the offset stays fixed. Call
 * setHeightHeader before show for the header height to take effect.
 */
package jp.evrabex.ayakashi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.evrabex.ayakashi.R;

public class GoogleDialog extends Dialog
{
	private LinearLayout signOut;
	private LinearLayout achievement;
	private int heightHeader;
	/**
	 * Set once a show has used a non-zero heightHeader; from then on reBuild leaves the window
	 * position alone.
	 */
	private boolean isPositionFixed;

	public GoogleDialog(Context context)
	{
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_google);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		// Initial offset, replaced on the first show with heightHeader + 6.
		wmlp.y = 50;

		signOut = (LinearLayout)findViewById(R.id.signOut);
		achievement = (LinearLayout)findViewById(R.id.showAchievement);
		isPositionFixed = false;
		heightHeader = 0;

	}

	/**
	 * Returns true, so every touch is consumed while closing the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		this.dismiss();
		return true;
	}

	/**
	 * The same listener serves both rows, so it must tell them apart by view.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		signOut.setOnClickListener(onClickListener);
		achievement.setOnClickListener(onClickListener);

	}

	@Override
	public void show()
	{
		reBuild();
		super.show();
	}

	/**
	 * Example: with heightHeader 120, the first show sets y to 126 and fixes it; later calls to
	 * setHeightHeader no longer move the dialog.
	 */
	private void reBuild()
	{
		if (isPositionFixed == true)
			return;

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

		// Position is fixed once a real header height is known
		if(heightHeader!=0)
			isPositionFixed=true;
		
		// With heightHeader still 0, y becomes 6 and the next show recomputes it.
		wmlp.y = heightHeader + 6;

	}

	public void setHeightHeader(int height)
	{
		heightHeader = height;
	}

	public int getHeightHeader()
	{
		return heightHeader;
	}

}
