/*
 * Result screen after a payment. It reads LanbeBexManager's mutable status fields once in onCreate
 * and shows the success or failure fragment in the pay layout, adding nothing when the activity is
 * being recreated.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.PayFailFragment;
import com.lanbebex.sdk.fragment.PaySuccessFragment;

public class LanbeBexPayStatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResId.init(this);
        LanbeBexManager.fitScreanOrientation(this);
        setContentView(ResId.getResId("layout", "lanbebex_pay_activity"));
        // 重建时系统已恢复原有的Fragment
        if (savedInstanceState != null) return;
        // Success is checked first. With the defaults (success 0, fail 1), the failure fragment
        // shows. Success set to 2 shows the success fragment whatever the fail status is. If
        // neither field is 1 or 2, no fragment is added and the layout stays empty.
        if (LanbeBexManager.PAY_SUCCESS_STATUS ==1 || LanbeBexManager.PAY_SUCCESS_STATUS ==2){
            PaySuccessFragment payFragment = new PaySuccessFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(ResId.getResId("id", "lanbebex_pay_activity"), payFragment, "flag");
            fragmentTransaction.commit();
        }else if (LanbeBexManager.PAY_FAIL_STATUS ==2 || LanbeBexManager.PAY_FAIL_STATUS ==1){
            PayFailFragment payFailFragment = new PayFailFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(ResId.getResId("id", "lanbebex_pay_activity"), payFailFragment, "flag");
            fragmentTransaction.commit();
        }
    }
}
