package com.lanbebex.sdk.fragment;

/**
 * 消息详情（FloatNewsUtil.openView）：参数"messageData"中MessageData的标题和内容，
 * 与FloatNewsFragment的界面相同
 */
public class NewsCoreDetailFragment extends FloatNewsFragment {
}
