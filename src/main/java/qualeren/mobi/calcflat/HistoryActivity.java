/*
 * Shows one list line per saved column. readColumns parses the stored JSON array of columns, each
 * holding its cells under key_arr_json_child. It formats number cells with the current separators
 * and joins the cell texts into one string.
 */
package qualeren.mobi.calcflat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.util.NumberFormatter;

import mobi.qualeren.calculator.plus.R;

import prefs.StringPrefs;

/**
 * Lists the tape that MainActivity.saveContent stored in key_pref_content: one row per saved
 * column, its cells' texts in order.
 */
public class HistoryActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_history;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = findViewById(R.id.listHistory);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readColumns()));
	}

	/**
	 * As in restoreSavedContent, a parse failure ends the reading and the rows read so far stay.
	 */
	private ArrayList<String> readColumns() {
		ArrayList<String> rows = new ArrayList<>();
		String json = StringPrefs.getString(getApplicationContext(), "key_pref_content", "");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray arrayColumn = new JSONArray(json);
				for (int i = 0; i < arrayColumn.length(); i++) {
					// A column without key_arr_json_child throws here.
					JSONArray arrayChild = arrayColumn.getJSONObject(i).getJSONArray("key_arr_json_child");
					ArrayList<String> texts = new ArrayList<>();
					for (int j = 0; j < arrayChild.length(); j++) {
						JSONObject jObjChild = arrayChild.getJSONObject(j);
						// optString gives an empty text for a missing key_text.
						String text = jObjChild.optString("key_text");
						// Numbers are saved unformatted: shown formatted as the restored tape shows them.
						if (jObjChild.optInt("type") == 0) {
							// A cell without a type also lands here, since optInt gives 0 for a
							// missing key.
							try {
								// For example, a saved "1234.5" shows as "1,234.5" when the
								// thousand separator is ','.
								text = NumberFormatter.formatNumberPlain(getApplicationContext(), Double.parseDouble(text));
							} catch (NumberFormatException ex) {
								// text that does not parse as a double is shown as saved
							}
						}
						// TextEqual's own text is " = ": trimmed, the cells join with single spaces.
						texts.add(text.trim());
					}
					// Cells "12", "+", "3", " = " and "15" become "12 + 3 = 15".
					rows.add(TextUtils.join(" ", texts));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return rows;
	}
}
