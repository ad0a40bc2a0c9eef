/*
 * Shows a translucent full-screen dialog whose content is one row: a text field with confirm and
 * cancel buttons. It reports what the user does to KYPlatform.callback by numeric code. The
 * constructor only stores settings. onCreate sizes the row from the display, maps the stored mode,
 * flag and return-type codes onto Android input-type and IME-action bits, and after a short delay
 * focuses the field and shows the soft keyboard. Each text change reports the whole text with
 * 10041, confirming reports it with 10042, cancel reports 10046, and an unhandled touch reports
 * its coordinates with 10044; each closing path hides the keyboard and dismisses.
 */
package com.cyrilor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenrelia.KYPlatform;

import java.util.ArrayList;

public class HalfScreenInputDialog extends Dialog {

	private String mTitle;
	private String mMessage;
	private int mScreenHeight;
	private int mScreenWidth;
	private int mPosx;
	private int mPosy;
	private int mFontsize;
	private int mWidth;
	private int mHeight;
	private boolean mIsMultiline;
	
	/**
	 * Params for the whole row: full width, and one ninth of the screen height as measured in
	 * onCreate.
	 */
	private LayoutParams layoutParams;
	
	private final int kEditBoxInputModeAny = 0;                // The user can enter any text, including line breaks.
	private final int kEditBoxInputModeEmailAddr = 1;          // The user can enter an email address.
    private final int kEditBoxInputModeNumeric = 2;            // The user can enter an integer.
    private final int kEditBoxInputModePhoneNumber = 3;        // The user can enter a phone number.
    private final int kEditBoxInputModeUrl = 4;               // The user can enter a URL.
    private final int kEditBoxInputModeDecimal = 5;            // The user can enter a real number.
	private final int kEditBoxInputModeSingleLine = 6;         // The user can enter anything on a single line.
	
    private final int kEditBoxInputFlagPassword = 0;                       // Indicates that the text entered is confidential data that should be obscured whenever possible.
    private final int kEditBoxInputFlagSensitive = 1;                      // Indicates that the text entered is sensitive data that the implementation must never store into a dictionary or table for use in predictive, auto-completing, or other accelerated input schemes. A credit card number is an example of sensitive data.
    private final int kEditBoxInputFlagInitialCapsWord = 2;                // This flag is a hint to the implementation that during text editing, the initial letter of each word should be capitalized.
    private final int kEditBoxInputFlagInitialCapsSentence = 3;            // This flag is a hint to the implementation that during text editing, the initial letter of each sentence should be capitalized.
    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;       // Capitalize all characters automatically.

    private final int kKeyboardReturnTypeDefault = 0;                   // 默认类型
    private final int kKeyboardReturnTypeDone = 1;                      // 完成
    private final int kKeyboardReturnTypeSend = 2;                      // 发送
    private final int kKeyboardReturnTypeSearch = 3;                    // 搜索
    private final int kKeyboardReturnTypeGo = 4;                        // 前往

	private int mInputMode;
	private int mInputFlag;
	private int mReturnType;
	/**
	 * Only a positive value installs a length filter; 0 or a negative value leaves the length
	 * unlimited.
	 */
	private int mMaxLength;
	
	/**
	 * Static, so it is shared by every dialog and holds the activity from the most recently
	 * constructed EditBoxMessage.
	 */
	private static Activity mActivity;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
	private boolean mIsSoftKeyboardShowing;
	/**
	 * Created in onCreate, so adding or removing a listener works only after onCreate has run.
	 */
	private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners;
	private EditText mInputEditText;
	private Button btnDone, btnCancel;
	
	/**
	 * Input-type bits chosen from the mode code and OR-ed with mInputFlagConstraints; they stay 0
	 * when the code matches no case.
	 */
	private int mInputModeConstraints;
	private int mInputFlagConstraints;
	
    /**
     * Builds no views; the theme gives a full-screen, translucent window without a title, and
     * onCreate reads the stored values.
     */
    public HalfScreenInputDialog(Context context,String title,String content,int inputMode,int inputFlag,int returnType,int maxLength,int posx,int posy,int fontsize,int width,int height){
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        /**
         * 高度至少为字体大小的5倍
         */
        if(height <= (fontsize * 5)) {
        	// Example: fontsize 20 and height 80 gives 100; a height of exactly 100 is also set to
        	// 100, because the test uses <=.
        	height = fontsize * 5;
        }
        mTitle = title;
        mMessage = content;
        mInputMode = inputMode;
        mInputFlag = inputFlag;
        mReturnType = returnType;
        mMaxLength = maxLength;
        mPosx = posx;
        mPosy = posy;
        mFontsize = fontsize;
        mWidth = width;
        mHeight = height;
    }

