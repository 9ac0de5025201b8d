/*
 * Builds the home screen's menu page. It inflates the layout, binds the auto-connect switch to the
 * stored boolean "auto_connect_pc", then appends one inflated button per entry to the menu
 * container. A tap on a button plays the tap animation, then either shows SmsActivity's buy dialog
 * (the entry with no screen) or starts that screen's activity with a slide-left transition. Before
 * the recipients screen opens, the recipients page's list is copied into SmsContactActivity's
 * static list. The static context field points at the instance whose view was last created.
 */
package ir.norvarel.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;

import ir.norvarel.music.app.ApiActivity;
import ir.norvarel.music.app.DeleteByContactActivity;
import ir.norvarel.music.app.EmailActivity;
import ir.norvarel.music.app.ExcelColActivity;
import ir.norvarel.music.app.FilterByContactActivity;
import ir.norvarel.music.app.FilterByContactForMsgActivity;
import ir.norvarel.music.app.FilterByLogActivity;
import ir.norvarel.music.app.FilterByLogForMsgActivity;
import ir.norvarel.music.app.GenActivity;
import ir.norvarel.music.app.GenActivity2;
import ir.norvarel.music.app.InboxActivity;
import ir.norvarel.music.app.IntraActivity;
import ir.norvarel.music.app.LastActivity;
import ir.norvarel.music.app.KeywordListActivity;
import ir.norvarel.music.app.LoginActivity;
import ir.norvarel.music.app.OcrActivity;
import ir.norvarel.music.app.OrderActivity;
import ir.norvarel.music.app.ReferAndEarnActivity;
import ir.norvarel.music.app.ReportActivity;
import ir.norvarel.music.app.SchByDayActivity;
import ir.norvarel.music.app.SchByDayForMsgBlockActivity;
import ir.norvarel.music.app.SettingActivity;
import ir.norvarel.music.app.SmsActivity;
import ir.norvarel.music.app.SmsContactActivity;
import ir.norvarel.music.app.SmsDivertContactActivity;
import ir.norvarel.music.app.SmsMultiTextActivity;
import ir.norvarel.music.app.SubHistoryActivity;
import ir.norvarel.music.app.WhatsAppActivity;
import ir.norvarel.music.app.WhatsAppExportContactActivity;
import ir.norvarel.music.app.call.FilterByContactForCallActivity;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;

/**
 * The home screen's menu page: one entry per screen of the app, the buy dialog, and the desktop
 * auto-connect switch (pref "auto_connect_pc").
 */
public class FragmentSmsMenu extends Fragment {

    /**
     * Assigned at the start of each onCreateView, so it holds the instance whose view was built
     * most recently; it stays null until a view has been created.
     */
    public static FragmentSmsMenu context;
    public SwitchCompat switchCompat0;
    /**
     * The container that addEntry appends to. It has to be assigned before the first addEntry
     * call, which is why the lookup comes first in onCreateView.
     */
    private LinearLayout menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        View view = inflater.inflate(R.layout.fragment_sms_menu, container, false);
        menu = view.findViewById(R.id.menu_list);

        switchCompat0 = view.findViewById(R.id.switchCompat0);
        // The stored value is applied before the listener is attached, so restoring the state does
        // not write the preference back.
        switchCompat0.setChecked(SharedPref.readBool(getActivity(), "auto_connect_pc"));
        switchCompat0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, so the stored value always matches the switch.
                SharedPref.writeBool(getActivity(), "auto_connect_pc", isChecked);
            }
        });

        // Buttons appear in the order of these calls. The null screen given here makes the first
        // entry open the buy dialog instead of an activity.
        addEntry(R.string.buy, null);
        addEntry(R.string.menu_gen, GenActivity.class);
        addEntry(R.string.menu_gen2, GenActivity2.class);
        addEntry(R.string.menu_ocr, OcrActivity.class);
        addEntry(R.string.menu_excel_col, ExcelColActivity.class);
        addEntry(R.string.menu_sms_contact, SmsContactActivity.class);
        addEntry(R.string.menu_multi_text, SmsMultiTextActivity.class);
        addEntry(R.string.menu_api, ApiActivity.class);
        addEntry(R.string.menu_email, EmailActivity.class);
        addEntry(R.string.menu_whatsapp, WhatsAppActivity.class);
        addEntry(R.string.menu_whatsapp_export, WhatsAppExportContactActivity.class);
        addEntry(R.string.menu_last, LastActivity.class);
        addEntry(R.string.menu_report, ReportActivity.class);
        addEntry(R.string.menu_order, OrderActivity.class);
        addEntry(R.string.menu_filter_contact, FilterByContactActivity.class);
        addEntry(R.string.menu_filter_contact_msg, FilterByContactForMsgActivity.class);
        addEntry(R.string.menu_filter_log, FilterByLogActivity.class);
        addEntry(R.string.menu_filter_log_msg, FilterByLogForMsgActivity.class);
        addEntry(R.string.menu_filter_contact_call, FilterByContactForCallActivity.class);
        addEntry(R.string.menu_sch, SchByDayActivity.class);
        addEntry(R.string.menu_sch_msg, SchByDayForMsgBlockActivity.class);
        addEntry(R.string.menu_keyword, KeywordListActivity.class);
        addEntry(R.string.menu_setting, SettingActivity.class);
        addEntry(R.string.menu_sub_history, SubHistoryActivity.class);
        addEntry(R.string.menu_refer, ReferAndEarnActivity.class);
        addEntry(R.string.menu_delete_contact, DeleteByContactActivity.class);
        addEntry(R.string.menu_divert, SmsDivertContactActivity.class);
        addEntry(R.string.menu_inbox, InboxActivity.class);
        addEntry(R.string.intro, IntraActivity.class);
        addEntry(R.string.login, LoginActivity.class);
        return view;
    }

    /** A menu button that opens the screen, or the buy dialog when no screen is given. */
    private void addEntry(int label, final Class<?> screen) {
        // Inflated without attaching to menu, then added at the end of the container, so each call
        // puts one button below the previous one. The cast needs item_menu's root view to be a
        // Button.
        Button button = (Button) getLayoutInflater().inflate(R.layout.item_menu, menu, false);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                if (screen == null) {
                    // Needs SmsActivity.context to be the running home activity with its buy
                    // dialog built. The return keeps the null screen from reaching the Intent
                    // below.
                    SmsActivity.context.alertDialogBuy.show();
                    return;
                }
                // The check compares the class itself. The copy is a new ArrayList, so adding or
                // removing rows on the recipients screen leaves the page's list as it is, though
                // both lists share the same Country objects.
                if (screen == SmsContactActivity.class) {
                    // The recipients screen shows the list its caller hands it: the recipients page's.
                    SmsContactActivity.countryList = new ArrayList<>(FragmentSmsContactList.countryList);
                }
                startActivity(new Intent(getActivity(), screen));
                // The slide transition is set right after the activity is started, so it applies
                // to this screen change.
                Animatoo.animateSlideLeft(getActivity());
            }
        });
        menu.addView(button);
    }
}
