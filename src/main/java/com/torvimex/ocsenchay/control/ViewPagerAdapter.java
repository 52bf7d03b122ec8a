/*
 * Feeds a ViewPager with one MainFragment per DataInformation entry, packing that entry's title
 * and content and the shared display settings into the fragment's arguments.
 */
package com.torvimex.ocsenchay.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torvimex.ocsenchay.database.DataInformation;
import com.torvimex.ocsenchay.ui.MainFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<DataInformation> data;
	String bgColor;
	String textColor;
	String textFont;
	float textSize;
	
	public ViewPagerAdapter(FragmentManager fm, ArrayList<DataInformation> data, String bgColor, String textColor, String textFont, float textSize)
	{
		super(fm);
		this.data = data;
		this.bgColor = bgColor;
		this.textColor = textColor;
		this.textFont = textFont;
		this.textSize = textSize;
	}
	
	@Override
	public Fragment getItem(int pos) {
		MainFragment fr = new MainFragment();
		
		Bundle info = new Bundle();
		info.putInt("page_index", pos);
		info.putString("title", data.get(pos).getTitle());
		info.putString("content", data.get(pos).getContent());
		info.putFloat("textsize", textSize);
		info.putString("textcolor", textColor);
		info.putString("textfont", textFont);
		info.putString("bgcolor", bgColor);
		
		fr.setArguments(info);
		return fr;
	}
	
	@Override
	public int getCount() {
		// The page count follows the list, which is kept by reference, so changes to it need
		// notifyDataSetChanged.
		return data.size();
	}
}
