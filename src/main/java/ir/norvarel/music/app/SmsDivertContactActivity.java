/*
 * Lets the user pick one phone number from the device contacts and hands it back to a registration
 * screen. The first onResume shows the progress layout and queues a pool task. That task reads
 * every phone row from the contacts provider into countryList as Country records, removes repeated
 * numbers and passes the list to setupView. setupView moves to the UI thread to hide the progress
 * layout, show or hide the not-found layout and load the adapter. Tapping a row passes its record
 * to FragmentSmsDivertReg.context.setDialog and closes the activity.
 */
package ir.norvarel.music.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import ir.norvarel.music.app.fragment.FragmentSmsDivertReg;
import ir.norvarel.music.app.utils.AnimUtils;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsDivertContactActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Set in onCreate; setupView returns early while it is still null.
     */
    private SmsDivertContactActivity context;
    FrameLayout proLa;
    LinearLayoutManager mLayoutManager;
    MyRecyclerViewAdapterCountry dataAdapter = null;

    /**
     * Filled from the pool thread, so it is wrapped as a synchronized list; the adapter keeps its
     * own copy made in addItem.
     */
    public  final List<Country> countryList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Makes init run its body only on the first onResume; countryList is never cleared, so a
     * second load would append every contact again.
     */
    public boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_contact_select);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        proLa = (FrameLayout) findViewById(R.id.pro_la);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);


        dataAdapter = new MyRecyclerViewAdapterCountry(SmsDivertContactActivity.this);
        recyclerView.setAdapter(dataAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();

        init();
    }

    public void init() {
        if (isInit) return;
        isInit = true;



        getData();


    }

    private void getData() {
        // Stays visible until setupView hides it on the UI thread.
        proLa.setVisibility(View.VISIBLE);
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the null projection, selection and sort order fetch
                // every column of every phone row in the provider's order.
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
                while (phones.moveToNext())
                {
                    String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // A contact without a display name is labelled with its number instead.
                    if(name==null||name.length()==0)
                    {
                        name=phoneNumber;
                    }

                    // Rows with no number are skipped and never reach the list.
                    if(phoneNumber!=null) {

                        // Spaces are stripped from the number before it is stored; the remaining
                        // constructor arguments are the same for every contact.
                        Country c = new Country(name, phoneNumber.replace(" ",""), true, System.currentTimeMillis(), 1, -1);


                        countryList.add(c);
                    }

                }
                // The cursor is closed before the list is deduplicated and posted to the UI.
                phones.close();
                removeDuplicates(countryList);
                setupView(countryList);
            }
        });
    }

    /**
     * Keeps the first entry for each code and removes every later one in place, comparing each
     * pair once; entries with a null code are never treated as duplicates. Example: codes A, B, A,
     * A leave A, B. At i=0, j=2 the third entry is removed, j is stepped back and advanced to 2
     * again, so the shifted fourth entry is checked next and removed too.
     */
    public void  removeDuplicates(List<Country> customers) {

        int i = 0;
        while (i < customers.size()) {
            int j = i + 1;
            while (j < customers.size()) {
                if (customers.get(i).code != null && customers.get(j).code != null
                        && customers.get(i).code.equals(customers.get(j).code)) {
                    customers.remove(j);
                    // Undoes the j++ below, because remove shifts the next element into index j.
                    j--;
                }
                j++;
            }
            i++;
        }
    }

    public void setupView(List<Country> aList) {
        if (this.context == null) return;

        // Views may only change on the main thread, and this is called from the pool task.
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                proLa.setVisibility(View.GONE);


                    if (aList.size() == 0) {
                        SmsDivertContactActivity.this.context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                    } else {
                        SmsDivertContactActivity.this.context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                    }

                    // Replaces the adapter's rows with a copy of the list, so later changes to
                    // countryList do not reach the screen until the next call.
                    dataAdapter.addItem(aList);

            }

        });
    }




    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {
        public List<Country> countryList = new ArrayList<>();


        PhoneNumberUtil phoneUtil;
        private final LayoutInflater mInflater;

        // data is passed into the constructor
        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);

            // Fetched once per adapter rather than once for each bound row.
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        public void addItem(List<Country> ls) {
            this.countryList.clear();
            this.countryList.addAll(ls);
            notifyDataSetChanged();
        }

        public void clear() {
            this.countryList.clear();
            notifyDataSetChanged();
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= mInflater.inflate(R.layout.item_row_sms_divert_contact_new, parent, false);
            return new ViewHolder(view);

        }

        // binds the data to the view and textview in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            new AnimUtils().setAnimation(holder.itemView,position);
            final Country contact = countryList.get(position);


            holder.name.setText(contact.name);

            try {
                // Parses the number with the upper-cased "lancc" preference as the default region,
                // so a number without a country prefix takes that region's code. Any exception
                // falls back to showing the raw number.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(contact.getCode(), SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());
                String formattedPhoneNumber = phoneUtil.format(phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                holder.code.setText(formattedPhoneNumber);
            } catch (Exception e) {
                holder.code.setText(contact.getCode());
            }



            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Anims(view);
                    // Hands the chosen contact to the registration fragment through its static
                    // context, then closes this picker.
                    FragmentSmsDivertReg.context.setDialog(contact);
                    SmsDivertContactActivity.this.finish();
                }
            });
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return countryList.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder  {
            TextView name;
            TextView code;
            ViewHolder(View itemView) {
                super(itemView);

                code = itemView.findViewById(R.id.code);
                name = itemView.findViewById(R.id.name);



            }


        }

    }



}
