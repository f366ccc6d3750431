/*
 * Shows an item row with a left icon, middle text and a right image that works as a checkbox. The
 * checked state is only which drawable the right image holds, compared by reference against two
 * drawables loaded in initStatus. A tap on the right image or on the row container toggles that
 * drawable and then notifies an optional listener. setCheck sets the state without notifying.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xlk.marry.business.R;

public class WedCareItemView extends RelativeLayout{
    private Context mContext;
    private String mMiddleText;
    private int mMiddleTextColor;

    private TextView tvMiddleTextView;
    private ImageView ivLeftImageView;
    private ImageView ivRightImageView;
    private RelativeLayout layotContainer;
    
    private Drawable mLeftIcon;
    private Drawable vChecked;
    private Drawable vUnChecked;
    private OnItemClickListener mClickListener;
    
    public WedCareItemView(Context context) {
        super(context);
    }
    
    /**
     * Only this constructor inflates the child layout and reads attributes; onFinishInflate then
     * finds the children and sets up the clicks.
     */
    public WedCareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflaterView(context);
        getAttributes(context, attrs);
    }

    public WedCareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initStatus();
        initListener();
    }
    /**
     * 填充
     * @param context
     */
    private void inflaterView(Context context){
        View view = View.inflate(context, R.layout.view_wed_care_item, null);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    private void getAttributes(Context context,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wedCareItem);
        mLeftIcon = typedArray.getDrawable(R.styleable.wedCareItem_left_img);
        mMiddleText = typedArray.getString(R.styleable.wedCareItem_middle_text);
        mMiddleTextColor = typedArray.getColor(R.styleable.wedCareItem_middle_text_color, getResources().getColor(R.color.text_gray_2));
        typedArray.recycle();
    }
    
    private void initStatus(){
        // Loaded once and kept, because isChecked and the click handler compare identity against
        // these exact objects.
        vChecked = getResources().getDrawable(R.drawable.list_checked);
        vUnChecked = getResources().getDrawable(R.drawable.list_uncheck);
        
        ivLeftImageView = (ImageView) findViewById(R.id.iv_left_img);
        ivRightImageView = (ImageView) findViewById(R.id.iv_right_img);
        tvMiddleTextView = (TextView) findViewById(R.id.tv_middle_text);
        layotContainer  = (RelativeLayout) findViewById(R.id.layout_item_container);
        if(!TextUtils.isEmpty(mMiddleText)){
            tvMiddleTextView.setText(mMiddleText);
        }
        
        if(mLeftIcon != null){
            ivLeftImageView.setImageDrawable(mLeftIcon);
        }
        
        // A colour value of 0 is skipped and leaves the layout's own text colour.
        if(mMiddleTextColor != 0){
            tvMiddleTextView.setTextColor(mMiddleTextColor);
        }
    }
    
    private void initListener(){
        ivRightImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The image's starting drawable from the layout is neither stored object, so the
                // first tap always shows vChecked.
                if(ivRightImageView.getDrawable() == vChecked){
                    ivRightImageView.setImageDrawable(vUnChecked);
                }else{
                    ivRightImageView.setImageDrawable(vChecked);
                }
                
                if(mClickListener != null){
                    // Called after the drawable is swapped, so the listener can read the new state
                    // through isChecked.
                    mClickListener.onItemClikc();
                }
            }
        });
        
        layotContainer.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Forwards to the right image, so a tap anywhere on the row toggles and notifies
                // in the same way.
                ivRightImageView.performClick();
            }
        });
    }
    
    /**
     * Any drawable other than vChecked, including the layout's starting one, counts as unchecked.
     */
    public boolean isChecked(){
        if(ivRightImageView.getDrawable() == vUnChecked){
            return false;
        }else if(ivRightImageView.getDrawable() == vChecked){
            return true;
        }
        
        return false;
    }
    
    /**
     * 设置点击按钮后的状态
     */
    public void setCheck(boolean pCheck){
        // Unlike a tap, this does not call the item listener.
        if(pCheck){
            ivRightImageView.setImageDrawable(vChecked);
        }else{
            ivRightImageView.setImageDrawable(vUnChecked);
        }
    }
    
    /**
     * Only one listener is kept: a new call replaces it and null removes it.
     */
    public void setOnItemClickListener(OnItemClickListener pClickListener){
        mClickListener = pClickListener;
    }
    
    
    
    public static interface OnItemClickListener{
        public void onItemClikc();
    }
}
