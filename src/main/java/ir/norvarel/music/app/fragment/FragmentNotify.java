package ir.norvarel.music.app.fragment;

import androidx.fragment.app.Fragment;

/**
 * The notification page's fragment. SettingActivity only holds a field of this type and never
 * shows it, so the class has no view of its own.
 */
public class FragmentNotify extends Fragment {
}
