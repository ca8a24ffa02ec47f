/*
 * Builds a vertical pair of single-line text fields in code: an email field above a password
 * field, each with a fixed resource id so other code can find it. Callers reach the fields through
 * the two getters. setShowType hides the password field for any type other than TYPE_SIGN, and
 * goneEditBg removes the underline background from both fields.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xlyne.IVE.R;

/** 邮箱 + 密码输入框; TYPE_SIGN 两个都显示, TYPE_EMAIL 只显示邮箱 */
public class EditUnitLayout extends LinearLayout {
    public static final int TYPE_SIGN = 0;
    public static final int TYPE_EMAIL = 1;

    private final EditText editTextSignEmail;
    private final EditText editTextSignPassword;
    /**
     * Starts at TYPE_SIGN, which matches the constructor leaving both fields visible; only
     * setShowType changes it.
     */
    private int showType = TYPE_SIGN;

    public EditUnitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editTextSignEmail = new EditText(context);
        editTextSignEmail.setId(R.id.et_sign_email);
        editTextSignEmail.setHint(R.string.s_email);
        editTextSignEmail.setSingleLine();
        editTextSignEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editTextSignPassword = new EditText(context);
        editTextSignPassword.setId(R.id.et_sign_password);
        editTextSignPassword.setHint(R.string.s_password);
        editTextSignPassword.setSingleLine();
        editTextSignPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(editTextSignEmail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(editTextSignPassword, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditTextSignEmail() {
        return editTextSignEmail;
    }

    public EditText getEditTextSignPassword() {
        return editTextSignPassword;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
        // Any value other than TYPE_SIGN, not only TYPE_EMAIL, sets GONE, so the password field
        // takes up no space.
        editTextSignPassword.setVisibility(showType == TYPE_SIGN ? View.VISIBLE : View.GONE);
    }

    /** 去掉输入框的背景 (下划线) */
    public void goneEditBg() {
        editTextSignEmail.setBackground(null);
        editTextSignPassword.setBackground(null);
    }
}
