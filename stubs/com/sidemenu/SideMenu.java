// A small working replacement for the outside side-menu library, with only the members that the
// app calls: the menu layout is inflated into the activity's window, hidden, and toggle() shows
// or hides it.
package com.sidemenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SideMenu
{
	private final Activity activity;
	private View menu;

	public SideMenu(Activity activity)
	{
		this.activity = activity;
	}

	public void setMenuLayout(int layoutId)
	{
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		menu = LayoutInflater.from(activity).inflate(layoutId, content, false);
		menu.setVisibility(View.GONE);
		content.addView(menu);
	}

	public void toggle()
	{
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