	/**
	 * Null is ignored; the same listener can be added more than once, since the ArrayList does not
	 * check for duplicates.
	 */
	public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
    	if(listener != null) {
    		mKeyboardStateListeners.add(listener);    		
    	}
    }
	
	/**
	 * Removes only the first matching entry when a listener was added twice.
	 */
	public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
		if(listener != null) {
			mKeyboardStateListeners.remove(listener);    		
		}
	}
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       
    	// The display size saved here is the baseline that resizeEditText and the layout listener
    	// compare against.
    	WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		int editTextMarginRight = 20;
		int padding1 = 2 * dm.widthPixels/9;								// 两个按钮各占屏宽1/9
		// Example with a 1080-pixel-wide screen: the buttons get 120 each (240 together), the
		// field gets 1080 - 240 - 20 = 820, and the 20 covers the two 10-pixel left margins, so
		// 820 + 130 + 130 = 1080.
		int editTextWidth = dm.widthPixels - padding1 - editTextMarginRight;
		// Example: a 1920-pixel-high screen gives a row 213 pixels high.
		int lineHeight = dm.heightPixels/9;

		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
        
        
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        mInputEditText = new EditText(getContext());
        
        LayoutParams inputEditTextLayoutParams = new LayoutParams(editTextWidth, LayoutParams.MATCH_PARENT);
        
        LayoutParams btnDoneLayoutParams = new LayoutParams(dm.widthPixels/9, LayoutParams.MATCH_PARENT);
        btnDoneLayoutParams.setMargins(10, 0, 0, 0);
        
        LayoutParams btnCancelLayoutParams = new LayoutParams(dm.widthPixels/9, LayoutParams.MATCH_PARENT);
        btnCancelLayoutParams.setMargins(10, 0, 0, 0);
        
        
        mInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        mInputEditText.setSingleLine();
        
        // Create Done button
        btnDone = new Button(getContext());
        btnDone.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm reports the current text with code 10042, the same code the editor
				// action uses.
				KYPlatform.callback(10042, mInputEditText.getText().toString());
				closeKeyboard();
				dismiss();
			}
        });
        btnDone.setText("确认");
        
        // Create cancel button
        btnCancel = new Button(getContext());
        // Cancel drops whatever was typed and reports an empty string.
        btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				KYPlatform.callback(10046, "");
				closeKeyboard();
				dismiss();
			}
        });
        btnCancel.setText("取消");
        
        
        layout.addView(mInputEditText, inputEditTextLayoutParams);
        layout.addView(btnDone, btnDoneLayoutParams);
        layout.addView(btnCancel, btnCancelLayoutParams);
        
        setContentView(layout,layoutParams);
        

        mInputEditText.setTextColor(Color.BLACK);
        
        // The initial text is set before the TextWatcher is attached in AddInputEditListener, so
        // it produces no 10041 callback.
        mInputEditText.setText(mMessage);
        
        
        int option = mInputEditText.getImeOptions();
        mInputEditText.setImeOptions(option | EditorInfo.IME_FLAG_NO_EXTRACT_UI);  //不设置这个，横屏情况下，软件盘会占用整个屏幕
        

		// The mode must be resolved first, because the password case in SetInputFlagConstraints
		// reads mInputModeConstraints; only the second setInputType carries both parts. Example:
		// mode 6 with flag 1 gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS.
		SetInputModeConstraints(mInputMode);
		mInputEditText.setInputType(mInputModeConstraints | mInputFlagConstraints);
		SetInputFlagConstraints(mInputFlag);
		mInputEditText.setInputType(mInputFlagConstraints | mInputModeConstraints);

        // Runs after IME_FLAG_NO_EXTRACT_UI is set, and SetInputImeOptions ORs onto the current
        // options, so that flag is kept.
        SetInputImeOptions(mReturnType);
 
        
        if(mMaxLength > 0) {
        	mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }
              
        // 延迟获取焦点并弹出软键盘
        Handler handler = new Handler();
        // The Handler uses the looper of the thread running onCreate. After 200 ms it focuses the
        // field, puts the caret after the last character, resizes if the display changed, and then
        // asks for the keyboard.
        handler.postDelayed(new Runnable() {
            public void run() {
            	mInputEditText.requestFocus();
            	mInputEditText.setSelection(mInputEditText.length());
            	resizeEditText();
            	openKeyboard();	
            }
         }, 200);

        AddInputEditListener();
        
        mIsSoftKeyboardShowing = false;
        mKeyboardStateListeners = new ArrayList<OnSoftKeyboardStateChangedListener>();
        // Diff is the saved screen height minus the visible frame height; for example, 1920 -
        // (1100 - 0) = 820 while the keyboard covers the bottom. The value is only logged.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener(){  
        	  
            @Override  
            public void onGlobalLayout() {  
                //获取窗口可见区域  
                final Rect rect = new Rect();  
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect); 
                int diffHeight = mScreenHeight - (rect.bottom - rect.top);
                //关键步骤：  
                if(diffHeight != 0) {
                	Log.d("###CommitInput:", "###keyBoardShow height："+String.valueOf(diffHeight));
                }
            }  
        }; 
        
        // Registered on the decor view, so it fires on every layout pass of the dialog window.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener); 
    }

	/**
	 * A code that matches no case leaves mInputModeConstraints at its previous value.
	 */
	private void SetInputModeConstraints(int inputMode){
		switch(inputMode)
		{
			case kEditBoxInputModeAny:
				// Mode 0 is the only mode that adds the multi-line flag, so line breaks are
				// allowed only here.
				mInputModeConstraints = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
				break;

			case kEditBoxInputModeEmailAddr:
				mInputModeConstraints = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;

			case kEditBoxInputModeNumeric:
				// Signed integers only; the decimal point is allowed only by mode 5.
				mInputModeConstraints = EditorInfo.TYPE_CLASS_NUMBER  | EditorInfo.TYPE_NUMBER_FLAG_SIGNED;
				break;

			case kEditBoxInputModePhoneNumber:
				mInputModeConstraints = EditorInfo.TYPE_CLASS_PHONE;
				break;

			case kEditBoxInputModeUrl:
				mInputModeConstraints = EditorInfo.TYPE_CLASS_TEXT  | EditorInfo.TYPE_TEXT_VARIATION_URI;
				break;

			case kEditBoxInputModeDecimal:
				mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModeSingleLine:
				mInputModeConstraints = EditorInfo.TYPE_CLASS_TEXT;
				break;
			default:
				break;
		}
	}

	/**
	 * A flag code that matches no case leaves mInputFlagConstraints at its previous value; flags
	 * other than password add flag bits to the class the mode chose.
	 */
	private void SetInputFlagConstraints(int inputFlag){
		switch(inputFlag)
		{
			case kEditBoxInputFlagPassword:
				// Only the password case sets a class, and only for text modes: a number mode keeps
				// its class and takes the number password variation. The other flags add flag bits
				// only and depend on the class chosen by the mode.
				if ((mInputModeConstraints & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_NUMBER) {
					// A variation without a class; it becomes a numeric password only once it is
					// OR-ed with the number class from the mode.
					mInputFlagConstraints = EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD;
				} else {
					mInputFlagConstraints = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
				}
				break;
			case kEditBoxInputFlagSensitive:
				mInputFlagConstraints = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				break;
			case kEditBoxInputFlagInitialCapsWord:
				mInputFlagConstraints = EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS;
				break;
			case kEditBoxInputFlagInitialCapsSentence:
				mInputFlagConstraints = EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;
			case kEditBoxInputFlagInitialCapsAllCharacters:
				mInputFlagConstraints = EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
			default:
				break;
		}
	}

	/**
	 * Both the default code 0 and the send code 2 give IME_ACTION_SEND, and any unknown code gives
	 * IME_ACTION_NONE.
	 */
	private void SetInputImeOptions(int ReturnType){

		int option = mInputEditText.getImeOptions();

		switch(ReturnType)
		{
			case kKeyboardReturnTypeDefault:
				mInputEditText.setImeOptions(option | EditorInfo.IME_ACTION_SEND);
				break;
			case kKeyboardReturnTypeDone:
				mInputEditText.setImeOptions(option | EditorInfo.IME_ACTION_DONE);
				break;
			case kKeyboardReturnTypeSend:
				mInputEditText.setImeOptions(option | EditorInfo.IME_ACTION_SEND);
				break;
			case kKeyboardReturnTypeSearch:
				mInputEditText.setImeOptions(option | EditorInfo.IME_ACTION_SEARCH);
				break;
			case kKeyboardReturnTypeGo:
				mInputEditText.setImeOptions(option | EditorInfo.IME_ACTION_GO);
				break;
			default:
				mInputEditText.setImeOptions(option | EditorInfo.IME_ACTION_NONE);
				break;
		}
	}

	/**
	 * Compares the current display with the size saved in onCreate. Example: rotating from
	 * 1080x1920 to 1920x1080 sets the field to 1920 wide and 120 high, while the buttons keep
	 * their params.
	 */
	private void resizeEditText() {
		WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics   dm = new   DisplayMetrics();     
		manager.getDefaultDisplay().getMetrics(dm);
		
		if(mScreenWidth != dm.widthPixels 
				|| mScreenHeight != dm.heightPixels) {		// 屏幕长宽变化了就重新调整输入框长度
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mInputEditText.getLayoutParams();  
			layoutParams.width = dm.widthPixels;  
			layoutParams.height = dm.heightPixels/9;
			mInputEditText.setLayoutParams(layoutParams);  
		}
	}

	private void AddInputEditListener() {
        
      //注册监听输入  
    	mInputEditText.addTextChangedListener(new TextWatcher(){  
    	  
            @Override  
            public void afterTextChanged(Editable s) {  
            }  
    
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
    
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {
            	// Sends the full current text after every change, not just the changed part, so
            	// the receiver always holds the whole string.
            	KYPlatform.callback(10041, s.toString());
        		Log.d("###InputMessageTextChanged:", "" + s.toString());
            }  	        
    	});
    	
    	// 回车回调
    	mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	    	Log.i("FNSDKUnity","key"+ actionId + " ");
    	        if (actionId == EditorInfo.IME_NULL) {
    	            // IME_NULL comes with a KeyEvent for a hardware Enter key. Only the key-down
    	            // (ACTION_DOWN) commits, so Enter commits once and not again on key-up. A null
    	            // event is ignored.
    	            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
    	                return false;
    	            }
    	        }
    	        // Every action id other than IME_NULL commits directly: Done, Send, Search, Go or
    	        // none.
    	        KYPlatform.callback(10042, mInputEditText.getText().toString()); 
    	        Log.d("###CommitInput:", "" + mInputEditText.getText().toString());
    	        // The keyboard is hidden while the field is still attached, so its window token is
    	        // still available.
    	        closeKeyboard();
				dismiss();
    	        return true;
    	    }
    	});
	}
	/**
	 * Dialog calls this for touches that no view in the window handled. Coordinates are truncated
	 * to int, so a touch at (350.7, 1200.2) reports "350_1200", and the callback is sent after the
	 * dialog is dismissed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {  
		Log.i("FNSDKUnity", "pos x:" + (int) event.getX() + ", y:" + (int) event.getY());  
		
		int posx = (int) event.getX();
		int posy = (int) event.getY();
		
		closeKeyboard();
		this.dismiss();  
		KYPlatform.callback(10044, posx + "_" + posy);
		Log.d("###OnInputClick(xy):", posx + "_" + posy);
		return super.onTouchEvent(event);  
    }

	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0);
	}


	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, which is why each closing path calls this before dismiss.
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}


    public interface OnSoftKeyboardStateChangedListener {
    	
        /**
         * Receives whether the keyboard is open and its height in pixels.
         */
        public void OnSoftKeyboardStateChanged(boolean IsOpen, int keyBoardHeight);
    }
    
	/**
	 * Carries one set of dialog settings, so a request can be posted as a Message object.
	 */
	public static class EditBoxMessage  {
		
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		public int posx;
		public int posy;
		public int size;
		public int width;
		public int height;
		public EditBoxMessage(Activity activity, String content, int inputMode, int inputFlag, int returnType, int maxLength, int posx, int posy, int size, int width, int height){
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
			this.posx = posx;
			this.posy = posy;
			this.size = size;
			this.width = width;
			this.height = height;
			// Writes the outer class's static field, so each new message replaces the activity for
			// all dialogs.
			mActivity = activity;
		}
	}

}
