/*
 * Shows the catalog's product groups in a one-column grid, with a category spinner above it that
 * filters them, and reports a clicked group's id to the host. onViewCreated builds a new
 * MainCatalogItemAdapter over every category's groups, wires the grid and spinner, and restores a
 * saved checked position. Picking a category swaps the adapter's list and rebuilds the grid
 * through UpdateGridView. A click reports the id through mCallbacks, which holds a no-op object
 * until setCallBack and again after onDetach, so it is never null.
 */
package com.garlera.catalog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlera.ar_furniture.datasource.DummyContent;
import com.garlera.furniture_demo.R;

import java.util.List;

public class MainCatalogFragment extends Fragment
{
	public static final String ARG_ITEM_ID = null;
	/**
	 * Implemented by the host to receive the id of the group whose cell was clicked.
	 */
	public interface Callbacks
	{
		void onItemSelected(String id);
	}
	private static Callbacks sDummyCallbacks = new Callbacks()
	{
		@Override
		public void onItemSelected(String id)
		{
		}
	};
	/**
	 * Spinner adapter that draws its own rows; because both row methods are overridden, the layout
	 * passed to the superclass is never used to draw them.
	 */
	public class MySpinnerAdapter extends ArrayAdapter<String> {
		private Activity context = null;
		List<String> data = null;

		public MySpinnerAdapter(Activity activity, int resource, List<String> catalogCategories)
		{
			super(activity, resource,catalogCategories);
			context = activity;
			data = catalogCategories;
		}

		/**
		 * Draws the closed spinner from custom_spinner, reusing convertView when given; a null
		 * item leaves a recycled row showing its earlier text.
		 */
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			View row = convertView;
			if(row == null)
			{
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.custom_spinner, parent, false);
			}

			String item = data.get(position);
			if (item!= null)
			{
				TextView text = (TextView)row.findViewById(R.id.spinner_textView);
				text.setText(item.toString());
			}
			return row;
		}

		/**
		 * Same as getView but for the open list, using custom_spinner_dropdown.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if(row == null)
			{
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.custom_spinner_dropdown, parent, false);
			}

			String item = data.get(position);
			if (item!= null)
			{
				TextView text = (TextView)row.findViewById(R.id.spinner_textView);
				text.setText(item.toString());
			}

			return row;
		}
	}
	GridView gridView = null;
	ImageButton showModeButton = null;
	MainCatalogItemAdapter mainCatalogItemAdapter = null;
	static int showModeTable = 0;
	static int showModeSingle = 0;
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * Changed only by setActivatedPosition, which here runs only when restoring state, so it stays
	 * INVALID_POSITION unless a saved value existed.
	 */
	private int mActivatedPosition = GridView.INVALID_POSITION;
	List<String> catalogCategories = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.main_catalog_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		Resources resources = view.getContext().getResources();
		showModeTable = resources.getInteger(R.integer.CatalogColomnMode1);
		showModeSingle = resources.getInteger(R.integer.CatalogColomnMode2);
		super.onViewCreated(view, savedInstanceState);

		gridView = (GridView)view.findViewById(R.id.gridView1);
		// A new adapter is built for each new view, matching its release in onDestroyView.
		mainCatalogItemAdapter = new MainCatalogItemAdapter(getActivity().getBaseContext(),getActivity(),gridView);
		// The list must be set before setAdapter, since the adapter's getCount reads it.
		mainCatalogItemAdapter.setDataSourceGroup(DummyContent.getGroupsByCategory(DummyContent.allCategoryName));

		gridView.setAdapter(mainCatalogItemAdapter);
		gridView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
			}
		});
		gridView.setNumColumns(1);
		gridView.setVelocityScale(0.3f);

		// Set OnItemClickListener so we can be notified on item clicks
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The id comes from the adapter's current list, so after a category change
				// position 2 means the third group of that category.
				mainCatalogItemAdapter.clear();
				mCallbacks.onItemSelected(mainCatalogItemAdapter.getDataSourceGroup().get(position).id);
			}
		});


		// Restores the checked cell saved by onSaveInstanceState under the same key.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
		{
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		catalogCategories = DummyContent.getGroupCategoriesList();
		MySpinnerAdapter myAdapter = new MySpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_item,
				catalogCategories);

		Spinner spinner = (Spinner)view.findViewById(R.id.spinner);

		spinner.setAdapter(myAdapter);
		spinner.setPrompt("Выбор категории товара");
		spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				// The spinner and this lookup share the catalogCategories list, so spinner
				// positions index it directly.
				String categoryName = catalogCategories.get(position);
				List<DummyContent.DummyGroupItem> newSource = DummyContent.getGroupsByCategory(categoryName);
				mainCatalogItemAdapter.setDataSourceGroup(newSource);
				UpdateGridView();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

	}
	/**
	 * Beyond notifying and redrawing, setting the same adapter again makes the grid discard its
	 * recycled cells and build new ones.
	 */
	public void UpdateGridView()
	{
		this.mainCatalogItemAdapter.notifyDataSetChanged();
		this.gridView.invalidate();
		this.gridView.invalidateViews();
		this.gridView.setAdapter(mainCatalogItemAdapter);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The adapter is made anew with the next view.
		mainCatalogItemAdapter.release();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	public void setCallBack(Callbacks itemSelect)
	{
		this.mCallbacks = itemSelect;
	}
	@Override
	public void onDetach()
	{
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Nothing is saved for INVALID_POSITION, so a restore then leaves no cell checked.
		if (mActivatedPosition != GridView.INVALID_POSITION)
		{
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Uses gridView, so it must be called after onViewCreated has created it.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick)
	{
		gridView.setChoiceMode(activateOnItemClick ? GridView.CHOICE_MODE_SINGLE : GridView.CHOICE_MODE_NONE);
	}

	/**
	 * Example: restoring 3 checks cell 3 and stores 3; passing INVALID_POSITION unchecks the
	 * stored cell instead.
	 */
	private void setActivatedPosition(int position)
	{
		if (position == GridView.INVALID_POSITION)
		{
			gridView.setItemChecked(mActivatedPosition, false);
		}
		else
		{
			gridView.setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	@Override
	public void onResume() {
		super.onResume();

		final long delay = 0;
		// A zero delay still queues the redraw on the grid's message thread, so it runs after the
		// work already posted there.
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				gridView.invalidate();
				gridView.invalidateViews();
			}
		}, delay);
	}
}
