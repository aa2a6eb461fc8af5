/*
 * A settings row built by inflating a layout with a left icon, a title and a right icon into this
 * LinearLayout. setItem then fills the title and the left icon from resource ids.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.watch.R;

public class SettingListItem extends LinearLayout{
    ImageView icon=null;
    TextView textView=null;
    ImageView rightIcon=null;

    Context context;
    View rootView;
    /**
     * This constructor inflates nothing and leaves the child views null; setItem relies on the
     * two-argument constructor.
     */
    public SettingListItem(Context context) {
        super(context);
    }

    public SettingListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated children into this layout, and the returned root is
        // this layout, so the lookups below search it.
        this.rootView = layoutInflater.inflate(R.layout.list_item_settings, this, true);
        initViews();
    }

    private void initViews(){
        textView=(TextView)rootView.findViewById(R.id.settings_id_text);
        icon=(ImageView)rootView.findViewById(R.id.settings_id_icon);
        rightIcon=(ImageView)rootView.findViewById(R.id.settings_right_icon);
    }

    /**
     * Both arguments are resource ids: a string for the title and a drawable for the icon.
     */
    public void setItem(int title,int icon){
        textView.setText(title);
        this.icon.setImageResource(icon);
    }
}
