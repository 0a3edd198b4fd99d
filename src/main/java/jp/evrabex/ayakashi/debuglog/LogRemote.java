/*
 * Queues debug log messages and posts them, one at a time, to a URL as the multipart form fields
 * "tag" and "msg". Log builds a DebugClass task for each message. When the list is empty the task
 * starts at once; otherwise it is linked as theNext of the last queued task. After its upload,
 * each task starts its successor in onPostExecute, which runs on the UI thread. It then reports
 * back through completeRemoteLog, which drops it from the list. The list doubles as the lock that
 * every task and Log share.
 */
package jp.evrabex.ayakashi.debuglog;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.evrabex.ayakashi.MultipartUtility;

public class LogRemote implements CompleteLogRemote
{
	/**
	 * Lazily created by getInstance.
	 */
	private static LogRemote instance;
	private List<DebugClass> list;

	public LogRemote()
	{
		if (list == null)
		{
			list = new ArrayList<DebugClass>();
		}
	}

	public static LogRemote getInstance()
	{
		if (instance == null)
		{
			instance = new LogRemote();
		}

		return instance;
	}

	/**
	 * Non-static inner class, so each task reaches the enclosing LogRemote's list and locks on it.
	 */
	public class DebugClass extends AsyncTask<String, Void, DebugClass>
	{
		public DebugClass theNext;

		public String url;
		public String tag;
		public String msg;

		public CompleteLogRemote complete;

		/**
		 * Expects params in the order url, tag, msg, as both execute calls pass them. An
		 * IOException is only printed, and the task still returns itself, so the queue keeps
		 * moving after a failed upload.
		 */
		@Override
		protected DebugClass doInBackground(String... params)
		{
			try
			{
				MultipartUtility multipart = new MultipartUtility(params[0], "UTF-8", "");

				multipart.addFormField("tag", params[1]);
				multipart.addFormField("msg", params[2]);

				multipart.finish();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Returning this lets onPostExecute hand completeRemoteLog the exact queued object, so
			// list.remove finds it.
			return this;
		}

		@Override
		protected void onPostExecute(DebugClass result)
		{
			super.onPostExecute(result);

			// Under the list's lock, so Log either links an entry here before it is read or finds
			// this entry removed.
			synchronized (list)
			{
				// Send the next queued log entry, if any
				if (theNext != null)
				{
					theNext.execute(theNext.url, theNext.tag, theNext.msg);
				}

				if (complete != null)
				{
					complete.completeRemoteLog(result);
				}
			}
		}

	}

	/**
	 * Tasks run strictly in call order, because each one is started only by its predecessor after
	 * that predecessor's upload.
	 */
	public void Log(String tag, String msg, String url)
	{
		DebugClass dc = new DebugClass();
		dc.complete = this;
		dc.url = url;
		dc.tag = tag;
		dc.msg = msg;

		synchronized (list)
		{
			if (list.isEmpty())
			{
				synchronized (list)
				{
					list.add(dc);
					dc.execute(dc.url, dc.tag, dc.msg);
				}

			}
			else
			{
				// The tail is still pending or running, because finished tasks are removed under
				// this same lock.
				int size = list.size();
				DebugClass di = list.get(size - 1);
				di.theNext = dc;
				list.add(dc);
			}
		}
	}

	@Override
	public void completeRemoteLog(DebugClass debug)
	{
		synchronized (list)
		{
			list.remove(debug);
		}

	}

}
