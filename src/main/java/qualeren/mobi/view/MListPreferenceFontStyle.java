/*
 * List preference for choosing a text style such as plain, italic or bold, using the same custom
 * dialog as the other list preferences. Each row shows its entry label in the typeface and size
 * FontHelper supplies, styled by drawEntry according to its position. The radio button is set on
 * the row whose index equals the stored value. A tap stores the tapped index and then reports the
 * stored value to the change listener.
 */
package qualeren.mobi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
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

public class MListPreferenceFontStyle extends ListPreference {

    private TextView titleView;
    private TextView summaryView;
    private Button cancelButton;
    private Button okButton;
    private boolean okButtonHidden = false;
    private boolean cancelButtonHidden = false;
    private LayoutInflater inflater;

    public MListPreferenceFontStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);
        // Kept in a field because FontStyleEntryAdapter inflates its rows with it.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptView = inflater.inflate(R.layout.custom_dialog_listview, null);
        ListView listView = promptView.findViewById(R.id.listView);
        listView.setAdapter(new FontStyleEntryAdapter());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                // The value is saved before the listener runs, so the listener receives the new
                // value but cannot refuse it; its return value is ignored.
                setValueIndex(position);
                getOnPreferenceChangeListener().onPreferenceChange(MListPreferenceFontStyle.this, MListPreferenceFontStyle.this.getValue());
            }
        });

        TextView dialogTitle = promptView.findViewById(R.id.textTitle);

        okButton = promptView.findViewById(R.id.btnOk);
        cancelButton = promptView.findViewById(R.id.btnCancel);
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
        // The dialog title must be set, as a null one fails at toString.
        dialogTitle.setText(getDialogTitle().toString());
        builder.setView(promptView);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_preference, parent, false);
        titleView = layout.findViewById(R.id.title);
        summaryView = layout.findViewById(R.id.sum);
        titleView.setText(getTitle());
        // An empty summary removes the line from the row rather than leaving a gap.
        if (TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        return layout;
    }

    /**
     * Draws row i in the look that it offers.
     */
    protected void drawEntry(TextView textView, int i) {
        // Row index chooses the style: 0 normal, 1 italic, 2 bold, and any higher index bold
        // italic, so row 5 also comes out bold italic. Size and face come from FontHelper, so
        // every row previews the style in the number font set elsewhere.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontHelper.getNumberTextSize(getContext()));
        textView.setTypeface(
                FontHelper.getCurrentTypeface(getContext()),
                i == 0 ? Typeface.NORMAL :
                        i == 1 ? Typeface.ITALIC :
                                i == 2 ? Typeface.BOLD : Typeface.BOLD_ITALIC
        );
    }

    private final class FontStyleEntryAdapter extends BaseAdapter {
        /**
         * Shared holder field, overwritten by each getView call before it is used.
         */
        private FontStyleEntryViewHolder holder;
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
            // All rows share id 0; selection works by position.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A fresh row stores its holder as a tag; a recycled row reads it back.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_single_choice, parent, false);
                holder  = new FontStyleEntryViewHolder();
                holder.textView = convertView.findViewById(R.id.text);
                holder.radioButton  = convertView.findViewById(R.id.rad);
                convertView.setTag(holder);
            } else {
                holder = (FontStyleEntryViewHolder) convertView.getTag();
            }
            String content = String.valueOf(getItem(i));
            if(!TextUtils.isEmpty(content)) {
                holder.textView.setText(content);
            }
            // The stored value must be a decimal index: "2" checks row 2, and non-numeric or null
            // values throw here. The row stays in step with the stored value only when each entry
            // value is its own index.
            if (Integer.parseInt(getValue()) == i) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            // Styling runs on every bind, since a recycled row may carry another row's style.
            drawEntry(holder.textView, i);
            return convertView;
        }


        private final class FontStyleEntryViewHolder {
            TextView textView;
            RadioButton radioButton;
        }
    }
}
