/*
 * List preference that replaces the stock dialog with a custom layout holding a title, a
 * single-choice list and ok/cancel buttons, each of which just closes the dialog. The list rows
 * come from EntryAdapter, which reads the entries and marks the row matching the stored value.
 * Tapping a row closes the dialog and offers that row's entry value to the change listener. The
 * row shown in settings is a separate title-and-summary layout.
 */
package qualeren.mobi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

public class MListPreference extends ListPreference {

    private TextView titleView;
    private TextView summaryView;
    private Button cancelButton;
    private Button okButton;
    private boolean okButtonHidden = false;
    private boolean cancelButtonHidden = false;
    private LayoutInflater inflater;

    public MListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Clearing the builder's own buttons and title leaves the inflated layout as their only
        // source.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);
        // The inflater is kept in a field because the adapter's getView builds rows with it, so
        // rows can only be built after this runs or after onCreateView.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptView = inflater.inflate(R.layout.custom_dialog_listview, null);
        ListView listView = promptView.findViewById(R.id.listView);
        listView.setAdapter(new EntryAdapter());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                // The tapped index's value is stored only when the listener accepts it, so a
                // refused value (a separator clash) leaves the old one in place.
                if (getOnPreferenceChangeListener().onPreferenceChange(MListPreference.this, getEntryValues()[position].toString())) {
                    setValueIndex(position);
                }
            }
        });

        TextView dialogTitle = promptView.findViewById(R.id.textTitle);

        okButton = promptView.findViewById(R.id.btnOk);
        cancelButton = promptView.findViewById(R.id.btnCancel);
        // These flags only take effect when a dialog is prepared, so hideOkButton must be called
        // before the dialog opens.
        if (okButtonHidden) {
            okButton.setVisibility(View.GONE);
        }
        if (cancelButtonHidden) {
            cancelButton.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // A dialog title is required, since a null one fails at toString.
        dialogTitle.setText(getDialogTitle().toString());
        builder.setView(promptView);
    }


    /**
     * Replaces only the visible labels; the entry values and stored value stay as they are, so the
     * labels must keep the same order as the values.
     */
    public final void setEntryItems(CharSequence[] entryItems) {
        setEntries(entryItems);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_preference, parent, false);
        titleView = layout.findViewById(R.id.title);
        summaryView = layout.findViewById(R.id.sum);
        titleView.setText(getTitle());
        // With an empty summary the line is removed from the layout entirely rather than left
        // blank.
        if (TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        return layout;
    }


    public final void hideOkButton() {
        okButtonHidden = true;
    }

    /**
     * Adapter over getEntries(); a row's position is also its index into getEntryValues(), which
     * the click handler relies on.
     */
    private final class EntryAdapter extends BaseAdapter {
        private EntryViewHolder holder;
        @Override
        public int getCount() {
            return getEntries().length;
        }

        @Override
        public Object getItem(int i) {
            return getEntries()[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row has id 0; the list's click handler works by position, not id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row gets a holder stored as its tag, and a reused row gets
            // its holder back from that tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_single_choice, parent, false);
                holder  = new EntryViewHolder();
                holder.textView = convertView.findViewById(R.id.text);
                holder.radioButton  = convertView.findViewById(R.id.rad);
                convertView.setTag(holder);
            } else {
                holder = (EntryViewHolder) convertView.getTag();
            }
            String content = String.valueOf(getItem(i));
            if(!TextUtils.isEmpty(content)) {
                holder.textView.setText(content);
            }
            // The row whose entry value equals the stored value is checked.
            if (findIndexOfValue(getValue()) == i) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            return convertView;
        }


        private final class EntryViewHolder{
            TextView textView;
            RadioButton radioButton;
        }
    }
}
