/*
 * Builds the help panel from a ViewPager whose pages are created on demand from pageTexts. Arrow
 * buttons step the pager, and the close and start buttons hide HelpView. The fragment never shows
 * the panel itself: the activity assigns HelpView and makes it visible, and HelpView must be set
 * before either hide button is tapped.
 */
package com.garlera.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlera.furniture_demo.R;

/**
 * The help panel: pages of hints turned by the arrows; close and start hide the panel.
 */
public class HelpWithPageSlideFragment extends Fragment
{
	/**
	 * One page per entry, in this order; adding a string id adds a page.
	 */
	static final int[] pageTexts = { R.string.helpFragmentDesc0, R.string.helpFragmentDesc1, R.string.helpFragmentDesc2 };

	/**
	 * The container that the activity shows and that the close buttons hide.
	 */
	public View HelpView = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.help_scene_dialog, container, false);
		final ViewPager pager = (ViewPager)view.findViewById(R.id.HelpPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageTexts.length;
			}

			@Override
			public boolean isViewFromObject(View page, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return page == object;
			}

			@Override
			public Object instantiateItem(ViewGroup pagerView, int position) {
				View page = inflater.inflate(R.layout.fragment_screen_slide_page, pagerView, false);
				((TextView)page.findViewById(R.id.helpFragmetDesc)).setText(pageTexts[position]);
				// The adapter must attach the page itself; destroyItem removes that same view when
				// the pager drops it.
				pagerView.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup pagerView, int position, Object object) {
				pagerView.removeView((View)object);
			}
		});

		view.findViewById(R.id.helpLeftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager clamps the index, so left on page 0 and right on page 2 leave the page
				// unchanged.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		view.findViewById(R.id.helpRightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});

		View.OnClickListener hide = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpView.setVisibility(View.INVISIBLE);
			}
		};
		view.findViewById(R.id.helpCloseButton).setOnClickListener(hide);
		view.findViewById(R.id.HelpStartGameButon).setOnClickListener(hide);
		return view;
	}
}
