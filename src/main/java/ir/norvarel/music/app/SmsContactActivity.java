/*
 * Shows a full-screen list of Country entries, with each code formatted as an international phone
 * number. onResume calls init, which loads only once per instance: getData shows a progress layout
 * and queues a task on ConnectionThreadPool that passes the static countryList to setupView.
 * setupView moves back to the UI thread, hides the progress, shows the not-found layout for an
 * empty list and hands the list to the adapter, which copies it.
 */
package ir.norvarel.music.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.utils.AnimUtils;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class SmsContactActivity extends AppCompatActivity {

    /**
     * Instance field set in onCreate; setupView returns early while it is null.
     */
    private SmsContactActivity context;
    LinearLayoutManager mLayoutManager;
    MyRecyclerViewAdapterCountry dataAdapter = null;
    RecyclerView recyclerView;
    FrameLayout proLa;

    /**
     * Shared by all instances and read from the pool thread; this class never modifies it.
     */
    public static List<Country> countryList = new ArrayList<>();
    /**
     * Set on the first init so that later resumes do not reload the list.
     */
    public boolean isInit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_contact_select);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        proLa = findViewById(R.id.pro_la);
        recyclerView = findViewById(R.id.recyclerview);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        dataAdapter = new MyRecyclerViewAdapterCountry(this);
        recyclerView.setAdapter(dataAdapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    public void init() {

        if (isInit) {
            return;
        }

        isInit = true;


        getData();

    }


    private void getData() {

        proLa.setVisibility(View.VISIBLE);
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                setupView(countryList);
            }
        });
    }

    /**
     * Keeps the first entry for each non-null code and removes later ones in place. j is stepped
     * back after a removal so the entry that shifted into j is also checked. With codes [A, B, A,
     * A], at i=0 the A at index 2 is removed, the next A shifts into index 2 and is removed too,
     * leaving [A, B]. Entries with a null code are never removed.
     */
    public void removeDuplicates(List<Country> aList) {

        for (int i = 0; i < aList.size(); i++) {
            for (int j = i + 1; j < aList.size(); j++) {
                if (aList.get(i).code != null && aList.get(j).code != null && aList.get(i).code.equals(aList.get(j).code)) {
                    aList.remove(j);
                    j--;
                }
            }
        }

    }

    public void setupView(final List<Country> aList) {

        if (context == null) {
            return;
        }

        // The list arrives on a pool thread, so all view changes go through runOnUiThread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                proLa.setVisibility(View.GONE);

                if (aList.size() == 0) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }


                dataAdapter.addItem(aList);

            }
        });
    }


    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        /**
         * The adapter's own copy, separate from the activity's static list of the same name.
         */
        public List<Country> countryList = new ArrayList<>();
        PhoneNumberUtil phoneUtil;
        private LayoutInflater mInflater;

        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            phoneUtil = PhoneNumberUtil.getInstance();
        }


        /**
         * Replaces the contents rather than appending, then redraws the whole list.
         */
        public void addItem(List<Country> list) {
            countryList.clear();
            countryList.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            countryList.clear();
            notifyDataSetChanged();

        }

        @Override
        public MyRecyclerViewAdapterCountry.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_sms_divert_contact_new, parent, false);
            return new MyRecyclerViewAdapterCountry.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyRecyclerViewAdapterCountry.ViewHolder holder, final int position) {

            new AnimUtils().setAnimation(holder.itemView, position);

            Country contact = countryList.get(position);


            holder.name.setText(contact.name);

            try {
                // The code is parsed with the upper-cased "lancc" preference as the default
                // region; any parse or format exception falls back to showing the raw code.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(contact.getCode(), SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());
                holder.code.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (Exception e) {
                holder.code.setText(contact.getCode());
            }

        }


        @Override
        public int getItemCount() {
            return countryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView code;
            TextView name;


            ViewHolder(View itemView) {
                super(itemView);

                code = itemView.findViewById(R.id.code);
                name = itemView.findViewById(R.id.name);

            }


        }


    }


}
