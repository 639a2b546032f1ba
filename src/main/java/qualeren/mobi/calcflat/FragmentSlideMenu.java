/*
 * Builds the side menu's rows from paired title and icon arrays and turns a tapped row into an
 * action. onCreateView inflates the layout, registers this fragment as the row click listener and
 * calls setupAdapter, which wraps the result of getMenuItems in a new MenuAdapter; refresh repeats
 * that step. onItemClick looks up the tapped MenuItem by position in the adapter and dispatches on
 * its icon resource, so an item's icon also serves as its identity.
 */
package qualeren.mobi.calcflat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import adapter.MenuAdapter;

import mobi.qualeren.calculator.plus.R;

import model.MenuItem;

import prefs.BoolPrefsHelper;

public class FragmentSlideMenu extends Fragment implements AdapterView.OnItemClickListener {


	private ListView listView;
	/**
	 * Set by setupAdapter; onItemClick reads it, so clicks depend on setupAdapter having run
	 * first.
	 */
	private MenuAdapter adapter;

	private ArrayList getMenuItems() {
		// The titles and icons arrays are paired by index, so icons must have at least as many
		// entries as titleArray or setIcon throws ArrayIndexOutOfBoundsException.
		String[] titleArray = {getString(R.string.settings), getString(R.string.customize), getString(R.string.about)};
		int[] icons = {R.drawable.ic_settings, R.drawable.ic_theme, R.drawable.ic_about};
		ArrayList items = new ArrayList();
		for (int i = 0; i < titleArray.length; i++) {
			MenuItem menuItem = new MenuItem();
			menuItem.setTitle(titleArray[i]);
			menuItem.setIcon(icons[i]);
			items.add(menuItem);
		}
		return items;
	}

	/**
	 * Sends a plain-text ACTION_SEND intent whose text is a store link built from the host
	 * activity's package name.
	 */
	private void shareApp() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(sharingIntent);
	}

	/**
	 * A new adapter is built on every call instead of updating the old one, so onItemClick always
	 * reads the list the ListView is currently showing.
	 */
	public void setupAdapter() {
		ArrayList items = getMenuItems();

		adapter = new MenuAdapter(getActivity(), items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void refresh() {
		setupAdapter();
	}

	/**
	 * Tries the vnd.youtube scheme first; if no activity handles it, startActivity throws
	 * ActivityNotFoundException and the same id is opened as a web URL instead.
	 */
	public void openYoutube(String id) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
		} catch (ActivityNotFoundException ex) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent, the layout params of the menu layout's root are not applied against
		// any container.
		View view = inflater.inflate(R.layout.menu_layout, null);
		listView = view.findViewById(R.id.listViewDrawer);
		listView.setOnItemClickListener(this);
		// setupAdapter uses listView, so it must run after listView is assigned.
		setupAdapter();
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list position indexes straight into the adapter's items, since no header rows are
		// added to this ListView.
		MenuItem item = adapter.getItems().get(position);

		// Because dispatch is by icon resource, changing an icon in getMenuItems changes what that
		// row does, and two items sharing an icon would do the same thing.
		switch (item.getIcon()) {

			case R.drawable.ic_settings: {

				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				// Started from the host activity with request code 101, so the result arrives in
				// the activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 101);
				break;
			}

			case R.drawable.ic_share: {

				shareApp();
				break;
			}
			case R.drawable.ic_theme: {

				Intent intent = new Intent(getActivity(), ThemeActivity.class);
				getActivity().startActivityForResult(intent, 100);
				// When alwaysSave is off (it defaults to true), the content is saved here
				// explicitly; the cast requires the host to be MainActivity.
				if (!BoolPrefsHelper.getBoolean(getActivity(), "alwaysSave", true)) {
					((MainActivity) getActivity()).saveContent();
				}
				break;
			}
			case 2131231006: {

				Intent intent = new Intent(getActivity(), HistoryActivity.class);
				getActivity().startActivityForResult(intent, 103);
				break;
			}
			case R.drawable.ic_about: {

				Intent intent = new Intent(getActivity(), AboutActivity.class);
				// Plain startActivity, since no result is expected back.
				getActivity().startActivity(intent);
				break;
			}
			case 2131231005: {
				openYoutube("KQfbZyqxfUw");
				break;
			}
			case 2131231024: {
				MainActivity activity = (MainActivity) getActivity();
				activity.onSlideMenuHidden();
				break;
			}
		}
	}
}
