package ir.norvarel.music.app.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import ir.norvarel.music.app.Model.ApiModel;
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.Model.Item;
import ir.norvarel.music.app.Model.WhatsAppModel;
import ir.norvarel.music.app.MyApplication;
import ir.norvarel.music.app.SmsActivity;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.Values;
import ir.norvarel.music.app.services.ServicesApi;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.sanju.motiontoast.MotionToastStyle;

/**
 * The home screen's recipients page (page 1 of FragmentHome's pager). It shows the recipients with
 * their ticks and keeps them in Serialize file "sms", which the senders read. The number makers
 * and the photo reader replace the list; the contact screens fill countryList in place.
 */
public class FragmentSmsContactList extends Fragment {

    public static FragmentSmsContactList context;
    /** The recipients. Other screens clear and fill it in place, so it is never replaced. */
    public static List<Country> countryList = new ArrayList<>();
    /** 20 = the next load takes the numbers that the number makers left in Values.aListNumberMaker. */
    public static int mode;
    /** Set false to make the page load again when it is next shown. */
    public boolean isInit;

    /**
     * A number in a text: digits, optionally after a "+", whose groups may be split by up to two
     * spaces, dashes, dots or brackets, as printed numbers often are ("+98 (912) 123-4567"). A line
     * break ends a number.
     */
    private static final Pattern NUMBER = Pattern.compile("\\+?\\(?\\d(?:[ .()-]{0,2}\\d)*");
    /** Shorter digit runs in a text are dates, prices or page numbers rather than phone numbers. */
    private static final int MIN_DIGITS = 5;

    private static final Object SAVE_LOCK = new Object();
    private static volatile int saveCount;

