/*
 * Shows a dialog that offers to send an SMS or place a call, with the SMS text prefilled according
 * to where the dialog was opened. Callers pass the source page to the constructor, set currentPage
 * or the HotelItem, and then call showAskDialog. The SMS text is built only when the user picks
 * SMS, so the setters must run before that choice.
 */
package business;

import Interface.IDialogListSelected;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bean.HotelItem;

import control.MyDialog;

import xlk.marry.business.R;

/**
 * 对话框，选择发送短信还是拨打电话
 */
public class AskUsDialog {
    // 传进来的对象
    private Context mContext;
    // currentPage
    private int currentPage;
    // hotelItem
    private HotelItem hotelItem;
    // 从哪个页面过来：0 首页，1 酒店详细
    private int fromWhere;

    /**
     * from_where picks the SMS template: 0 uses currentPage and 1 uses the HotelItem; any other
     * value gives an empty body.
     */
    public AskUsDialog(Context context, int from_where) {
        mContext = context;
        fromWhere = from_where;
    }

    public void setCurrentPage(int current_page) {
        currentPage = current_page;
    }

    public void setHotelItem(HotelItem item) {
        hotelItem = item;
    }

    public void showAskDialog() {
        // 显示对话框
        MyDialog dialog = new MyDialog(mContext);
        dialog.setTitle("咨询商家");
        String[] arr_str = {"发送短信", "拨打电话"};
        int[] arr_drawable = {R.drawable.ask_msg_icon, R.drawable.ask_call_icon};
        dialog.setDialogList(20, arr_str, arr_drawable, new IDialogListSelected() {
            @Override
            public void BeSelected(int ID, String itemDesc) {
                // 发短信
                if (ID == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", "13800000000");
                    intent.putExtra("sms_body", getSmsContent());
                    intent.setType("vnd.android-dir/mms-sms");
                    mContext.startActivity(intent);
                } else if (ID == 1) {
                    // 拨打电话
                    Uri numberUri = Uri.fromParts("tel", "4001234567", null);
                    // ACTION_CALL dials straight away instead of opening the dialer, so the app
                    // needs the CALL_PHONE permission or startActivity throws SecurityException.
                    Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
                    mContext.startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * 获取发送短信的内容
     */
    private String getSmsContent() {
        String content = "";
        // With fromWhere 0, only currentPage values 0 to 2 produce text; any other page leaves the
        // body empty.
        if (fromWhere == 0) {
            if (currentPage == 0) {
                content = "我想咨询婚宴酒店的相关信息，请速与我联系";
            } else if (currentPage == 1) {
                content = "我想咨询婚纱摄影的相关信息，请速与我联系";
            } else if (currentPage == 2) {
                content = "我想咨询婚庆服务的相关信息，请速与我联系";
            }
        }
        // 详细页面
        else if (fromWhere == 1) {
            // hotelItem must be set through setHotelItem first, or this throws
            // NullPointerException; an unset table_num_money still prints as its default "0".
            if (hotelItem.item_type == 1) {// 酒店
                // The values are put in at once, so a name with a capital letter stays as it is.
                content = String.format("我想咨询%s的婚宴酒店，价格为%s元/桌，请速与我联系", hotelItem.sname, hotelItem.table_num_money);
            } else if (hotelItem.item_type == 3) {// 酒店套餐
                // Integer division drops the remainder, so a price of 12999 is shown as 129.
                content = String.format("我想咨询%s的%s，价格为%s元，请速与我联系", hotelItem.sname, hotelItem.gname, hotelItem.price / 100);
            } else if (hotelItem.item_type == 2) {// 婚主
                // The template holds one X, which replace swaps for sname; a null sname becomes
                // the text "null" through the + "" concatenation.
                content = "我想咨询X，请速与我联系";
                content = content.replace("X", hotelItem.sname + "");
            }
        }
        return content;
    }
}
