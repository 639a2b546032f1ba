/*
 * List preference for picking a number font, using the same custom dialog as the plain list
 * preference. Each row shows a sample of digits followed by the entry label, drawn in a typeface
 * loaded from the app's assets according to the row's position. The stored value is read as a
 * decimal row index. A tap closes the dialog and hands the tapped position, as a string, to the
 * change listener without storing it here.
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

import mobi.qualeren.calculator.plus.R;

public class MListPreferenceFont extends ListPreference {

    private TextView titleView;
    private TextView summaryView;
    private Button cancelButton;
    private Button okButton;
    private boolean okButtonHidden = false;
    private boolean cancelButtonHidden = false;
    private LayoutInflater inflater;

    public MListPreferenceFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);
        // The inflater is kept in a field because FontEntryAdapter builds its rows with it.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptView = inflater.inflate(R.layout.custom_dialog_listview, null);
        ListView listView = promptView.findViewById(R.id.listView);
        listView.setAdapter(new FontEntryAdapter());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                // This passes the position itself, not the entry value: tapping row 2 sends "2".
                // Saving the choice is left to the listener.
                getOnPreferenceChangeListener().onPreferenceChange(MListPreferenceFont.this, String.valueOf(position));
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
        // Ok and cancel do the same thing: they close the dialog without changing the value.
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
        // A null dialog title fails at toString, so one must be set.
        dialogTitle.setText(getDialogTitle().toString());
        builder.setView(promptView);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // Setting the inflater here too gives the adapter one even when the settings row is built
        // first.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_preference, parent, false);
        titleView = layout.findViewById(R.id.title);
        summaryView = layout.findViewById(R.id.sum);
        titleView.setText(getTitle());
        // An empty summary removes the line rather than leaving it blank.
        if (TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        return layout;
    }


    private final class FontEntryAdapter extends BaseAdapter {
        /**
         * One holder field shared by the adapter; each getView call overwrites it before use, so
         * it only holds the row being bound.
         */
        private FontEntryViewHolder holder;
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
            // New rows get a holder saved as their tag; recycled rows take it back from the tag
            // instead of searching again.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_single_choice, parent, false);
                holder  = new FontEntryViewHolder();
                holder.textView = convertView.findViewById(R.id.text);
                holder.radioButton  = convertView.findViewById(R.id.rad);
                convertView.setTag(holder);
            } else {
                holder = (FontEntryViewHolder) convertView.getTag();
            }
            String content = String.valueOf(getItem(i));
            if(!TextUtils.isEmpty(content)) {
                // The digit run previews how numbers look in that font; for a label "Light" the
                // row reads "0123456789 (Light)".
                holder.textView.setText("0123456789 (" + content + ")");
            }
            // getValue() must hold a decimal index such as "3"; that value checks row 3 and
            // unchecks every other row. A non-numeric or null value throws here.
            if (Integer.parseInt(getValue()) == i) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            Typeface typeface = null;
            Context context = getContext();
            // Row positions map to asset fonts 0 to 12; this order must match the order of the
            // entries, and rows past 12 keep a null typeface.
            switch (i) {
                case 0:
                    // A new Typeface is loaded from the asset file each time a row is bound.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CaviarDreams.ttf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
                    break;
                case 4:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Calculator.ttf");
                    break;
                case 5:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/KGMissKindergarten.ttf");
                    break;
                case 6:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DevilBreezeMedium.ttf");
                    break;
                case 7:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gabrielle.ttf");
                    break;
                case 8:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HARRYP__.TTF");
                    break;
                case 9:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SquareaRegular.ttf");
                    break;
                case 10:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/rounded_sans_serif_7.ttf");
                    break;
                case 11:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/KGManhattanScript.ttf");
                    break;
                case 12:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HipsterishFontNormal.ttf");
                    break;
                default:
                    break;
            }
            // A null typeface here gives the TextView its default face.
            holder.textView.setTypeface(typeface);
            // The size is a pixel dimension, so it is applied in pixel units to avoid scaling it
            // twice.
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_number_small));
            return convertView;
        }


        /**
         * Holds the two widgets of one row so recycled rows skip the lookups.
         */
        private final class FontEntryViewHolder {
            TextView textView;
            RadioButton radioButton;
        }
    }
}
