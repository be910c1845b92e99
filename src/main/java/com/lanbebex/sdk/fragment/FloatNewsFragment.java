/*
 * Shows one message's title and content, taken from a MessageData passed as the serializable
 * argument messageData. Both buttons finish the host activity, and the back button first sets
 * LTUtil.isLoadPlatCurrency to false.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageData;
import com.lanbebex.sdk.Util.ResId;

public class FloatNewsFragment extends LTBaseFragment  {


    private ImageView mImageViewBack;
    private ImageView mImageViewClose;

    private TextView mNewsTitle;
    private TextView mNewsText;
    private String mTitle;
    private String mNews;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        try {
            // An exception at any step is caught below, so the view can be returned with its
            // layout's default text.
            root = inflater.inflate(ResId.getResId("layout","lanbebex_float_window_news"),container,false);

            mImageViewClose = root.findViewById(ResId.getResId("id","float_news_floatview_go_close"));
            mNewsTitle = root.findViewById(ResId.getResId("id","text_float_news_floatview"));
            mNewsText = root.findViewById(ResId.getResId("id","text_news"));

            // The back button is only registered for clicks, not kept in a field.
            regClickListener(root, ResId.getResId("id","float_news_floatview_goback_image"));
            regClickListener(root, ResId.getResId("id","float_news_floatview_go_close"));

            // If no arguments or no messageData were supplied, the exception skips the text setup.
            MessageData messageData = (MessageData) getArguments().getSerializable("messageData");

            mTitle = messageData.getTitle();
            mNews = messageData.getContent();

            mNewsTitle.setText(mTitle);
            mNewsText.setText(mNews);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (ResId.getResId("id","float_news_floatview_goback_image") == id) {

            // Only the back path resets this flag before finishing; the close path leaves it as it
            // is.
            LTUtil.isLoadPlatCurrency = false;
            getActivity().finish();

        } else   if (ResId.getResId("id","float_news_floatview_go_close") == id) {
            getActivity().finish();

        }
    }

    @Override
    public void onDestroy() {
        // The cached strings are released before the base class cleanup.
        mNews = null;
        mTitle = null;
        super.onDestroy();
    }
}
