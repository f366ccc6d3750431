/*
 * Builds a labelled input row from XML. The constructor inflates a fixed child layout and copies
 * the richStyleEdt attributes into fields. onFinishInflate then finds the child views and applies
 * those values to them. Labels and icons show only when their attribute is set and are hidden with
 * GONE otherwise. The "number" input type blocks a leading 0 key and clears values of zero or
 * below. Public methods work on the inner EditText once inflation has finished.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xlk.marry.business.R;

public class RichStyleEditText extends LinearLayout {
	private static final String TAG = RichStyleEditText.class.getSimpleName();

	private EditText editText;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private ImageView rightBottomImageView;
	private TextView mLeftTextView;
	private TextView mRightTextView;

	private Context mContext;
	private String mLeftText;
	private String mRightText;
	private int mTextColor;
	private int mLeftTextColor;
	private int mRightTextColor;
	private float mTextSize;
	private float mLayoutHeight;
	private Drawable mLeftIcon, mRightIcon;
	private Drawable mRightBottomIcon;
	private String mText;
	private String mHint;
	private String mInputType;
	/**
	 * These are boxed from getInteger with defaults, so they are not null after getAttributes; a
	 * maxLength of -1 means no length limit is applied.
	 */
	private Integer maxLength;
	private Integer mTextGravity;
	private Integer mImeOptions;
	private boolean mPassword;
    private boolean mIsSingleLine;
    /** 是否可输入 */
    private boolean mEditable;

	/**
	 * The child layout is added before the attributes are read, and both must be done before
	 * onFinishInflate uses them.
	 */
	public RichStyleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		inflaterView( context );
		getAttributes(context, attrs);
	}

	/**
	 * The inflater calls this after the XML children are inflated, and it is the only place
	 * initStatus runs, so a widget built in code without inflation does not get configured.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initStatus();
	}

	/**
	 * Colours fall back to text_gray_2 and sizes to dimension resources. getDimension returns
	 * pixels, which is why initStatus sets sizes with COMPLEX_UNIT_PX. recycle must follow the
	 * last read.
	 */
	private void getAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.richStyleEdt);
		mHint = typedArray.getString(R.styleable.richStyleEdt_hint);
		mText = typedArray.getString(R.styleable.richStyleEdt_text);
		mLeftText = typedArray
				.getString(R.styleable.richStyleEdt_left_text);
		mRightText = typedArray
				.getString(R.styleable.richStyleEdt_right_text);
		mTextColor = typedArray.getColor(R.styleable.richStyleEdt_text_color,
				getResources().getColor(R.color.text_gray_2));
		mLeftTextColor = typedArray.getColor(
				R.styleable.richStyleEdt_left_text_color, getResources().getColor(R.color.text_gray_2));
		mRightTextColor = typedArray.getColor(
				R.styleable.richStyleEdt_right_text_color, getResources().getColor(R.color.text_gray_2));
		mTextSize = typedArray.getDimension(R.styleable.richStyleEdt_text_size,
				getResources().getDimension(R.dimen.ur_text_size_6));
		mLayoutHeight = typedArray.getDimension(
				R.styleable.richStyleEdt_layout_height,
				getResources().getDimension(R.dimen.rich_edt_height));
		mInputType = typedArray.getString(R.styleable.richStyleEdt_inputType);
		mLeftIcon = typedArray.getDrawable(R.styleable.richStyleEdt_left_icon);
		mRightIcon = typedArray.getDrawable(R.styleable.richStyleEdt_right_icon);
		mRightBottomIcon = typedArray.getDrawable(R.styleable.richStyleEdt_right_bottom_img);
		maxLength = typedArray.getInteger(R.styleable.richStyleEdt_maxLength, -1);
		mTextGravity = typedArray.getInteger(R.styleable.richStyleEdt_text_gravity,
		        Gravity.LEFT);
		mImeOptions = typedArray.getInteger(R.styleable.richStyleEdt_imeOptions,
		        EditorInfo.IME_ACTION_DONE);
		mPassword = typedArray.getBoolean(R.styleable.richStyleEdt_password, false);
        mIsSingleLine = typedArray.getBoolean(R.styleable.richStyleEdt_singleLine, false);
        mEditable = typedArray.getBoolean(R.styleable.richStyleEdt_editable, false);
		typedArray.recycle();
	}
	/**
	 * 填充
	 * 
	 * @param context
	 */
	private void inflaterView(Context context) {
		// The layout is inflated without a parent and then added with MATCH_PARENT on both axes,
		// so it fills this LinearLayout.
		View view = View.inflate(context, R.layout.rich_style_edit_text, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void initStatus() {
		editText = (EditText) findViewById(R.id.my_edit);
		leftImageView = (ImageView) findViewById(R.id.my_left_icon);
		rightImageView = (ImageView) findViewById(R.id.my_right_icon);
		rightBottomImageView = (ImageView) findViewById(R.id.my_right_bottom_img);
		mLeftTextView = (TextView) findViewById(R.id.tv_left_text);
		mRightTextView = (TextView) findViewById(R.id.tv_right_text);

		// A label with empty or missing text takes no space; a colour of 0 keeps the layout's own
		// colour.
		if (!TextUtils.isEmpty(mLeftText)) {
			mLeftTextView.setText(mLeftText);
			if (mLeftTextColor != 0) {
				mLeftTextView.setTextColor(mLeftTextColor);
			}

		} else {
			mLeftTextView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mRightText)) {
			mRightTextView.setText(mRightText);
			if (mRightTextColor != 0) {
				mRightTextView.setTextColor(mRightTextColor);
			}
		} else {
			mRightTextView.setVisibility(View.GONE);
		}

		if (mLeftIcon != null) {
			leftImageView.setVisibility(View.VISIBLE);
			leftImageView.setImageDrawable(mLeftIcon);
		} else {
			leftImageView.setVisibility(View.GONE);
		}

		if (mRightIcon != null) {
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setImageDrawable(mRightIcon);
		} else {
			rightImageView.setVisibility(View.GONE);
		}
		
		// Unlike the other icons, this image is not forced to VISIBLE and keeps its layout
		// visibility when an icon is set.
		if(mRightBottomIcon != null){
			rightBottomImageView.setImageDrawable(mRightBottomIcon);
		}else{
			rightBottomImageView.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mHint)) {
			editText.setHint(mHint);
		}

		// With an empty field, the 0 key event is consumed by returning true, so it has no effect;
		// with "5" it passes through and gives "50".
		if (!TextUtils.isEmpty(mInputType) && "number".equals(mInputType)) {
		    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View pView, int pKeyCode, KeyEvent pEvent) {
                    // Because of trim, a field holding only spaces counts as empty, so 0 is
                    // blocked there too.
                    String _EdtContent = ((EditText) pView).getText().toString().trim();
					// 输入框为空时不允许以0开头
					if (pKeyCode == KeyEvent.KEYCODE_0){
                        if(TextUtils.isEmpty(_EdtContent)){
                            return true;
                        }else {
                            return false;
                        }
					}
					return false;
				}
			});
            setOnEdtTextChangeListener(new MyTextWatcher());
		}

		// The text colour is applied only together with initial text. The cursor goes after the
		// last character, so "abc" puts it at 3.
		if (!TextUtils.isEmpty(mText)) {
			editText.setText(mText);
			if(mTextColor != 0){
				editText.setTextColor(mTextColor);
			}
			editText.setSelection(mText.length());
		}
		
		// Gravity.LEFT is also the default, so an unset attribute gives left-aligned, vertically
		// centred text. RIGHT gives right-aligned, centred text, and any other positive value
		// centres both ways.
		if(mTextGravity != null && mTextGravity > 0){
			if(mTextGravity == Gravity.LEFT){
				editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}else if(mTextGravity == Gravity.RIGHT){
				editText.setGravity(Gravity.RIGHT  | Gravity.CENTER_VERTICAL);
			}else {
				editText.setGravity(Gravity.CENTER);
			}
		}
		
		if(mImeOptions != null && mImeOptions > 0){
			editText.setImeOptions(mImeOptions);
		}
		
		// setFilters replaces any filters from the layout; for example, a maxLength of 11 caps
		// input at 11 characters.
		if(maxLength != null && maxLength > 0){
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
		
		// This runs after the number branch, so password wins the input type when both are set,
		// but the number key listener and watcher stay attached.
		if(mPassword){
		    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if(mIsSingleLine){
            editText.setMaxLines(1);
        }
		// Editable defaults to false, so without the attribute the field cannot take focus. The
		// long-click listener returns true to consume the press, so the default long-press
		// handling does not run.
		editText.setFocusable(mEditable);
        if(!mEditable) {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View pView) {
                    return true;
                }
            });
        }
        if (mTextSize >= 0) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}

		// The height is set on the inner layout_container, not on this view, and is truncated to
		// int: 48.7px becomes 48.
		if (mLayoutHeight >= 0) {
			View _View = findViewById(R.id.layout_container);
			ViewGroup.LayoutParams _LayoutParam = _View.getLayoutParams();
			_LayoutParam.height = (int) mLayoutHeight;
			_View.setLayoutParams(_LayoutParam);
		}
	}

	/**
	 * The view is looked up on each call, so this works even before onFinishInflate, because the
	 * child layout is added in the constructor.
	 */
	public EditText getEditText() {
		return (EditText) findViewById(R.id.my_edit);
	}

	/**
	 * Everything inside left_linear is removed and the given view takes its place, filling it.
	 */
	public void setLeftImage(View view) {
		LinearLayout left_linear = (LinearLayout) findViewById(R.id.left_linear);
		left_linear.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		left_linear.addView(view, params);
	}

	public void hideLeftImge() {
		LinearLayout left_linear = (LinearLayout) findViewById(R.id.left_linear);
		left_linear.setVisibility(View.GONE);
	}

	/**
	 * 设置文本编辑框的点击监听器
	 * 
	 * @param pClickListener
	 */
	public void setOnEdtClickListener(OnClickListener pClickListener) {
		// A null listener is ignored, so this cannot clear a listener set earlier.
		if (pClickListener != null) {
			editText.setOnClickListener(pClickListener);
		}
	}
	
	/**
	 * Each call adds another watcher instead of replacing one. It needs editText, which initStatus
	 * assigns.
	 */
	public void setOnEdtTextChangeListener(TextWatcher pWatcher){
		if(pWatcher != null){
			editText.addTextChangedListener(pWatcher);
		}
	}
	/**
	 * 设置光标到文本最后一位
	 */
	public void setSelectionEnd(){
		// Does nothing until initStatus has assigned editText.
		if(editText != null){
			editText.setSelection(editText.getText().toString().length());
		}
	}

    /**
     * Used only in number mode. It empties the field when the value parses to zero or less, such
     * as "0.0".
     */
    private class MyTextWatcher implements TextWatcher {


        public MyTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // setText("") calls this method again with empty text, which this check skips, so
                // the clearing does not loop.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    // Text that is not a number, such as "." alone, throws; the exception is
                    // caught and the text is left unchanged.
                    if (Double.parseDouble(s.toString()) <= 0) {
                        editText.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }


}
