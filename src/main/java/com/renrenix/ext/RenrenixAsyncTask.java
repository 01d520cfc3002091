/*
 * Base class that wraps Android's AsyncTask to add a progress dialog and a parent check.
 * Subclasses override preExecute and postExecute instead of the final framework callbacks.
 * postExecute runs only if the task was not cancelled and a parent object was given, and the
 * dialog is hidden afterwards either way. Cancelling a cancelable dialog cancels the running task
 * and then calls onProgressDialogCanceled.
 */
package com.renrenix.ext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenix.L;
import com.renrenix.R;

public abstract class RenrenixAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Object											parentObject;
	protected Dialog											progressDialog;
	private DialogInterface.OnCancelListener	onDialogCanceled	= new DialogInterface.OnCancelListener()
																		{
																			@Override
																			public void onCancel(DialogInterface dialog)
																			{
																				cancel();
																				onProgressDialogCanceled();
																			}
																		};

	public RenrenixAsyncTask(Object parentObject)
	{
		this.parentObject = parentObject;
	}

	public void executeParallel(Params... params)
	{
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// is passed explicitly to run this task in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		else
			execute(params);
	}

	@Override
	protected final void onPreExecute()
	{
		preExecute();
	}

	@Override
	protected final void onPostExecute(Result result)
	{
		// A null parent turns the task into fire-and-forget: the work runs, but no result is
		// delivered.
		if (!isCancelled() && (parentObject != null))
			postExecute(result);

		hideProgress();
	}

	protected void preExecute()
	{
	}

	protected void postExecute(Result result)
	{
	}

	public final void showProgressDialog(Context context, String progressDialogMessage, boolean deliverCancelEvent)
	{
		progressDialog = new Dialog(context, R.style.Renrenix_ProgressDialog);
		progressDialog.setCancelable(deliverCancelEvent);
		if (deliverCancelEvent)
			progressDialog.setOnCancelListener(onDialogCanceled);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		progressDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.message)).setText(progressDialogMessage);
		// The owner activity comes from the parent, which may be an Activity or a support
		// Fragment; any other parent leaves the owner unset.
		if (parentObject instanceof Activity)
			progressDialog.setOwnerActivity((Activity) parentObject);
		if (parentObject instanceof Fragment)
			progressDialog.setOwnerActivity(((Fragment) parentObject).getActivity());
		progressDialog.show();
	}

	public final void showProgressDialog(Context context, String progressDialogMessage)
	{
		showProgressDialog(context, progressDialogMessage, true);
	}

	protected void onProgressDialogCanceled()
	{
	}

	public void cancel()
	{
		// Only a running task is cancelled. A pending or finished task is left as it is, and so is
		// its dialog.
		if (getStatus().equals(AsyncTask.Status.RUNNING))
		{
			hideProgress();
			// Passing true also interrupts the background thread.
			cancel(true);
		}
	}

	public final void hideProgress()
	{
		// Any exception thrown while dismissing is logged and swallowed. The reference is cleared
		// only after a showing dialog was dismissed successfully.
		try
		{
			if ((progressDialog != null) && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e)
		{
			L.e(e.toString());
		}
	}
}
