/*
 * Builds non-cancelable alert dialogs for the game's screens. Each public method passes its
 * listeners and strings to create, which sets only the title, message and buttons whose values are
 * non-null. Several positive handlers end the process with killProcess and System.exit. Before
 * doing so, they clear a flag on SplashActivity or on the application.
 */
package jp.evrabex.ayakashi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.SplashActivity;
import jp.evrabex.ayakashi.Utils;

public class GameAlertDialog
{

	/**
	 * Title and message are skipped when null. A button is added only when its listener is
	 * non-null, so its text is ignored otherwise.
	 */
	private static Dialog create(Activity activity, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative, String positiveText, String negativeText, String title, String message)
	{
		AlertDialog.Builder builder = Utils.createDialogBuilder(activity);

		// The back key cannot dismiss these dialogs, so the user must press a button.
		builder.setCancelable(false);

		if (title != null)
		{
			builder.setTitle(title);
		}

		if (message != null)
		{
			builder.setMessage(message);
		}

		// For example, networkDialog passes the cancel text with a null negative listener, so only
		// the OK button appears.
		if (positive != null)
		{
			builder.setPositiveButton(positiveText, positive);
		}

		if (negative != null)
		{
			builder.setNegativeButton(negativeText, negative);
		}

		return builder.create();
	}

	/**
	 * OK clears the splash screen's _waitingInternetChecking flag and then terminates the app, so
	 * there is no way back into the game without a connection.
	 */
	public static Dialog networkDialog(final SplashActivity activity)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				activity._waitingInternetChecking = false;

				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}, null, activity.getString(R.string.ok), activity.getString(R.string.cancel), null, activity.getString(R.string.note_no_internet_connection));
	}

	/**
	 * With forceUpdate true the negative listener is null, so only the OK button appears and the
	 * user must go to the store. With false, cancel dismisses the dialog after clearing the update
	 * flags.
	 */
	public static Dialog updateDialog(final Activity activity, String title, String message, boolean forceUpdate)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				CardGameApplication.getInstance().forceUpdate = false;

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
				// The store activity is kept out of the history stack; the process is killed right
				// after launching it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				activity.startActivity(intent);

				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}, forceUpdate ? null : new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Clears the forced-update flag, and also the splash screen's waiting flag when
				// shown from SplashActivity.
				CardGameApplication.getInstance().forceUpdate = false;

				if (activity instanceof SplashActivity)
				{
					((SplashActivity) activity)._waitingForceUpdate = false;
				}
			}
		}, activity.getString(R.string.ok), activity.getString(R.string.cancel), title, message);
	}

	/**
	 * Yes terminates the process. No has an empty listener, so pressing it only closes the dialog.
	 */
	public static Dialog exitDialog(final Activity activity)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}, activity.getString(R.string.exit_app_yes), activity.getString(R.string.exit_app_no), null, activity.getString(R.string.exit_app_message));
	}

	/**
	 * Shows the supplied failure message wrapped in 【】 after the localized body text.
	 */
	public static Dialog buyCoinFailure(Activity activity, String message)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}, null, activity.getString(R.string.ok), activity.getString(R.string.cancel), activity.getString(R.string.title_purchase_fail), activity.getString(R.string.body_purchase_fail) + "【" + message + "】");
	}

	public static Dialog buyCoinCancel(Activity activity)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}, null, activity.getString(R.string.ok), activity.getString(R.string.cancel), activity.getString(R.string.title_purchase_cancel), activity.getString(R.string.body_purchase_cancel));
	}

	/**
	 * OK returns the in-app browser to the /coin page.
	 */
	public static Dialog buyCoinSuccess(final CardGameActivity activity)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				activity.browser.loadUrl("/coin");
			}
		}, null, activity.getString(R.string.ok), activity.getString(R.string.cancel), activity.getString(R.string.title_purchase_successful), activity.getString(R.string.body_purchase_successful));
	}

	/**
	 * OK opens the system screen for adding an account.
	 */
	public static Dialog accountDialog(final Activity activity)
	{

		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
				activity.startActivity(intent);
			}
		}, null, activity.getString(R.string.ok), activity.getString(R.string.cancel), null, activity.getString(R.string.note_no_account_synced));
	}

	/**
	 * Single button labelled with the exit-yes text; pressing it only closes the dialog.
	 */
	public static Dialog alertLocalPush(Activity activity, String titleDialog, String messageDialog)
	{
		return create(activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}, null, activity.getString(R.string.exit_app_yes), null, titleDialog, messageDialog);
	}

}
