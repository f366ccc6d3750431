/*
 * Shows the two account labels and recolors chosen substrings of their layout text in red. On Mi
 * Pad devices it also enlarges both code images to 1.7 times their drawable size. The text itself
 * comes from the layout; the arrays here only name the substrings to highlight.
 */
package other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import commons.SystemUtils;

import xlk.marry.business.R;

/**
 * 微信公众服务号以及微信客服所有界面.
 */
public class WechatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_wechat);
        setTitle("喜缘公共服务号");

        TextView _DingYue = (TextView) findViewById(R.id.tv_wechat_dingyue);
        String[] _StrDingYue = new String[]{"喜缘婚博网", "sample_wechat_dy"};
        // The label keeps its layout text and gains red spans only over those listed substrings
        // that it actually contains.
        _DingYue.setText(getDefferentColor(_DingYue.getText().toString(), _StrDingYue));


        TextView _FuWu = (TextView) findViewById(R.id.tv_wechat_fuwu);
        String[] _StrFuWu = new String[]{"喜缘", "sample_wechat_kf"};
        _FuWu.setText(getDefferentColor(_FuWu.getText().toString(), _StrFuWu));

        if (SystemUtils.isMiPad()) {
            Drawable _Dingyue = getResources().getDrawable(R.drawable.code_dingyue);
            Drawable _Fuwu = getResources().getDrawable(R.drawable.code_fuwu);
            ImageView ivDingyue = (ImageView) findViewById(R.id.iv_wechat_dingyue);
            ImageView ivFuwu = (ImageView) findViewById(R.id.iv_wechat_fuwu);

            // The layout params are changed in place during onCreate, before the views are first
            // laid out. For example, a 200 by 200 drawable gets a 340 by 340 view.
            LinearLayout.LayoutParams _DingyueParams = (LinearLayout.LayoutParams) ivDingyue.getLayoutParams();
            _DingyueParams.width = (int) (1.7 * _Dingyue.getIntrinsicWidth());
            _DingyueParams.height = (int) (1.7 * _Dingyue.getIntrinsicHeight());

            LinearLayout.LayoutParams _FuwuParams = (LinearLayout.LayoutParams) ivFuwu.getLayoutParams();
            _FuwuParams.width = (int) (1.7 * _Fuwu.getIntrinsicWidth());
            _FuwuParams.height = (int) (1.7 * _Fuwu.getIntrinsicHeight());
        }

    }

    // 把对应字符串设置为不同的颜色.
    private SpannableString getDefferentColor(String pSourceStr, String[] pStrArry) {
        // Only the first occurrence of each substring is marked, since indexOf searches from the
        // start. A substring missing from the text is skipped, because a span starting at -1 would
        // make setSpan throw.
        SpannableString _InvitateStr = new SpannableString(pSourceStr);
        for (String pStr : pStrArry) {
            // 原文中没有该字符串时跳过
            if (pSourceStr.indexOf(pStr) < 0) {
                continue;
            }
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after the span's end take the red
            // color too, while text inserted before its start does not.
            _InvitateStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)),
                                 pSourceStr.indexOf(pStr),
                                 pSourceStr.indexOf(pStr) + pStr.length(),
                                 Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return _InvitateStr;
    }
}
