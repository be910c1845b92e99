/*
 * Entry screen with three buttons, each replacing the content of the lanbebex_activity container.
 * Login opens the login fragment. Register and fast register both open the register fragment, with
 * a typeNumber argument of 3 and 2 respectively. It extends the platform Fragment directly and
 * carries its own transaction and click-listener helpers; onCreateView also stores the instance in
 * a static field.
 */
package com.lanbebex.sdk.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanbebex.sdk.Util.ResId;

public class FirstStartFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to the newest instance each time its view is created; nothing in this class resets it.
     */
    public static FirstStartFragment s_firstStartFragment = null;
    public ImageButton m_turnToLogin = null;
    public ImageButton m_turnToRegister = null;
    public ImageButton m_turnToFastRegister = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FirstStartFragment.s_firstStartFragment = this;
        View root = null;
        try {
            root = inflater.inflate(
                    ResId.getResId("layout", "lanbebex_first_start_view"),
                    container, false);

            // Listeners are registered before the fields are looked up; a missing id makes
            // regClickListener throw, and the catch skips every step after it.
            regClickListener(root, ResId.getResId("id",
                    "lanbebex_first_start_to_login_btn"));
            regClickListener(root, ResId.getResId("id",
                    "lanbebex_first_start_to_register_btn"));
            regClickListener(root, ResId.getResId("id",
                    "lanbebex_first_start_to_fast_register_btn"));

            m_turnToLogin = root.findViewById(ResId.getResId("id",
                    "lanbebex_first_start_to_login_btn"));
            m_turnToRegister = root.findViewById(ResId.getResId("id",
                    "lanbebex_first_start_to_register_btn"));
            m_turnToFastRegister = root.findViewById(ResId
                    .getResId(
                            "id",
                            "lanbebex_first_start_to_fast_register_btn"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch builds a fresh fragment, so nothing carries over between visits.
        if (ResId.getResId("id", "lanbebex_first_start_to_login_btn") == id) {
            LoginViewFragment loginViewFragment = new LoginViewFragment();
            replaceFragment(ResId.getResId("id", "lanbebex_activity"),
                    loginViewFragment);
        } else if (ResId.getResId("id",
                "lanbebex_first_start_to_register_btn") == id) {

            RegisterViewFragment registerViewFragment = new RegisterViewFragment();
            Bundle bundle = new Bundle();
            // The two register paths differ only in this typeNumber value: 3 here and 2 for fast
            // register.
            bundle.putInt("typeNumber", 3);
            registerViewFragment.setArguments(bundle);
            replaceFragment(ResId.getResId("id", "lanbebex_activity"),
                    registerViewFragment);

        } else if (ResId.getResId("id",
                "lanbebex_first_start_to_fast_register_btn") == id) {

            RegisterViewFragment registerViewFragment = new RegisterViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("typeNumber", 2);
            registerViewFragment.setArguments(bundle);
            replaceFragment(ResId.getResId("id", "lanbebex_activity"),
                    registerViewFragment);
        }
    }

    /**
     * Needs the fragment to be attached, since getActivity() is used directly.
     */
    public FragmentTransaction beginTransaction() {
        return getActivity().getFragmentManager().beginTransaction();
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        // Every transaction from these helpers uses the tag flag and commits at once.
        beginTransaction().replace(containerViewId, fragment, "flag").commit();
    }

    public void addFragment(int containerViewId, Fragment fragment) {
        beginTransaction().add(containerViewId, fragment, "flag").commit();
    }

    public void removeFragment(Fragment fragment) {
        beginTransaction().remove(fragment).commit();
    }

    /**
     * Routes clicks on the found view to this fragment's onClick.
     */
    public void regClickListener(View root, int id) {
        View clickImage = root.findViewById(id);
        clickImage.setOnClickListener(this);
    }
}
