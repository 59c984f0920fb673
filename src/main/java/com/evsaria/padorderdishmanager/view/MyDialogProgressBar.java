/*
 * Shows an update progress dialog with a spinning image, a bar from 0 to 100, a percent label and
 * a title. Progress set before onStart is stored in mProgressVal and applied in onCreate. After
 * that, setProgress moves the bar and posts a runnable that refreshes the label and title. Only a
 * dialog built with the single-argument constructor closes itself at 100.
 */
package com.evsaria.padorderdishmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;

public class MyDialogProgressBar extends AlertDialog
{
	/**
	 * Cleared by dismiss and cancel, so a runnable still queued after closing cannot dismiss the
	 * dialog again.
	 */
	private boolean dismissAtFull = false;
	private ProgressBar progressBar;
	private TextView percentSpeed;// 升级的百分比
	private TextView title;// 标题
	private ImageView updateImage;// 更新的图片
	private Handler hander;
	private Runnable runnable;

	public MyDialogProgressBar(Context context)
	{
		super(context);
		this.context =context;
		dismissAtFull=true;
	}

	public MyDialogProgressBar(Context context, int theme)
	{
		super(context, theme);
		this.context =context;
	}

	protected MyDialogProgressBar(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.context =context;
	}

	private int mProgressVal = 0;
	private boolean mHasStarted = false;
	private String titleString="正在更新，请等待...";

	@Override
	public void onStart()
	{
		super.onStart();
		mHasStarted = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mHasStarted = false;
	}

	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);

		progressBar = findViewById(R.id.dialog_progress_bar);
		percentSpeed = findViewById(R.id.percent_min);
		title = findViewById(R.id.title);
		updateImage = findViewById(R.id.update_img);
		percentSpeed.setText("0%");
		progressBar
				.setMax(100);

		updateImage();
		// Created on the thread that runs onCreate, so each posted refresh runs on that thread's
		// looper.
		hander = new Handler();
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				percentSpeed.setText(progressBar.getProgress() + "%");
				Log.v("-------",titleString);
				title.setText(titleString);
				if (dismissAtFull)
				{
					if (progressBar.getProgress() == 100)
					{
						dismiss();
					}
				}
			}
		};
		// For example, setProgress(40) before show stores 40; here the bar moves to 40 and the
		// posted runnable writes 40%. A stored 0 needs no replay, because the label already reads
		// 0%.
		if (mProgressVal > 0)
		{
			// onStart has not run yet, so setProgress would only store the value again.
			progressBar.setProgress(mProgressVal);
			hander.post(runnable);
		}
	}

	private void updateImage()
	{
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		updateImage.startAnimation(anim);
	}

	public void setProgress(int value)
	{
		if (mHasStarted)
		{
			progressBar.setProgress(value);
			hander.post(runnable);
		} else
		{
			mProgressVal = value;
		}
	}

	/**
	 * Until onCreate has found the bar, this returns the value that setProgress stored.
	 */
	public int getProgress()
	{
		if (progressBar != null)
		{
			return progressBar.getProgress();
		}
		return mProgressVal;
	}

	/**
	 * Only stores the text, which appears the next time the runnable runs after a setProgress
	 * call.
	 */
	public void setTitle(String titleString)
	{
		this.titleString=titleString;
	}

	@Override
	public void show()
	{
		super.show();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		dismissAtFull=false;
	}

	@Override
	public void cancel()
	{
		super.cancel();
		dismissAtFull=false;
	}
}
