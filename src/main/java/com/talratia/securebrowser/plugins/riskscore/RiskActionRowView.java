/*
 * Row view for the risk details list that shows a bold title plus a control chosen by row type.
 * Footer rows get a switch that enables or disables the risk item, and standard rows get a remove
 * button for one detected malware entry. The constructor builds only the title, while bind creates
 * the switch or button on first use and refreshes text and state on every call, so a recycled row
 * keeps its controls. Turning the switch off disables the risk at once and, when the item has help
 * text, shows a dialog whose No or cancel turns the switch back on, which the same listener turns
 * into re-enabling the risk.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.plugins.riskscore.items.MalwareRiskItem;
import com.talratia.securebrowser.plugins.riskscore.items.RemovalType;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

/**
 * risk action row view row view
 */
public final class RiskActionRowView extends RiskRowView{

    /**
     * Created lazily in bind, and only for footer rows, so it stays null on standard rows.
     */
    private SwitchCompat alertSwitch;
    /**
     * Created lazily in bind, and only for standard rows, so it stays null on footer rows.
     */
    private Button removeButton;
    private TextView titleView;
    /**
     * Kept as a FragmentActivity because the help dialog needs an activity context, not just the
     * row's context.
     */
    private FragmentActivity activity;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public RiskActionRowView(FragmentActivity theActivity, int type) {
        super(theActivity, type);
        activity = theActivity;

        // The row itself takes no clicks; interaction goes through the switch or the remove
        // button.
        setClickable(false);
        setBackgroundResource(R.drawable.risk_details_field_bg);
        // The title is shared by every action row type, left aligned and vertically centred, and
        // bind sets its text.
        titleView = new TextView(context);
        titleView.setPadding(8, 0, 0, 0);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setLines(1);
        titleView.setTextColor(context.getResources().getColor(R.color.risk_details_field_title_color));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(titleView, params);
    }

    /**
     * Keeps the risk's enabled flag in step with the switch, using the risk most recently given to
     * bind.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The listener also fires when bind calls setChecked, and when the switch already
            // matches the risk it returns so nothing is written back.
            if (!isChecked && !risk.isEnabled() || isChecked && risk.isEnabled()){
                // no change. this happens on first initialization
                return;
            }
            if (isChecked){
                risk.setEnabled(true);
            }
            else {
                // The confirmation dialog appears only for items with non-empty help text and a
                // known activity; otherwise switching off just disables the risk.
                final CharSequence help = risk.getHelp();
                if (help != null && help.length()>0 && activity!=null) {
                    // A plain dialog: support fragments refuse anonymous DialogFragment classes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    // Cancelling the dialog has the same effect as No: the switch is turned back
                    // on.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Re-checking the switch re-enters this listener with isChecked true
                            // while the risk is disabled, so the listener calls
                            // risk.setEnabled(true).
                            alertSwitch.setChecked(true);
                        }
                    });
                    builder.setMessage(help);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // disable feature
                            risk.setEnabled(false);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // revert checkbox
                            alertSwitch.setChecked(true);
                        }
                    });
                    builder.show();
                }
                // Runs right after show() returns, so the risk is disabled while the dialog is
                // open; only No or cancel re-enable it, through the switch.
                risk.setEnabled(false);
            }
        }
    };

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The tag is the RemovalType stored by the last bind; a null type leaves the button
            // invisible, and invisible views receive no clicks.
            RemovalType removalType = (RemovalType) view.getTag();
            removalType.remove(context);
        }
    };

    @Override
    public final void bind(RiskItem riskItem, int alertIndex) {
        super.bind(riskItem, alertIndex);
        CharSequence text;
        // The type is fixed when the row is built, and the list reuses a row only for the same
        // view type.
        switch (type){
            case RiskDetailsAdapter.FOOTER_ROW:
                // binds the handler to the alerts enabling/disabling control:
                if (alertSwitch == null){
                    // Built once per row view; the theme wrapper gives the switch its style
                    // without a layout file.
                    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.WhiskSwitchCompat);
                    alertSwitch = new SwitchCompat(themeWrapper);
                    alertSwitch.setTextOff(context.getText(R.string.risk_alerts_off));
                    alertSwitch.setTextOn(context.getText(R.string.risk_alerts_on));
                    alertSwitch.setOnCheckedChangeListener(checkedChangeListener);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 8, 0);
                    params.addRule(ALIGN_PARENT_RIGHT);
                    params.addRule(ALIGN_PARENT_LEFT);
                    params.addRule(CENTER_VERTICAL);
                    addView(alertSwitch, params);
                }
                // For a recycled row the listener's guard makes this call a no-op on the risk's
                // state.
                alertSwitch.setChecked(riskItem.isEnabled());
                text = riskItem.getDescription();
                break;
            case RiskDetailsAdapter.STANDARD_ROW:
                // Standard rows assume a malware risk; alertIndex is position minus one, so list
                // position 1 reads detectedItems index 0.
                MalwareRiskItem malwareRisk = (MalwareRiskItem) riskItem;
                if (removeButton == null){
                    removeButton = new Button(context);
                    removeButton.setText(context.getText(R.string.malware_remove_button_title));
                    removeButton.setOnClickListener(removeClickListener);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 0, 0);
                    params.addRule(ALIGN_PARENT_RIGHT);
                    params.addRule(CENTER_VERTICAL);
                    addView(removeButton, params);
                }
                RemovalType removalType = MalwareRiskItem.DetectedMalware.getRemovalType(malwareRisk.detectedItems.get(alertIndex));
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // entry can be removed.
                removeButton.setVisibility((removalType != null) ? VISIBLE : INVISIBLE);
                removeButton.setTag(removalType);
                text = MalwareRiskItem.DetectedMalware.getDisplayName(malwareRisk.detectedItems.get(alertIndex));
                break;
            default:
                // Header rows are built as RiskTitleRowView, so any other type gets a blank title
                // here.
                text = "";
        }
        titleView.setText(text);
    }
}
