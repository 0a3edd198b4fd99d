/*
 * Gives one row of a popup menu its images and turns button touches into menu path strings for a
 * MenuClickCall. Each row has a title image and up to four button images. The constructor finds
 * the five image views and hides them. designPopUpMenu(row) stores the row, shows the views that
 * row uses with its drawables, and attaches touch handlers. A touch release asks getURLMenu for
 * the path of the touched view under the stored row and passes it to menuCall. Touch-down also
 * adds the holder to the static GameAdapter.clickView collection. designPopUpMenu must run before
 * reSetUI or getURLMenu, since both branch on the stored row.
 */
package jp.evrabex.ayakashi.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.evrabex.ayakashi.R;

public class ViewHolder {
	/**
	 * Receives the string from getURLMenu on each ACTION_UP of a button that has a pressed
	 * drawable attached.
	 */
	public MenuClickCall menuCall;
	private ImageView title;
	/**
	 * The four buttons in layout order; getURLMenu maps the same order to paths, so reordering
	 * them changes which path each button sends.
	 */
	private ImageView imageView1, imageView2, imageView3, imageView4;
	/**
	 * Written only by designPopUpMenu and read by reSetUI and getURLMenu; it stays 0 until
	 * designPopUpMenu is first called.
	 */
	private int row;

	/**
	 * The view must contain all five ids; a missing id makes findViewById return null and the
	 * setVisibility calls below throw.
	 */
	public ViewHolder(View view, MenuClickCall menuCall) {
		title = (ImageView) view.findViewById(R.id.img_id_title);
		imageView1 = (ImageView) view.findViewById(R.id.img_id);
		imageView2 = (ImageView) view.findViewById(R.id.img_id_1);
		imageView3 = (ImageView) view.findViewById(R.id.img_id_2);
		imageView4 = (ImageView) view.findViewById(R.id.img_id_3);

		// Everything starts hidden, so a view appears only if designPopUpMenu explicitly shows it
		// for the chosen row.
		title.setVisibility(View.GONE);
		imageView1.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		imageView4.setVisibility(View.GONE);
		this.menuCall = menuCall;
	}

	/**
	 * Rows 0 to 8 are handled: rows 2, 6 and 8 hide the title, rows 3 and 4 show three buttons,
	 * and row 6 shows one. Any other value is stored but changes no view, so the views keep their
	 * previous state. Each shown button gets a new touch listener that replaces any earlier one.
	 */
	public void designPopUpMenu(final int row) {

		this.row = row;
		switch (row) {
		case 0:
			setVisibleImage(title, R.drawable.g1_title);
			setVisibleImage(imageView1, R.drawable.g1_01, R.drawable.g1_01_active);
			setVisibleImage(imageView2, R.drawable.g1_02, R.drawable.g1_02_active);
			setVisibleImage(imageView3, R.drawable.g1_03, R.drawable.g1_03_active);
			setVisibleImage(imageView4, R.drawable.g1_04, R.drawable.g1_04_active);

			break;
		case 1:

			setVisibleImage(title, R.drawable.g2_title);
			setVisibleImage(imageView1, R.drawable.g2_01, R.drawable.g2_01_active);
			setVisibleImage(imageView2, R.drawable.g2_02, R.drawable.g2_02_active);
			setVisibleImage(imageView3, R.drawable.g2_03, R.drawable.g2_03_active);
			setVisibleImage(imageView4, R.drawable.g2_04, R.drawable.g2_04_active);

			break;
		case 2:

			// A previous call on this holder may have shown the title, so it is hidden explicitly
			// rather than left as is.
			title.setVisibility(View.GONE);
			setVisibleImage(imageView1, R.drawable.g2_05, R.drawable.g2_05_active);
			setVisibleImage(imageView2, R.drawable.g2_06, R.drawable.g2_06_active);
			setVisibleImage(imageView3, R.drawable.g2_07, R.drawable.g2_07_active);
			setVisibleImage(imageView4, R.drawable.g2_08, R.drawable.g2_08_active);

			break;
		case 3:
			setVisibleImage(title, R.drawable.g3_title);
			setVisibleImage(imageView1, R.drawable.g3_01, R.drawable.g3_01_active);
			setVisibleImage(imageView2, R.drawable.g3_02, R.drawable.g3_02_active);
			setVisibleImage(imageView3, R.drawable.g3_03, R.drawable.g3_03_active);
			imageView4.setVisibility(View.GONE);
			break;
		case 4:
			setVisibleImage(title, R.drawable.g4_title);
			setVisibleImage(imageView1, R.drawable.g4_01, R.drawable.g4_01_active);
			setVisibleImage(imageView2, R.drawable.g4_02, R.drawable.g4_02_active);
			setVisibleImage(imageView3, R.drawable.g4_03, R.drawable.g4_03_active);
			imageView4.setVisibility(View.GONE);
			break;
		case 5:
			setVisibleImage(title, R.drawable.g5_title);
			setVisibleImage(imageView1, R.drawable.g5_01, R.drawable.g5_01_active);
			setVisibleImage(imageView2, R.drawable.g5_02, R.drawable.g5_02_active);
			setVisibleImage(imageView3, R.drawable.g5_03, R.drawable.g5_03_active);
			setVisibleImage(imageView4, R.drawable.g5_04, R.drawable.g5_04_active);
			break;
		case 6:
			title.setVisibility(View.GONE);

			setVisibleImage(imageView1, R.drawable.g5_05, R.drawable.g5_05_active);

			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			break;
		case 7:
			setVisibleImage(title, R.drawable.g6_title);
			setVisibleImage(imageView1, R.drawable.g6_01, R.drawable.g6_01_active);
			setVisibleImage(imageView2, R.drawable.g6_02, R.drawable.g6_02_active);
			setVisibleImage(imageView3, R.drawable.g6_03, R.drawable.g6_03_active);
			setVisibleImage(imageView4, R.drawable.g6_04, R.drawable.g6_04_active);
			break;
		case 8:
			title.setVisibility(View.GONE);

			setVisibleImage(imageView1, R.drawable.g6_05, R.drawable.g6_05_active);
			setVisibleImage(imageView2, R.drawable.g6_06, R.drawable.g6_06_active);
			setVisibleImage(imageView3, R.drawable.g6_07, R.drawable.g6_07_active);
			setVisibleImage(imageView4, R.drawable.g6_08, R.drawable.g6_08_active);
			break;
		}
	}

