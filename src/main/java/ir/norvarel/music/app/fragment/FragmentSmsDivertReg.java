package ir.norvarel.music.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.utils.SharedPref;

/**
 * The home page of the divert registration: it shows the number that messages are diverted to
 * (pref "divert"). SmsDivertContactActivity hands it the picked contact through setDialog.
 */
public class FragmentSmsDivertReg extends Fragment {

    public static FragmentSmsDivertReg context;
    private TextView divertTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        divertTxt = new TextView(inflater.getContext());
        divertTxt.setPadding(32, 32, 32, 32);
        showDivert();
        return divertTxt;
    }

    /** Asks to divert the messages to the picked contact, and registers it once confirmed. */
    public void setDialog(final Country country) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_divert)
                .setMessage(country.getName() + "\n" + country.getCode())
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPref.write(getActivity(), "divert", country.getCode());
                        showDivert();
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    private void showDivert() {
        divertTxt.setText(getString(R.string.menu_divert) + "\n" + SharedPref.read(getActivity(), "divert"));
    }
}
