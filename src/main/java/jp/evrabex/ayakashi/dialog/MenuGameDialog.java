/*
 * Centered, non-modal menu dialog whose ListView shows GameAdapter's entries, sized to fit between
 * the game's header and footer. The constructor inflates the layout and reads screen density,
 * device width and height, and button bitmap heights. Call setHeightHeader, setHeightFooter and
 * setHeightBtnClose before the first show, because reBuild lays out the window only once, guarded
 * by built. Touches outside the window close it only when they land above the footer. Lifting a
 * finger on the list resets every view in GameAdapter's static clickView list.
 */
package jp.evrabex.ayakashi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;

public class MenuGameDialog extends Dialog
{
	private Point windowSize = new Point();
	private GameAdapter gameAdapter = null;
	private ListView listview;
	private int heightHeader;

	private int heightButtonX;
	private int heightButtonClose;
	/**
	 * Static, so one value is shared by every instance.
	 */
	public static int position = 0;

	private int heightFooter;
	/**
	 * False until the first show; reBuild does its layout work only while this is false.
	 */
	private boolean built;
	private int widthWindow;
	private int heightWindow;
	float density;

	/**
	 * Inflated in the constructor but set as content only on the first reBuild.
	 */
	private View menuLayout;

	@SuppressLint("NewApi")
	public MenuGameDialog(Context context, int theme)
	{
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuLayout = inflater.inflate(R.layout.more_menu_layout, (ViewGroup) findViewById(R.id.more_layout_root_root));
		listview = (ListView) menuLayout.findViewById(R.id.listView_id);
		// The context must be a CardGameActivity, or this cast throws ClassCastException.
		gameAdapter = new GameAdapter(inflater, (CardGameActivity) context);

		// Lets touches outside the window reach the activity underneath. The second flag makes
		// them arrive here as ACTION_OUTSIDE events.
		getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{

			((Activity) context).getWindowManager().getDefaultDisplay().getSize(windowSize);

		}
		else
		{
			// Older platforms fill in only the height.
			windowSize = new Point();
			windowSize.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

		}

		density = CardGameApplication.getInstance().getDensity();
		// Device width arrives as a string, so Integer.parseInt throws if it is not numeric.
		// Example: "360" at density 2 gives (360 - 26) × 2 = 668 px.
		widthWindow = (int) ((Integer.parseInt(CardGameApplication.getInstance().getDeviceWidth(context)) - 26) * density);
		// Example: 640 at density 2 gives 1280 px, the starting value reBuild shrinks.
		heightWindow = (int) (CardGameApplication.getInstance().getHeightDevice() * density);

		heightFooter = 0;
		// Pixel heights of the button bitmaps; the drawables must be BitmapDrawables for these
		// casts.
		heightButtonClose = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ok_button)).getBitmap().getHeight();
		heightButtonX = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.close_btn)).getBitmap().getHeight();

	}

	/**
	 * Returns false, so the event is never consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(isShowing()==true)
		{
			
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
			{

				// Close only for touches above the footer area
				if (event.getRawY() < CardGameApplication.getInstance().getHeightDevice() * density - heightFooter)
				{
					this.dismiss();
				}
			}
		}

		return false;
	}

	@Override
	public void show()
	{
		reBuild();
		super.show();
	}

	/**
	 * Has an effect only before the first show, when reBuild reads it.
	 */
	public void setHeightHeader(int heightheader)
	{
		heightHeader = heightheader;
	}

	/**
	 * Also read by onTouchEvent on every outside touch, so changes apply there even after layout.
	 */
	public void setHeightFooter(int heightFooter)
	{
		this.heightFooter = heightFooter;
	}

	public int getHeightFooter()
	{
		return this.heightFooter;
	}

	/**
	 * Replaces the bitmap height read in the constructor; only useful before the first show.
	 */
	public void setHeightBtnClose(int heightBtn)
	{
		this.heightButtonClose = heightBtn;
	}

	private void reBuild()
	{
		if (built == false)
		{
			
			listview.setAdapter(gameAdapter);
			setContentView(menuLayout);
			setCanceledOnTouchOutside(true);

			// Overwrites heightWindow with the dialog's height; onTouchEvent measures from the
			// device height instead. Example: 1280 - 100 - 120 - 60 × 2 = 940.
			heightWindow = (int) (heightWindow - heightHeader - heightFooter - 60 * density);

			// The window and the root RelativeLayout both get the same width and height.
			getWindow().setLayout(widthWindow, heightWindow);

			ViewGroup.LayoutParams rootParams = ((RelativeLayout) menuLayout.findViewById(R.id.more_layout_root)).getLayoutParams();
			rootParams.height = heightWindow;
			rootParams.width = widthWindow;
			
			getWindow().setGravity(Gravity.CENTER);

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// Leaves room for both buttons plus 45 dp. Example: 940 - 80 - 40 - 45 × 2 = 730 px.
			params.height = (int) (heightWindow - heightButtonClose - heightButtonX - (45 * density));
			listview.setLayoutParams(params);

			listview.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
					// Pops views from the end, resetting each, until the list is empty.
					while(GameAdapter.clickView.size() > 0)
					{
						
						GameAdapter.clickView.get(GameAdapter.clickView.size() - 1).reSetUI();
						GameAdapter.clickView.remove(GameAdapter.clickView.size() - 1);
						
					}
					
					}
					
					// Returning false lets the ListView still handle scrolling and item clicks.
					return false;
				}
	
			});
			
			// Later shows skip all of the above and reuse this layout.
			built = true;

		}

	}

}
