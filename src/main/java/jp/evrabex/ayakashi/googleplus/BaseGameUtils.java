/*
 * Helpers for Google Play game services screens: a setup check that warns about a sample package
 * name or placeholder IDs, handling of a failed GoogleApiClient connection, and builders for plain
 * message dialogs. Each alert and dialog is built through Utils.createDialogBuilder with one OK
 * button whose null listener just dismisses it.
 */
package jp.evrabex.ayakashi.googleplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import jp.evrabex.ayakashi.Utils;

public class BaseGameUtils
{
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription)
	{
	}

	public static boolean verifySampleSetup(Activity context, int... appIds)
	{
		StringBuilder problems = new StringBuilder();
		// All problems go into one message, so the user sees a single alert; the method returns
		// true only when no check failed.
		boolean problemFound = false;
		problems.append("The following set up problems were found:\n\n");
		if (context.getPackageName().startsWith("com.google.example.games"))
		{
			problemFound = true;
			problems.append("- Package name cannot be com.google.*. You need to change the sample's package name to your own package.");
			problems.append("\n");
		}
		for (int aid : appIds)
		{
			// Each argument is a string resource ID; lowercasing lets the check match any casing,
			// such as REPLACEME.
			final String resStr = context.getString(aid).toLowerCase();
			if (resStr.contains("replaceme"))
			{
				problemFound = true;
				problems.append("- You must replace all placeholder IDs in the ids.xml file by your project's IDs.");
				problems.append("\n");
				// One placeholder is enough to report, so the loop stops and the line is added
				// once.
				break;
			}
		}
		if (problemFound)
		{
			problems.append("\n\nThese problems may prevent the app from working properly.");
			showAlert(context, problems.toString());
		}
		return !problemFound;
	}

	public static void showAlert(Activity context, String message)
	{
		Utils.createDialogBuilder(context)
			.setMessage(message)
			.setNeutralButton(android.R.string.ok, null)
			.create()
			.show();
	}

	/**
	 * Returns true only when a resolution activity was launched, whose outcome then arrives as the
	 * activity result for requestCode; every other branch returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage)
	{
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(activity, requestCode);
				return true;
			}
			catch (IntentSender.SendIntentException e)
			{// The intent was canceled before it was sent. Return to the default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				client.connect();
				return false;
			}
		}
		else
		{// not resolvable... so show an error message
			int errorCode = result.getErrorCode();
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
			// The Play services dialog can be null, and then the caller's fallback text is shown
			// instead.
			if (dialog != null)
			{
				dialog.show();
			}
			else
			{// no built-in dialog: show the fallback error message
				showAlert(activity, fallbackErrorMessage);
			}
			return false;
		}
	}
	
	public static Dialog makeSimpleDialog(Activity context, String message)
	{
		return Utils.createDialogBuilder(context)
			.setMessage(message)
			.setNeutralButton(android.R.string.ok, null)
			.create();
	}
	
	public static Dialog makeSimpleDialog(Activity context, String title, String message)
	{
		return Utils.createDialogBuilder(context)
			.setTitle(title)
			.setMessage(message)
			.setNeutralButton(android.R.string.ok, null)
			.create();
	}
	
}
