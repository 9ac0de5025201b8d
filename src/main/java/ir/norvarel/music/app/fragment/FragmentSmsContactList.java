package ir.norvarel.music.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.MyApplication;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.Values;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
}
