/*
 * Shows the available themes in a grid and opens a preview screen for the one tapped. onCreateView
 * fills themes from ThemeApplier and hands the list to a ThemeAdapter. A tap sends the SavedItem
 * as extra_theme to ThemeViewActivity with request code 100. When that screen returns RESULT_OK,
 * the host activity is given result code 3 and finishes. Scroll state is passed to the adapter as
 * a scrolling flag.
 */
package qualeren.mobi.calcflat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import adapter.ThemeAdapter;

import mobi.qualeren.calculator.plus.R;

import app.model.SavedItem;

import app.util.ThemeApplier;

public class ThemeFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public GridView gridView;
	public ThemeAdapter adapter;
	public ArrayList themes = new ArrayList();


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the preview started in onItemClick uses request code 100, and only its RESULT_OK
		// closes the theme screen.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
			getActivity().setResult(3);
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_theme, null);
		gridView = root.findViewById(R.id.gridThemes);
		themes.addAll(ThemeApplier.getThemes(getActivity()));
		adapter = new ThemeAdapter(getActivity(), themes);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SavedItem theme = adapter.getItem(position);
		Intent intent = new Intent(getActivity(), ThemeViewActivity.class);
		intent.putExtra("extra_theme", theme);
		// Started from the fragment rather than the activity, so the result comes back to this
		// fragment's onActivityResult.
		startActivityForResult(intent, 100);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getId() == R.id.gridThemes) {
			// Only a fling sets the scrolling flag. Idle or touch scrolling clears it and rebinds
			// the visible cells, so they can be redrawn fully once fast scrolling ends.
			if (scrollState == SCROLL_STATE_FLING) {
				adapter.setScrolling(true);
			} else {
				adapter.setScrolling(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
