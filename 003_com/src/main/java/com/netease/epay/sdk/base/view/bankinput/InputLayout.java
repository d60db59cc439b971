package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The card-info rows of an add-card page, by type: 2 ID number, 4 name, 5 CVV2, 6 expiry date
 * (click only). Rows are added, then inflate() shows them in order.
 */
public class InputLayout extends LinearLayout {
    public static final int TYPE_ID = 2;
    public static final int TYPE_NAME = 4;
    public static final int TYPE_CVV2 = 5;
    public static final int TYPE_EXPIRE = 6;
    private final List<InputItem> items = new ArrayList<>();

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** A new row of the type; null for an unknown type. */
    public InputItem createItem(int type) {
        InputItemLayout view = new InputItemLayout(getContext());
        switch (type) {
            case TYPE_ID:
                view.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                return new InputItem(type, "证件号", "请输入身份证号", view);
            case TYPE_NAME:
                return new InputItem(type, "姓名", "请输入持卡人姓名", view);
            case TYPE_CVV2:
                view.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                view.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                return new InputItem(type, "安全码", "卡背面后三位数字", view);
            case TYPE_EXPIRE:
                return new InputItem(type, "有效期", "月/年", view);
            default:
                return null;
        }
    }

    public void add(InputItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void add(int type) {
        add(createItem(type));
    }

    /** The added row of the type, or null. */
    public InputItem getItem(int type) {
        for (InputItem item : items) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /** The content of the row of the type (no spaces), or null when there is no such row. */
    public String getContent(int type) {
        InputItem item = getItem(type);
        return item == null ? null : item.view.getContent();
    }

    /** Shows the added rows. */
    public void inflate() {
        removeAllViews();
        for (InputItem item : items) {
            item.apply();
            addView(item.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The button is enabled only while every row has content. */
    public void bindButton(EditBindButtonUtil util) {
        for (InputItem item : items) {
            util.addEditText(item.getEditText());
        }
    }

    public void clear() {
        items.clear();
        removeAllViews();
    }
}
