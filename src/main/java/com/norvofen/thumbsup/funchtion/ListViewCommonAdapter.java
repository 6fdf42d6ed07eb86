/*
 * Inflates one item view from the named layout for each non-null element of mDatas and appends it
 * to the given LinearLayout. Subclasses fill each item in setIteamView and find its children with
 * IteamView, which searches the item currently held in iteam.
 */
package com.norvofen.thumbsup.funchtion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/***
 * 按布局名为每条数据生成一个条目, 加入LinearLayout.
 */
public abstract class ListViewCommonAdapter<T> {

	protected Context mContext;
	protected T[] mDatas;
	private String layoutName;
	/**
	 * Set before each setIteamView call and again before each click callback, so IteamView refers
	 * to the right item only inside those calls.
	 */
	private View iteam;// 正在设置或被点击的条目

	public ListViewCommonAdapter(Context mContext, String layoutName, T[] mDatas) {
		this.mContext = mContext;
		this.layoutName = layoutName;
		this.mDatas = mDatas;
	}

	public abstract void setIteamView(T data);

	public abstract void setIteamClick(Context context, T data);

	public View IteamView(String name) {
		return iteam.findViewById(mContext.getResources().getIdentifier(name, "id", mContext.getPackageName()));
	}

	public void ShowListViewIn(LinearLayout layout) {
		int layoutId = mContext.getResources().getIdentifier(layoutName, "layout", mContext.getPackageName());
		for (final T data : mDatas) {
			if (data == null)
				continue;
			// With attachToRoot false, inflate returns the item itself, carrying the layout's
			// params, and the item is added explicitly further down.
			final View view = LayoutInflater.from(mContext).inflate(layoutId, layout, false);
			iteam = view;
			setIteamView(data);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets iteam to the tapped item, because the loop left it pointing at the
					// last item.
					iteam = view;
					setIteamClick(mContext, data);
				}
			});
			layout.addView(view);
		}
	}
}
