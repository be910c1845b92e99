/*
 * Shows a WebViewFragment inside the pay layout's container, in the orientation chosen at SDK
 * init, and adds it only on a fresh start.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.WebViewFragment;

public class LanbeBexPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResId.init(this);
        LanbeBexManager.fitScreanOrientation(this);
        setContentView(ResId.getResId("layout", "lanbebex_pay_activity"));
        // 重建时系统已恢复原有的Fragment
        if (savedInstanceState != null) return;
        WebViewFragment payFragment = new WebViewFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The container id and the fragment tag "flag" are the same as in
        // LanbeBexPayStatusActivity, which uses the same layout.
        fragmentTransaction.add(ResId.getResId("id", "lanbebex_pay_activity"), payFragment, "flag");
        fragmentTransaction.commit();
    }
}
