package qualeren.mobi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.util.FontHelper;
import mobi.qualeren.calculator.plus.R;

/**
 * Size picker. Each row is drawn at the number text size of its own level, so the size is visible
 * before choosing.
 */
public class MListPreferenceFontSize extends ListPreference {

    private TextView titleView;
    private TextView summaryView;
    private Button cancelButton;
    private Button okButton;
    private LayoutInflater inflater;

    public MListPreferenceFontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // [START onPrepareDialogBuilder]
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptView = inflater.inflate(R.layout.custom_dialog_listview, null);
        ListView listView = (ListView) promptView.findViewById(R.id.listView);
        listView.setAdapter(new FontSizeEntryAdapter());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                setValueIndex(position);
                getOnPreferenceChangeListener().onPreferenceChange(MListPreferenceFontSize.this, MListPreferenceFontSize.this.getValue());
            }
        });

        TextView dialogTitle = (TextView) promptView.findViewById(R.id.textTitle);

        okButton = (Button) promptView.findViewById(R.id.btnOk);
        cancelButton = (Button) promptView.findViewById(R.id.btnCancel);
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
        dialogTitle.setText(getDialogTitle().toString());
        builder.setView(promptView);
    }
    // [END onPrepareDialogBuilder]


    @Override
    protected View onCreateView(ViewGroup parent) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_preference, parent, false);
        titleView = (TextView) layout.findViewById(R.id.title);
        summaryView = (TextView) layout.findViewById(R.id.sum);
        titleView.setText(getTitle());
        if (getSummary() == null && TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        return layout;
    }


    // [START FontSizeEntryAdapter]
    private final class FontSizeEntryAdapter extends BaseAdapter {
        private FontSizeEntryViewHolder holder;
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
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_single_choice, parent, false);
                holder  = new FontSizeEntryViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.radioButton  = (RadioButton) convertView.findViewById(R.id.rad);
                convertView.setTag(holder);
            } else {
                holder = (FontSizeEntryViewHolder) convertView.getTag();
            }
            String content = String.valueOf(getItem(i));
            if(!TextUtils.isEmpty(content)) {
                holder.textView.setText(content);
            }
            // The stored value must be the row index as an integer string.
            if (Integer.parseInt(getValue()) == i) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            // Position is the size level: 0 small, 1 normal, 2 large, 3 huge.
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontHelper.getNumberTextSizeAt(getContext(), i));
            return convertView;
        }


        private final class FontSizeEntryViewHolder {
            TextView textView;
            RadioButton radioButton;
        }
    }
    // [END FontSizeEntryAdapter]
}
