/*
 * Turns a keypad screen into a four-operation calculator for entering a payment amount, and then
 * forwards that amount. Digit keys build the operand being typed in tempInputBuffer. Operator keys
 * move it into result and into expression, the text shown before the operand, and remember the
 * pending operator's view id in operatorId. calculate applies the pending operator when a second
 * operand and another operator or equals arrive. The confirm key first evaluates any pending
 * operation, then validates the shown number and hands it on. A text watcher resizes the display
 * font as its text grows.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionTransInfo;
import com.fenvetix.cashier.ui.phone.merchantrecharege.MerchantRechargeTransInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class FenvetixAmoutInputActivity extends BaseActivity {
	private TextView calculateResult;
	private TextView tvTips;
	/**
	 * View id of the pending operator; 0 means none, and key_equals means the last step was an
	 * evaluation, so the next key press starts from a cleared keypad.
	 */
	private int operatorId = 0;
	/**
	 * Left operand or running total as plain digits without commas; empty means no operand has
	 * been taken yet.
	 */
	private String result = "";
	/**
	 * Right operand, copied from tempInputBuffer just before calculate runs.
	 */
	private String opNum = "";
	/**
	 * Display prefix, the formatted left operand followed by its operator symbol, for example
	 * "1,234+".
	 */
	private StringBuffer expression = new StringBuffer();
	/**
	 * Operand currently being typed, without separators; a lone "0" is a placeholder that the next
	 * digit replaces.
	 */
	private StringBuffer tempInputBuffer;
	/**
	 * 标记为最大长度时的大小（与最大长度对应的大小，也就是默认的text size）
	 */
	private float maxTextSize;
	/**
	 * 长度可显示的最大长度个数
	 */
	private int maxLengthOfMaxSize;

	/**
	 * Static flag checked in onResume: when true the keypad is reset once and the flag is cleared.
	 */
	public static boolean ifClean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_amount_input"));
		initUI();
	}

	@Override
	protected void initUI() {
		initNavigation();
		tempInputBuffer = new StringBuffer();
		calculateResult = (TextView) findViewById(getId("shoudan_calculator_rslt"));
		calculateResult.setText("0");
		// The size after the initial text is the largest font that autoAdaptTextSize will restore.
		maxTextSize = calculateResult.getPaint().getTextSize();
		// 计算显示区域可显示的最大长度（单位字符占一个位置）
		maxLengthOfMaxSize = getMaxTextLength();
		addTextWatcher();

		findViewById(getId("key_confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Evaluates a pending operation first, so that "12+3" becomes "15" before the
				// amount is read; this is skipped when the last key was already equals.
				if (getId("key_equals") != operatorId) {
					handleOperator(findViewById(getId("key_equals")));
				}

				String formatAmount = calculateResult.getText().toString().replace(",", "");
				// An empty display becomes "0", which the positive-amount check below then
				// rejects.
				if (formatAmount.length() == 0) {
					formatAmount = "0";
				}
				BigDecimal amountBigDecimal;
				try {
					// Rounds half-up to two decimals, so "12.345" becomes 12.35; any text that is
					// not a plain number once commas are removed ends up in the catch block.
					amountBigDecimal = new BigDecimal(formatAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
				} catch (Exception e) {
					CommonUtils2.showMessage("金额错误");
					return;
				}
				if (amountBigDecimal.compareTo(new BigDecimal(0)) <= 0) {
					CommonUtils2.showMessage("金额错误");
					return;
				}

				// The upper bound is inclusive: 9999999.00 passes, and 9999999.01 is rejected.
				if (amountBigDecimal.compareTo(new BigDecimal("9999999")) > 0) {
					CommonUtils2.showMessage("金额过大!");
					return;
				}

				// The trans_info extra must be a PaymentForCallTransInfo, or the cast throws; the
				// amount is stored as a plain string such as "12.35".
				PaymentForCallTransInfo info = (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
				info.setAmount(amountBigDecimal.toPlainString());

				// Only a CollectionTransInfo continues; this activity's own intent, with its
				// extras, is retargeted to CollectionPaymentActivity.
				if (getIntent().getSerializableExtra("trans_info") instanceof CollectionTransInfo) {
					startActivity(getIntent().setClass(FenvetixAmoutInputActivity.this, CollectionPaymentActivity.class));
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ifClean) {
			allClean();
			ifClean = false;
		}
	}

	private void feeQuery(final String amount) {
		TaskRegistry.startTask("feequery", new Runnable() {
			@Override
			public void run() {
				try {
					showProgressDialog(null);
					MerchantRechargeTransInfo transInfo = (MerchantRechargeTransInfo) getIntent().getSerializableExtra("trans_info");
					transInfo.setAmount(amount);
					ApiResult apiResult = BusinessApi2.getInstance().queryFee(transInfo.getInstbill(),
							transInfo.getQuerySid(), transInfo.getAmount(), transInfo.getBillNo(), transInfo.getBmercid());

					if ("0000".equals(apiResult.code)) {
						JSONObject json = (JSONObject) apiResult.payload;
						String fee = CommonUtils2.formatAmount(json.getString("fee"));
						transInfo.setPrice(CommonUtils2.formatAmount(json.getString("price")));
						transInfo.setFee(fee);
						transInfo.setFeeSid(json.getString("sid"));
					} else {
						showToast(apiResult.message);
					}
				} catch (Exception e) {
					showToast("网络连接异常");
				} finally {
					hideProgressDialog();
				}
			}
		});
	}

	/**
	 * Appends zeros to a seven-character test string until its measured width exceeds the view
	 * width, then returns two less than that length. For example, if 12 zeros first overflow, 11
	 * fit and 10 is returned. The smallest possible result is 5.
	 */
	private int getMaxTextLength() {
		float screenWidth = calculateResult.getWidth();

		StringBuffer testStringBuf = new StringBuffer("000000");
		do {
			testStringBuf.append("0");
		} while (calculateResult.getPaint().measureText(testStringBuf.toString()) <= screenWidth);
		return testStringBuf.length() - 2;
	}

	/**
	 * 添加文本变化监听，动态调整文本区域的字体大小
	 */
	private void addTextWatcher() {
		calculateResult.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				autoAdaptTextSize(s.toString());
			}
		});
	}

	/**
	 * 根据文本长度，动态调整文本的字体大小
	 * 
	 * @param currentText
	 */
	private void autoAdaptTextSize(String currentText) {
		// If short text meets a shrunk font, the default size is restored. Otherwise a scratch
		// TextView measures the text and the size drops in 2-pixel steps until the text fits or
		// the size is 30 or below. A start of 31, for instance, ends at 29.
		float screenWidth = calculateResult.getWidth();
		// 判断文本长度是否小于最大长度，并且当前字体大小小于最大的默认字体大小
		if (currentText.length() < maxLengthOfMaxSize && calculateResult.getTextSize() < maxTextSize) {
			calculateResult.getPaint().setTextSize(maxTextSize);
		} else {
			float currentTextSize = calculateResult.getPaint().getTextSize();
			TextView testTextView = new TextView(this);
			testTextView.getPaint().setTextSize(calculateResult.getPaint().getTextSize());
			while (testTextView.getPaint().measureText(currentText) > screenWidth && testTextView.getTextSize() > 30) {
				currentTextSize -= 2;
				testTextView.getPaint().setTextSize(currentTextSize);
			}
			calculateResult.getPaint().setTextSize(currentTextSize);
		}

	}

	public void calculatorItemOnClick(View v) {
		int id = v.getId();
		handleCalculatorItemClick(v);
	}

	private void handleCalculatorItemClick(View v) {
		int viewId = v.getId();
		// After an evaluation, any key starts a new calculation.
		if (getId("key_equals") == operatorId) {
			allClean();
		}
		if (tempInputBuffer.length() == 1 && tempInputBuffer.toString().equals("0")) {
			tempInputBuffer.delete(0, tempInputBuffer.length());
		}
		// 点击的不是清除键和小数点
		if (viewId != getId("key_ac") && viewId != getId("key_dot")) {
			// 判断整数位是否达到8位数
			if (tempInputBuffer.length() > 15) {
				return;
			}
			if (tempInputBuffer.indexOf(".") != -1) {
				if (tempInputBuffer.indexOf(".") > 8) {
					return;
				}
			} else {
				if (tempInputBuffer.length() > 8) {
					return;
				}
			}
		}

		String tag = (String) v.getTag();
		// Only one dot is allowed, and a dot pressed on an empty operand yields "0.".
		if (".".equals(tag)) {
			if (tempInputBuffer.indexOf(".") == -1) {
				if (tempInputBuffer.length() == 0) {
					tempInputBuffer.append("0");
				}				
				tempInputBuffer.append(".");
			}
		} else if ("ac".equals(tag)) {
			allClean();
		} else {
			tempInputBuffer.append(tag);
		}
		calculateResult.setText(expression.toString() + addSeparator(tempInputBuffer.toString()));
	}

	public void calculatorOperator(View v) {
		handleOperator(v);
	}
	
	/**
	 * Returns true only when calculate completes. It returns false on every other path, including
	 * the paths that merely record an operator, edit by deletion, or show an overflow message.
	 */
	private boolean handleOperator(View v) {
		boolean calculateError = false;
		int id = v.getId();
		//如果为等号并且未输入内容不再往下执行动作
		if (id == getId("key_equals")) {
			// Equals does nothing when the display is empty while an operator is pending.
			if (calculateResult.getText().length() == 0 && operatorId != 0) {
				return false;
			}
		}
		//未点击运算符时赋值运算符操作Id
		if (operatorId == 0 || operatorId == getId("key_del")) {
			operatorId = id;

		}
		// 删除
		if (id == getId("key_del")) {
			// Removes the last typed character, and restores the "0" placeholder when nothing at
			// all remains.
			if (tempInputBuffer.length() > 0) {
				tempInputBuffer.deleteCharAt(tempInputBuffer.length() - 1);
				if (expression.length() == 0 && tempInputBuffer.length() == 0) {
					tempInputBuffer.append("0");
				}
				calculateResult.setText(expression.toString() + addSeparator(tempInputBuffer.toString()));
				return false;
			} else {
				// With no operand left, the operator is undone: the trailing symbol is dropped and
				// the left operand moves back into the buffer for editing. For example, "1,234+"
				// becomes the buffer "1234", shown as "1,234".
				result = "";
				operatorId = 0;
				if (expression.length() == 0) {
					allClean();
					return false;
				}
				expression.delete(expression.length() - 1, expression.length());
				tempInputBuffer.append(expression.toString().replace(",", ""));
				expression.delete(0, expression.length());
				calculateResult.setText(addSeparator(tempInputBuffer.toString()));
				return false;
			}

		}

		// 输入第一个数字
		if (result.length() == 0) {
			expression = new StringBuffer();
			expression.append(addSeparator(tempInputBuffer.toString()));
			appendOperator(v);
			calculateResult.setText(expression.toString());
			result = tempInputBuffer.toString();
			tempInputBuffer.delete(0, tempInputBuffer.length());
		} else {
			opNum = tempInputBuffer.toString();
			// An operator pressed with no new operand only replaces the trailing symbol, so
			// "1,234+" followed by "x" becomes "1,234x".
			if (opNum.length() == 0) {				
				operatorId = id;
				appendOperator(v);
				calculateResult.setText(expression);
				return false;
			}

			// 输入=的处理
			if (id == getId("key_equals")) {
				calculateError = calculate(operatorId);
				if (calculateError) {
					operatorId = id;
					appendOperator(v);
					return true;
				}
			} else {				
				calculateError = calculate(operatorId);
				if (calculateError) {
					operatorId = id;
					appendOperator(v);
					calculateResult.setText(expression);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Ignores an empty expression and tags that are not operator symbols; a trailing symbol is
	 * replaced rather than doubled.
	 */
	private void appendOperator(View v) {
		if (expression.length() == 0) {
			return;
		}
		String lastBit = expression.substring(expression.length() - 1, expression.length());
		// 判断输入的是否是运算符
		String tag = (String) v.getTag();
		if (!"-+÷x".contains(tag)) {
			return;
		} else {
			// 判断上次输入的是否是运算符，如果是用当前输入的替换
			if ("-+÷x".contains(lastBit)) {
				expression.delete(expression.length() - 1, expression.length());
				expression.append(tag);
			} else {
				expression.append(tag);
			}
		}

	}

	/**
	 * Resets every piece of state to the "0" starting point, with no operator pending.
	 */
	private void allClean() {
		expression.delete(0, expression.length());
		calculateResult.setText("0");
		operatorId = 0;
		result = "";
		tempInputBuffer.delete(0, tempInputBuffer.length());
		tempInputBuffer.append("0");
		opNum = "";
	}

	/**
	 * 格式化算式结果
	 * 
	 * @param result
	 * @return
	 */
	private String formatResult(String result) {
		// 最多保留5位小数
		DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
		// Null maps to an empty string. Otherwise the pattern keeps at most five fraction digits,
		// drops trailing zeros and uses "." as the decimal mark, so "5.00" gives "5".
		if (result == null) {
			return "";
		}
		return df.format(new BigDecimal(result));
	}

	/**
	 * 删除分隔符,
	 */
	private String deleteSeparator(String num) {
		return num.replace(",", "");
	}

	/**
	 * 添加分割符
	 * 
	 * @param num 需要添加分割符的数
	 * @return 添加分割符的数字
	 */
	private String addSeparator(String num) {

		// Groups the integer part in threes from the right and appends the fraction unchanged, for
		// example "1234567.5" becomes "1,234,567.5".
		int pointLength = 0;
		// 小数点的位置
		if (num.indexOf(".") == -1) {
			pointLength = 0;
		} else {
			pointLength = num.indexOf(".");
		}

		// 带小数时,可直接拿到小数的长度,不带小数时则拿不到
		StringBuffer pointBuf = new StringBuffer();
		if (pointLength > 0) {
			pointBuf.append(num.substring(pointLength, num.length()));
		}

		// 加分割符
		StringBuffer buf = new StringBuffer();
		// 整数位
		char[] numCharArray;
		if (pointLength == 0) {
			numCharArray = num.toCharArray();
		} else {
			numCharArray = num.substring(0, pointLength).toCharArray();
		}

		int len = numCharArray.length;
		int index = 1;
		// The loop walks the digits from the right and inserts a comma after every third one,
		// except in front of the first digit.
		for (int i = len - 1; i >= 0; i--) {

			if (buf.length() == 0) {
				buf.append(numCharArray[i]);

			} else {
				buf.insert(0, numCharArray[i]);
			}
			if (index % 3 == 0 && i != 0) {
				buf.insert(0, ",");
			}
			index++;
		}
		buf.append(pointBuf);

		return buf.toString();
	}

	/**
	 * 运算详情
	 * @param operatorId
	 */
	private boolean calculate(int operatorId) {
		// The previous result is saved in temp so that an overflowing answer can be undone.
		boolean calculateError = false;
		String temp = result;
		if (result == null || result.length() == 0) {
			result = "0";
		}
		result = deleteSeparator(result);
		// 减
		if (operatorId == getId("key_min")) {
			result = formatResult(CalculatorArith.sub(result, opNum));
		} else if (operatorId == getId("key_plus")) {
			// 加
			result = formatResult(CalculatorArith.add(result, opNum));
		} else if (operatorId == getId("key_div")) {
			// 除
			if ("0".equals(opNum)) {
				CommonUtils2.showMessage("除数不能为0");
				allClean();
				calculateError =true;
			} else {
				result = formatResult(CalculatorArith.div(result, opNum));
			}
		} else if (operatorId == getId("key_mul")) {
			// 乘
			result = formatResult(CalculatorArith.mul(result, opNum));
		}
		// Counts the characters before the decimal point; more than 10 keeps the previous result
		// and leaves the display, expression and buffer untouched.
		int resultLength = result.length() == 0 ? 0 : (result.indexOf(".") == -1 ? result.length() : result
				.indexOf("."));
		if (resultLength > 10) {
			result = temp;
			CommonUtils2.showMessage("超出计算长度");
			return false;
		}
		// On success, the formatted result becomes both the display and the new expression, and
		// the buffer is cleared for the next operand.
		expression = new StringBuffer();
		expression.append(addSeparator(result));
		calculateResult.setText(addSeparator(result));
		tempInputBuffer.delete(0, tempInputBuffer.length());

		if (calculateError) {
			allClean();
		}
		return true;
	}

	@Override
	protected void cancelClick() {
		usrCancel();
	}
}
