/*
 * Custom header layout built from XML attributes that exposes a left button, a title and a right
 * button as public fields. The constructor calls initView, whose body is empty, so those three
 * fields are not assigned here.
 */
package nz.co.telsanix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.papay.NavigationActivity;

public class PageHeader extends RelativeLayout {

    NavigationActivity activity = NavigationActivity.instance();
    public ImageButton btnLeft;
    public TextView title;
    public ImageButton btnRight;

    public PageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
    }
}
