/*
 * Collects a six-character verification code. Keystrokes go into et_code, are moved one by one
 * into the codes list, and that list is mirrored into six text views. After each change,
 * refreshCodes redraws the views and notifyListener reports either the full code or an incomplete
 * state to the registered CodeInputListener. The delete key removes the last stored character, and
 * clearCodes resets the views and list without notifying.
 */
package com.baidu.game.publish.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneCodeLayout extends RelativeLayout {

	private Context context;

	private InputMethodManager imm;
	private TextView tv_code_one, tv_code_two, tv_code_three, tv_code_four, tv_code_five, tv_code_six;
	private EditText et_code;
	/** 存储输入的验证码 */
	private List<String> codes = new ArrayList<String>();

	private CodeInputListener inputListener;

	public interface CodeInputListener {

		void onCodeEntered(String code);

		void onCodeIncomplete();

	}

	public PhoneCodeLayout(Context context) {
		super(context);
		this.context = context;
		init();
	};

	public PhoneCodeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	};

	private void init() {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_layout_phone_code_six"), this);

		bindViews(view);
		setListeners();
	}

	private void bindViews(View view) {
		tv_code_one = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_code_one"));
		tv_code_two = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_code_two"));
		tv_code_three = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_code_three"));
		tv_code_four = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_code_four"));
		tv_code_five = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_code_five"));
		tv_code_six = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_code_six"));

		et_code = (EditText) view.findViewById(ResourceUtils.getId(context, "et_code"));
		// Focus is taken at once so typing lands in et_code, and long press is disabled to
		// suppress its long-press menu.
		et_code.requestFocus();
		et_code.setLongClickable(false);
	}

	private void setListeners() {
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// et_code is emptied on every change so it never holds text. That setText
				// re-enters this method with an empty Editable, which the length check stops.
				if (et != null && et.length() > 0) {
					et_code.setText("");
					// Once six characters are stored, further input is dropped.
					if (codes.size() < 6) {
						String value = et.toString().trim();
						if(value.length()>=6){
							// 一次输入了完整的验证码，逐字拆分
							codes = new ArrayList<String>(Arrays.asList(value.substring(0, 6).split("")));
							// On older Java versions, split with an empty pattern returns a
							// leading empty string, giving seven items. Dropping index 0 leaves
							// the six characters.
							if(codes != null && codes.size() > 6){
								codes.remove(0);
							}
						}else{
							for (char c : value.toCharArray()) {
								if (codes.size() < 6) {
									// Example: with four characters stored, input 789 adds 7 and
									// 8, and 9 is dropped once the list is full.
									codes.add(String.valueOf(c));
								}
							}
						}
						refreshCodes();
					}
				}
			}
		});

		et_code.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of delete is handled. It is consumed when a character is
				// removed; otherwise false is returned for default handling.
				if (codes != null && keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (codes.size() > 0) {
						codes.remove(codes.size()-1);
						refreshCodes();
						return true;
					}
				}
				return false;
			}
		});

		et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 隐藏键盘
				hideKeyboard();
				// Every editor action is consumed after the keyboard is hidden.
				return true;
			}
		});
	}

	/**
	 * 刷新codes数据
	 */
	private void refreshCodes() {
		// Slots beyond the list's size are set blank, so removing a character clears its view.
		String code1 = "" , code2 = "",code3="",code4 = "",code5 = "",code6 = "";
		if (codes.size() >= 1) {
			code1 = codes.get(0);
		}if (codes.size() >= 2) {
			code2 = codes.get(1);
		}if (codes.size() >= 3) {
			code3 = codes.get(2);
		}if (codes.size() >= 4) {
			code4 = codes.get(3);
		}if (codes.size() >= 5) {
			code5 = codes.get(4);
		}if (codes.size() >= 6) {
			code6 = codes.get(5);
		}
		tv_code_one.setText(code1);
		tv_code_two.setText(code2);
		tv_code_three.setText(code3);
		tv_code_four.setText(code4);
		tv_code_five.setText(code5);
		tv_code_six.setText(code6);

		notifyListener();
	}

	private void notifyListener() {
		if (inputListener == null) {
			return;
		}

		// Exactly six characters count as complete. Any other size, including after a delete,
		// reports incomplete.
		if (codes.size() == 6) {
			inputListener.onCodeEntered(getPhoneCode());
		} else {
			inputListener.onCodeIncomplete();
		}
	}

	/**
	 * 清空所有输入框的内容
	 */
	public void clearCodes() {
		tv_code_one.setText("");
		tv_code_two.setText("");
		tv_code_three.setText("");
		tv_code_four.setText("");
		tv_code_five.setText("");
		tv_code_six.setText("");
		codes.clear();
		// Emptying et_code re-enters afterTextChanged with empty text, which does nothing, and the
		// listener is not told of the reset.
		et_code.setText("");
	}

	public void setOnInputListener(CodeInputListener listener) {
		this.inputListener = listener;
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideKeyboard() {
		// Only acts while et_code has focus.
		if (imm != null && et_code.isFocused()) {
			imm.hideSoftInputFromWindow(et_code.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public String getPhoneCode(){
		StringBuilder code = new StringBuilder();
		for(String item : codes){
			code.append(item);
		}
		return code.toString();
	}
}
