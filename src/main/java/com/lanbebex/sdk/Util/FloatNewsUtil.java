package com.lanbebex.sdk.Util;

import android.os.Bundle;

import com.lanbebex.sdk.fragment.LTBaseFragment;
import com.lanbebex.sdk.fragment.NewsCoreDetailFragment;

public class FloatNewsUtil {

    /**
     * Wraps title and content in a MessageData and replaces the lanbebex_activity container's
     * fragment with a detail page for it.
     */
    public static void openView(LTBaseFragment fragment, String title, String content) {
        MessageData md = new MessageData();
        md.setTitle(title);
        md.setContent(content);
        NewsCoreDetailFragment f = new NewsCoreDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("messageData", md);
        f.setArguments(b);
        fragment.replaceFragment(ResId.getResId("id","lanbebex_activity"), f);
    }

}
