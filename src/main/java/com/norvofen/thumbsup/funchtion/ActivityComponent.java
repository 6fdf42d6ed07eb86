/*
 * Base activity that resolves layouts and views by resource name at runtime and wires each
 * looked-up view so that tapping it calls Click with that name. onCreate runs the subclass's Init
 * and then FitScreenSize, so views set up in Init can be resized in the second step.
 */
package com.norvofen.thumbsup.funchtion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * 按资源名查找布局和控件的Activity; 查找到的控件被点击时回调Click(控件名).
 */
public abstract class ActivityComponent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init(savedInstanceState);
		FitScreenSize();
	}

	public abstract void Init(Bundle savedInstanceState);

	public abstract void FitScreenSize();

	public abstract void Click(String controlName);

	public void setContentView(String layoutName) {
		// An unknown name resolves to id 0, which setContentView rejects with an exception.
		setContentView(getResources().getIdentifier(layoutName, "layout", getPackageName()));
	}

	private View Control(final String name) {
		View view = findViewById(getResources().getIdentifier(name, "id", getPackageName()));
		// Every lookup sets a fresh click listener that replaces any earlier one, so each lookup
		// helper also makes the view clickable.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Click(name);
			}
		});
		return view;
	}

	public ImageView ImageView(String name) {
		// The cast throws ClassCastException if the named view is of another type; the same holds
		// for the other lookup helpers.
		return (ImageView) Control(name);
	}

	public RelativeLayout RelativeLayout(String name) {
		return (RelativeLayout) Control(name);
	}

	public TextView TextView(String name) {
		return (TextView) Control(name);
	}

	public LinearLayout LinearLayout(String name) {
		return (LinearLayout) Control(name);
	}
}