	/**
	 * The listener captures this image and its pair of drawables, so each button switches only
	 * between its own normal and pressed images. Down and move show the pressed image; up restores
	 * the normal one and dispatches the path. Returning true consumes every event, so the view's
	 * own click handling never runs. Other actions, such as ACTION_CANCEL, leave the background as
	 * it is; reSetUI restores the normal images for the whole row.
	 */
	private void setVisibleImage(final ImageView image, final int idSet,
			final int idSet_active) {
		image.setBackgroundResource(idSet);
		image.setVisibility(View.VISIBLE);
		image.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					image.setBackgroundResource(idSet_active);
					GameAdapter.clickView.contains(ViewHolder.this);
					// Every press adds this holder to the shared static collection; nothing in
					// this class removes it.
					GameAdapter.clickView.add(ViewHolder.this);
					break;
				case MotionEvent.ACTION_MOVE:
					image.setBackgroundResource(idSet_active);
					break;
				case MotionEvent.ACTION_UP:
					image.setBackgroundResource(idSet);
					// The path depends on the stored row as well as the view: for example, row 1
					// with imageView3 gives "/overLimit", while row 4 with imageView3 gives
					// "/coin".
					String urlMenu = getURLMenu(image);
					// Because the listener consumed ACTION_DOWN, it also receives the UP event
					// when the finger is lifted outside the button, so a release anywhere still
					// dispatches.
					menuCall.onMenuClickCall(urlMenu);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The title variant sets no touch listener.
	 */
	private void setVisibleImage(final ImageView image, final int idSet) {
		image.setBackgroundResource(idSet);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts back the normal drawables for the stored row, for example after buttons were left
	 * showing their pressed image, and leaves the touch listeners untouched. Only rows 0 and 7
	 * also make the title visible. The other rows with a title only change its background, and an
	 * out-of-range row changes nothing.
	 */
	public void reSetUI() {
		switch (row) {
		case 0:
			setVisibleImage(title, R.drawable.g1_title);

			imageView1.setBackgroundResource(R.drawable.g1_01);
			imageView2.setBackgroundResource(R.drawable.g1_02);
			imageView3.setBackgroundResource(R.drawable.g1_03);
			imageView4.setBackgroundResource(R.drawable.g1_04);
			break;
		case 1:
			title.setBackgroundResource(R.drawable.g2_title);
			imageView1.setBackgroundResource(R.drawable.g2_01);
			imageView2.setBackgroundResource(R.drawable.g2_02);
			imageView3.setBackgroundResource(R.drawable.g2_03);
			imageView4.setBackgroundResource(R.drawable.g2_04);

			break;
		case 2:
			title.setVisibility(View.GONE);
			imageView1.setBackgroundResource(R.drawable.g2_05);
			imageView2.setBackgroundResource(R.drawable.g2_06);
			imageView3.setBackgroundResource(R.drawable.g2_07);
			imageView4.setBackgroundResource(R.drawable.g2_08);
			break;
		case 3:
			title.setBackgroundResource(R.drawable.g3_title);
			imageView1.setBackgroundResource(R.drawable.g3_01);
			imageView2.setBackgroundResource(R.drawable.g3_02);
			imageView3.setBackgroundResource(R.drawable.g3_03);
			imageView4.setVisibility(View.GONE);
			break;
		case 4:
			title.setBackgroundResource(R.drawable.g4_title);
			imageView1.setBackgroundResource(R.drawable.g4_01);
			imageView2.setBackgroundResource(R.drawable.g4_02);
			imageView3.setBackgroundResource(R.drawable.g4_03);
			imageView4.setVisibility(View.GONE);
			break;
		case 5:
			title.setBackgroundResource(R.drawable.g5_title);
			imageView1.setBackgroundResource(R.drawable.g5_01);
			imageView2.setBackgroundResource(R.drawable.g5_02);
			imageView3.setBackgroundResource(R.drawable.g5_03);
			imageView4.setBackgroundResource(R.drawable.g5_04);
			break;
		case 6:
			title.setVisibility(View.GONE);

			imageView1.setBackgroundResource(R.drawable.g5_05);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			break;
		case 7:
			setVisibleImage(title, R.drawable.g6_title);
			imageView1.setBackgroundResource(R.drawable.g6_01);
			imageView2.setBackgroundResource(R.drawable.g6_02);
			imageView3.setBackgroundResource(R.drawable.g6_03);
			imageView4.setBackgroundResource(R.drawable.g6_04);
			break;
		case 8:
			title.setVisibility(View.GONE);

			imageView1.setBackgroundResource(R.drawable.g6_05);
			imageView2.setBackgroundResource(R.drawable.g6_06);
			imageView3.setBackgroundResource(R.drawable.g6_07);
			imageView4.setBackgroundResource(R.drawable.g6_08);
			break;
		}
	}

	/**
	 * Matches the view against this holder's four button fields within the stored row's case. It
	 * returns "" when the view is the title or a button the row does not use, or when the row is
	 * outside 0 to 8.
	 */
	public String getURLMenu(ImageView view) {
		String urlMenu = "";
		switch (row) {
		case 0:
			if (view.equals(imageView1)) {
				urlMenu = "/mission";
			} else if (view.equals(imageView2)) {
				urlMenu = "/battle";
			} else if (view.equals(imageView3)) {
				urlMenu = "/gacha";
			} else if (view.equals(imageView4)) {
				urlMenu = "/treasure/mycatalog";
			}
			break;
		case 1:
			if (view.equals(imageView1)) {
				urlMenu = "/strengthen";
			} else if (view.equals(imageView2)) {
				urlMenu = "/evolution";
			} else if (view.equals(imageView3)) {
				urlMenu = "/overLimit";
			} else if (view.equals(imageView4)) {
				urlMenu = "/deck/attackdecklist";
			}
			break;
		case 2:
			if (view.equals(imageView1)) {
				urlMenu = "/card/listcard";
			} else if (view.equals(imageView2)) {
				urlMenu = "/card/favoritelistcard";
			} else if (view.equals(imageView3)) {
				urlMenu = "/card/listcardstock";
			} else if (view.equals(imageView4)) {
				urlMenu = "/collection/cardcollection";
			}
			break;
		case 3:
			if (view.equals(imageView1)) {
				urlMenu = "/page/914";
			} else if (view.equals(imageView2)) {
				urlMenu = "/page/500";
			} else if (view.equals(imageView3)) {
				urlMenu = "/page/833";
			}
			break;
		case 4:
			if (view.equals(imageView1)) {
				urlMenu = "/item/itemlist";
			} else if (view.equals(imageView2)) {
				urlMenu = "/shop";
			} else if (view.equals(imageView3)) {
				urlMenu = "/coin";
			}
			break;
		case 5:
			if (view.equals(imageView1)) {
				urlMenu = "/user/warrecord";
			} else if (view.equals(imageView2)) {
				urlMenu = "/friend/listfriends";
			} else if (view.equals(imageView3)) {
				urlMenu = "/team/teamtop";
			} else if (view.equals(imageView4)) {
				urlMenu = "/wish/wishlist";
			}
			break;
		case 6:
			if (view.equals(imageView1)) {
				urlMenu = "/user/warrecord#mydeck";
			}
			break;
		case 7:
			if (view.equals(imageView1)) {
				urlMenu = "/page/1001";
			} else if (view.equals(imageView2)) {
				urlMenu = "/gift/giftlistfromadmin";
			} else if (view.equals(imageView3)) {
				urlMenu = "/page/706";
			} else if (view.equals(imageView4)) {
				urlMenu = "/";
			}
			break;
		case 8:
			if (view.equals(imageView1)) {
				// Unlike every other entry, this value has no leading slash, so a receiver can
				// tell it apart from a path.
				urlMenu = "sound_dialog";
			} else if (view.equals(imageView2)) {
				urlMenu = "/page/862";
			} else if (view.equals(imageView3)) {
				urlMenu = "/application/notification";
			} else if (view.equals(imageView4)) {
				urlMenu = "/help/top";
			}
			break;
		}

		return urlMenu;
	}
}