    private View notFoundLayout;
    private RecyclerAdapterContactList adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The senders read countryList before this page is first shown, and the pager resumes only
        // the shown page, so the saved recipients are loaded as the home screen starts.
        List<Country> saved = (List<Country>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "sms");
        countryList.clear();
        if (saved != null) countryList.addAll(saved);
        isInit = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_contact_list, container, false);
        notFoundLayout = view.findViewById(R.id.not_found_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerAdapterContactList();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    public void init() {
        if (isInit) {
            // The contact screens change countryList while this page is hidden.
            setupView();
            return;
        }
        isInit = true;
        getData();
    }

    /** Loads the generated numbers when mode is 20, else the recipients saved in "sms". */
    public void getData() {
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                final List<Country> list = new ArrayList<>();
                if (mode == 20) {
                    mode = 0;
                    long now = System.currentTimeMillis();
                    synchronized (Values.aListNumberMaker) {
                        for (String number : Values.aListNumberMaker) {
                            list.add(new Country(number, number, true, now, 1, -1));
                        }
                    }
                } else {
                    List<Country> saved = (List<Country>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "sms");
                    if (saved != null) {
                        list.addAll(saved);
                    }
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setList(list);
                    }
                });
            }
        });
    }

    /** Takes the numbers out of a recognised text; they become the recipients. */
    public void readOCR(String text) {
        List<Country> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            String number = matcher.group().replaceAll("[^+0-9]", "");
            if (number.replace("+", "").length() >= MIN_DIGITS) {
                list.add(new Country(number, number, true, now, 1, -1));
            }
        }
        setList(list);
        FragmentHome.viewPager.setCurrentItem(1);
    }

    /** Makes the list the recipients, shows it and saves it. UI thread. */
    public void setList(List<Country> list) {
        // The list is set now: showing the page must not load the older file over it.
        isInit = true;
        countryList.clear();
        countryList.addAll(list);
        setupView();
        save();
    }

    /**
     * Writes a copy of the recipients to "sms" on the pool thread, so the UI may go on changing
     * them. The pool runs tasks side by side, so a save that a later one supersedes writes nothing.
     */
    public void save() {
        final List<Country> copy = new ArrayList<>(countryList);
        final int count = ++saveCount;
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                synchronized (SAVE_LOCK) {
                    if (count == saveCount) {
                        Serialize.getInstance().saveToFile(MyApplication.getContext(), copy, "sms");
                    }
                }
            }
        });
    }

    public void setupView() {
        if (adapter == null) {
            return;
        }
        notFoundLayout.setVisibility(countryList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    class RecyclerAdapterContactList extends RecyclerView.Adapter<RecyclerAdapterContactList.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_sms_contact_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Country country = countryList.get(position);
            holder.checkBox.setTag(country);
            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());
            holder.code.setText(country.getCode());
        }

        @Override
        public int getItemCount() {
            return countryList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final CheckBox checkBox;
            final TextView code;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkBox1);
                code = itemView.findViewById(R.id.code);
                // Rows are recycled, so the tick goes to the recipient of the last bind (the tag).
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Anims(v);
                        ((Country) v.getTag()).setSelected(((CheckBox) v).isChecked());
                        save();
                    }
                });
            }
        }
    }

    /** Makes the recipients that a sending channel queued (ApiActivity's one request each) the list shown and saved. */
    public void setData(List<Country> list) {
        setList(list);
    }

    /**
     * Schedules an API send (type "api"): a time of day is picked, the next one to come, and then
     * an alarm starts ServicesApi with the kept set-up, which sends it as sending now does.
     */
    public void dialogSch(String type, final ApiModel model) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar at = Calendar.getInstance();
                at.set(Calendar.HOUR_OF_DAY, hourOfDay);
                at.set(Calendar.MINUTE, minute);
                at.set(Calendar.SECOND, 0);
                if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
                Context app = MyApplication.getContext();
                Intent intent = new Intent(app, ServicesApi.class).putExtra("model", model);
                ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                        PendingIntent.getService(app, (int) model.date, intent, PendingIntent.FLAG_IMMUTABLE));
                Toaster.makeText(getActivity(), getString(R.string.success), getString(R.string.done), MotionToastStyle.SUCCESS);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    /**
     * Hands the ticked recipients to WhatsApp one at a time: each tap on continue opens WhatsApp's
     * chat with the next one, with the message and the attachments (Values.attachment). WhatsApp
     * takes one chat per start, so the user comes back here for the next. A multi-text list
     * ("textlistmulti") gives the recipients its texts in turn instead of SmsActivity.MSG.
     */
    public void dialogWhatsapp() {
        final List<Country> recipients = new ArrayList<>();
        for (Country country : countryList) {
            if (country.isSelected() && country.code != null && !country.code.contains("@")) recipients.add(country);
        }
        final List<Item> texts = (List<Item>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "textlistmulti");
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle(getString(R.string.whatsapp))
                .setMessage("0 / " + recipients.size())
                .setPositiveButton(getString(R.string.continues), null)
                .setNegativeButton(getString(R.string.close), null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            int next;

            @Override
            public void onClick(View v) {
                new Anims(v);
                if (next < recipients.size()) {
                    String text = texts == null || texts.isEmpty() ? SmsActivity.MSG : texts.get(next % texts.size()).text;
                    try {
                        startActivity(whatsappIntent(recipients.get(next).code, text));
                    } catch (ActivityNotFoundException e) {
                        Toaster.makeText(getActivity(), getString(R.string.error), e.toString(), MotionToastStyle.ERROR);
                        return;
                    }
                    next++;
                    dialog.setMessage(next + " / " + recipients.size());
                }
                if (next == recipients.size()) dialog.dismiss();
            }
        });
    }

    /** WhatsApp's chat with the number; with attachments, a share of them that takes the text along when they ask for it. */
    private Intent whatsappIntent(String code, String text) {
        String phone = code.replaceAll("[^0-9]", "");
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            phone = util.format(util.parse(code, SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase()),
                    PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
        } catch (NumberParseException e) {
            // A number without a country code and no region to read it by keeps its digits.
        }
        ArrayList<Uri> streams = new ArrayList<>();
        boolean withText = false;
        for (WhatsAppModel model : Values.attachment) {
            if (model.path == null) continue;
            streams.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(model.path)));
            withText |= model.attchMedia;
        }
        if (streams.isEmpty()) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone + "&text=" + Uri.encode(text)))
                    .setPackage("com.whatsapp");
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").setPackage("com.whatsapp")
                .putExtra("jid", phone + "@s.whatsapp.net")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (withText) intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
