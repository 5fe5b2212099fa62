package com.lannoria.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lannoria.rendara.R;

public class CheckUtils {

    /**
     * A name is letters of any script, digits, spaces and _ - . ' only; otherwise the reason is
     * toasted and false returned.
     */
    public static boolean verifyNickname(Context context, String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            ToastUtils.showMessage(context, context.getString(R.string.enter_name));
            return false;
        }
        if (!name.matches("[\\p{L}\\p{N} _.'-]+")) {
            ToastUtils.showMessage(context, context.getString(R.string.nickname_invalid));
            return false;
        }
        return true;
    }

    public static boolean EmailFormat(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }
}
