/*
 * Pairs a text field with a clear button that shows only while the field holds text. The attribute
 * constructor inflates the layout into this LinearLayout and wires an internal watcher and the
 * button. It then copies the input type, line and length limits, text appearance, text, hint and
 * colours from the styled attributes. The internal watcher updates the button and forwards each
 * callback to an optional watcher set through setTextWatcher, so callers get events without
 * replacing the button logic.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.res2.Resources2;
import jp.co.welrirel.util.ConstantAliases;

import java.util.HashMap;

public class EditDelText extends LinearLayout {
	private EditText editText = null;

	private ImageView deleteButton = null;

	/**
	 * Optional external watcher; while it is null, events are not forwarded.
	 */
	private TextWatcher textWatcher = null;

	/**
	 * Clearing the editable fires onTextChanged, which then hides the button.
	 */
	private OnClickListener clearClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 入力内容削除ボタン押下時
			if (v.getId() == ConstantAliases.IntAliasGroupH.DEL_EDIT_TEXT_BUTTON) {
				// 入力内容を削除する
				editText.getEditableText().clear();
			}
		}
	};

	private TextWatcher internalTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (textWatcher != null) {
				textWatcher.afterTextChanged(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (textWatcher != null) {
				textWatcher.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field's whole text rather than s. INVISIBLE keeps the button's space, so
			// the field does not shift when it hides.
			String inputText = editText.getText().toString();
			if (inputText.length() > 0) {
				// 入力があれば、入力内容削除ボタンを表示する。
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				// 入力がなければ、入力内容削除ボタンを非表示にする。
				deleteButton.setVisibility(View.INVISIBLE);
			}
			if (textWatcher != null) {
				textWatcher.onTextChanged(s, start, before, count);
			}
		}
	};

	public EditDelText(Context context) {
		super(context);
	}

	/**
	 * Splits on | and ORs the mapped values; text|number gives 1|2 = 3, and unknown parts add
	 * nothing. Returns -1 for null or empty input, which leaves the input type unchanged, and
	 * returns 0 if no part is known.
	 */
	private int parseInputType(String s) {
		int ret = -1;

		if (s != null && s.length() != 0) {
			int tmpRet = 0;
			@SuppressWarnings("serial")
			HashMap<String, Integer> hashMap = new HashMap<String, Integer>() {
				{
					put("text", 1);
					put("number", 2);
					put("phone", 3);
					put("textUri", 0x10);
					put("numberPassword", 0x10);
				}
			};

			for (String part : s.split("\\|")) {
				if (hashMap.containsKey(part)) {
					tmpRet |= hashMap.get(part);
				}
			}
			ret = tmpRet;
		}

		return ret;
	}

	private void initAttributes(Context context, TypedArray a) {
		// レイアウトのインフレート
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this as root, so the children attach here and the lookups below find them.
		inflater.inflate(ConstantAliases.IntAliasGroupJ.EDIT_DEL_TEXT_LAYOUT, this);
		// EditText の取得
		editText = (EditText) findViewById(ConstantAliases.IntAliasGroupH.DEL_EDIT_TEXT);
		editText.addTextChangedListener(internalTextWatcher);
		// 入力内容削除ボタンの取得
		deleteButton = (ImageView) findViewById(ConstantAliases.IntAliasGroupH.DEL_EDIT_TEXT_BUTTON);
		deleteButton.setOnClickListener(clearClickListener);

		if (a != null) {
			if (a.hasValue(Resources2.Styleable.INPUT_TYPE)) {
				int inputType = parseInputType(a.getString(Resources2.Styleable.INPUT_TYPE));
				if (inputType != -1) {
					editText.setInputType(inputType);
				}
			}

			// A value of 1 also turns on single-line mode.
			if (a.hasValue(Resources2.Styleable.MAX_LINES)) {
				int maxLines = a.getInteger(Resources2.Styleable.MAX_LINES, 1);
				editText.setMaxLines(maxLines);
				if (maxLines == 1) {
					editText.setSingleLine(true);
				}
			}

			if (a.hasValue(Resources2.Styleable.MAX_LENGTH)) {
				int maxLength = a.getInteger(Resources2.Styleable.MAX_LENGTH, 1);
				// Replaces any filters already on the field with this single length limit.
				InputFilter[] filter = { new InputFilter.LengthFilter(
						maxLength) };
				editText.setFilters(filter);
			}

			if (a.hasValue(Resources2.Styleable.TEXT_APPEARANCE)) {
				int id = a.getResourceId(
						Resources2.Styleable.TEXT_APPEARANCE, 0);

				// The overload that takes a context is used only below API 23, where the
				// one-argument form does not exist.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					editText.setTextAppearance(context, id);
				} else {
					editText.setTextAppearance(id);
				}
			}

			if (a.hasValue(Resources2.Styleable.TEXT)) {
				editText.setText(a.getString(Resources2.Styleable.TEXT));
			}

			if (a.hasValue(Resources2.Styleable.TEXT_COLOR)) {
				editText.setTextColor(a
						.getColorStateList(Resources2.Styleable.TEXT_COLOR));
			}

			if (a.hasValue(Resources2.Styleable.HINT)) {
				editText.setHint(a.getString(Resources2.Styleable.HINT));
			}

			if (a.hasValue(Resources2.Styleable.HINT_TEXT_COLOR)) {
				editText.setHintTextColor(a
						.getColorStateList(Resources2.Styleable.HINT_TEXT_COLOR));
			}
		}
	}

	public void setTextWatcher(TextWatcher textWatcher) {
		this.textWatcher = textWatcher;
	}

	public EditText getEditText() {
		return this.editText;
	}

	public Editable getText() {
		return this.editText.getText();
	}

	public void setText(CharSequence text) {
		this.editText.setText(text);
	}

	public EditDelText(Context context,
			@Nullable
			AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read from the EDIT_TEXT_ATTRS set and indexed by the Resources2.Styleable
		// constants.
		TypedArray a = context.obtainStyledAttributes(attrs,
				Resources2.Styleable.EDIT_TEXT_ATTRS);

		initAttributes(context, a);
	}
}
