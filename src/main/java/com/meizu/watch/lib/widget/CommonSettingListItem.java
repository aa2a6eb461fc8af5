/*
 * A settings row built from the common_settings_list_item layout, with a title, an optional detail
 * line, an optional right-hand text, an arrow icon and a check-box switch. The constructor
 * inflates the layout into this view, looks up the child views and then applies the
 * CommentSettingItem attributes. After that, the setters change the texts, the detail line's
 * visibility and the switch's checked state and tag.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.watch.lib.R;

public class CommonSettingListItem extends LinearLayout {
    
    private TextView titleView;
    
    private TextView detailView;
    
    private TextView rightView;
    
    private ImageView arrowIcon;
    
    private CheckBox switchButton;
    
    /**
     * The layout is inflated with attachToRoot true, so this field holds the view itself, which
     * contains the inflated children.
     */
    private View rootView;
    
    public CommonSettingListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // The views must be bound right after inflation because the attribute handling below uses
        // them.
        rootView = inflater.inflate(R.layout.common_settings_list_item, this, true);
        bindViews();
        
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CommentSettingItem);
        
        int titleResId = a.getResourceId(R.styleable.CommentSettingItem_titleText, 0);
        // A missing title attribute leaves whatever text the layout gives the title.
        if (titleResId != 0)
            titleView.setText(titleResId);
        
        int detailResId = a.getResourceId(R.styleable.CommentSettingItem_detailText, 0);
        // The detail and right texts are hidden with GONE when not set, so they take no space.
        // setItemDetail alone does not show a hidden detail line again;
        // setItemDetailVisible(View.VISIBLE) is also needed.
        if (detailResId != 0)
            detailView.setText(detailResId);
        else
            detailView.setVisibility(View.GONE);
        
        int rightResId = a.getResourceId(R.styleable.CommentSettingItem_rightText, 0);
        if (rightResId != 0)
            rightView.setText(rightResId);
        else
            rightView.setVisibility(View.GONE);
        
        // rightStyle defaults to 0. Styles 0 and 1 hide the arrow and the switch with INVISIBLE,
        // so they keep their space. Style 2 shows the switch, and any other value leaves the
        // layout's own visibility.
        switch (a.getInt(R.styleable.CommentSettingItem_rightStyle, 0)) {
        
        case 0:
            arrowIcon.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
            break;
        case 1:
            arrowIcon.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
            break;
        case 2:
            arrowIcon.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        // Recycled only after every attribute has been read.
        a.recycle();
    }

    /**
     * The casts require the layout's views with these ids to be a TextView, an ImageView and a
     * CheckBox.
     */
    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.commontSettingTitle);
        detailView = (TextView) rootView.findViewById(R.id.commontSettingDetail);
        rightView = (TextView) rootView.findViewById(R.id.commontSettingRight);
        arrowIcon = (ImageView) rootView.findViewById(R.id.commontSettingGetInto);
        switchButton = (CheckBox) rootView.findViewById(R.id.commontSettingSwitchButton);
    }
    
    /**
     * 单项设置中的详细信息
     * @param detailStrId
     */
    public void setItemDetail(int detailStrId) {
        detailView.setText(detailStrId);
    }
    
    /**
     * 单项设置中的详细信息
     * @param str
     */
    public void setItemDetail(String str) {

        detailView.setText(str);
    }
    
    /**
     * 单项设置中详细信息的visible
     * @param visibility
     */
    public void setItemDetailVisible(int visibility) {
        detailView.setVisibility(visibility);
    }
    
    /**
     * 右侧提示文字
     * @param rightStrId
     */
    public void setItemRight(int rightStrId) {
        rightView.setText(rightStrId);
    }
    
    /**
     * 右侧提示文字
     * @param str
     */
    public void setItemRight(String str) {
        rightView.setText(str);
    }
    
    /**
     * 单项标题
     * @param itemStrId
     */
    public void setItemTitle(int itemStrId) {
        titleView.setText(itemStrId);
    }
    
    /**
     * 设置switchButton是否激活
     * @param checked
     */
    public void setSwitchButtonChecked(boolean checked) {
        // setChecked notifies any OnCheckedChangeListener on the switch when the state changes, so
        // a listener sees a change made here the same way as a user's tap.
        switchButton.setChecked(checked);
    }
    
    /**
     * 设置switchButton的tag
     * @param tagStr
     */
    public void setSwitchButtonTag(String tagStr) {
        switchButton.setTag(tagStr);
    }

}
