/*
 * Binds the views of the activity_integral_system layout once, so the points hub page reaches its
 * back button and its seven option cards through fields instead of repeated lookups. inflate
 * builds the view tree without a parent and hands it to the private constructor, which looks up
 * every child by id. getRoot then returns that same tree, for example for setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.norbelia.total.R;

/**
 * View binding of activity_integral_system: the points hub's back button and cards.
 */
public final class ActivityIntegralSystemBinding implements ViewBinding {
    private final LinearLayout root;
    public final LinearLayout llContent;
    public final ImageView ivBack;
    public final CardView cvAiIntegral;
    public final CardView cvAiIntegralDetail;
    public final CardView cvAiExchangeVip;
    public final CardView cvAiGift;
    public final CardView cvAiOrderList;
    public final CardView cvAiShippingAddress;
    public final CardView cvAiSupport;

    private ActivityIntegralSystemBinding(LinearLayout root) {
        this.root = root;
        // llContent and root refer to the same LinearLayout, so changes made through either field
        // touch the outermost view.
        llContent = root;
        ivBack = root.findViewById(R.id.iv_back);
        cvAiIntegral = root.findViewById(R.id.cv_ai_integral);
        cvAiIntegralDetail = root.findViewById(R.id.cv_ai_integral_detail);
        cvAiExchangeVip = root.findViewById(R.id.cv_ai_exchange_vip);
        cvAiGift = root.findViewById(R.id.cv_ai_gift);
        cvAiOrderList = root.findViewById(R.id.cv_ai_order_list);
        cvAiShippingAddress = root.findViewById(R.id.cv_ai_shipping_address);
        cvAiSupport = root.findViewById(R.id.cv_ai_support);
    }

    public static ActivityIntegralSystemBinding inflate(LayoutInflater inflater) {
        // The layout's outermost view must be a LinearLayout or this cast throws. With a null
        // parent, that view's layout parameters stay unresolved until it is attached.
        return new ActivityIntegralSystemBinding((LinearLayout) inflater.inflate(R.layout.activity_integral_system, null, false));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
