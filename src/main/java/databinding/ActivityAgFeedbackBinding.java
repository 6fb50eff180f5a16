package databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.norbelia.total.R;
import com.norbelia.total.view.round.RoundTextView;

/**
 * View binding of activity_ag_feedback: the views that the feedback screen reads.
 */
public final class ActivityAgFeedbackBinding implements ViewBinding {
    private final LinearLayout root;
    public final Toolbar agToolbar;
    public final Spinner spinnerContactType;
    public final LinearLayout llContactType;
    public final EditText etContent;
    public final EditText etContact;
    public final TextView tvDesc;
    public final TextView tvRequired;
    public final TextView tvCount;
    public final ImageView ivAfb1;
    public final ImageView ivAfb2;
    public final ImageView ivAfb3;
    public final ImageView ivAfb4;
    public final ImageView ivAfb5;
    public final ImageView ivAfbDelete1;
    public final ImageView ivAfbDelete2;
    public final ImageView ivAfbDelete3;
    public final ImageView ivAfbDelete4;
    public final ImageView ivAfbDelete5;
    public final FrameLayout flNext2;
    public final FrameLayout flNext3;
    public final FrameLayout flNext4;
    public final FrameLayout flNext5;
    public final RoundTextView btnSubmit;
    public final LinearLayout llContent;

    private ActivityAgFeedbackBinding(LinearLayout root) {
        this.root = root;
        llContent = root;
        agToolbar = root.findViewById(R.id.ag_toolbar);
        spinnerContactType = root.findViewById(R.id.spinner_contact_type);
        llContactType = root.findViewById(R.id.ll_contact_type);
        etContent = root.findViewById(R.id.et_content);
        etContact = root.findViewById(R.id.et_contact);
        tvDesc = root.findViewById(R.id.tv_desc);
        tvRequired = root.findViewById(R.id.tv_required);
        tvCount = root.findViewById(R.id.tv_count);
        ivAfb1 = root.findViewById(R.id.iv_afb1);
        ivAfb2 = root.findViewById(R.id.iv_afb2);
        ivAfb3 = root.findViewById(R.id.iv_afb3);
        ivAfb4 = root.findViewById(R.id.iv_afb4);
        ivAfb5 = root.findViewById(R.id.iv_afb5);
        ivAfbDelete1 = root.findViewById(R.id.iv_afb_delete1);
        ivAfbDelete2 = root.findViewById(R.id.iv_afb_delete2);
        ivAfbDelete3 = root.findViewById(R.id.iv_afb_delete3);
        ivAfbDelete4 = root.findViewById(R.id.iv_afb_delete4);
        ivAfbDelete5 = root.findViewById(R.id.iv_afb_delete5);
        flNext2 = root.findViewById(R.id.fl_next2);
        flNext3 = root.findViewById(R.id.fl_next3);
        flNext4 = root.findViewById(R.id.fl_next4);
        flNext5 = root.findViewById(R.id.fl_next5);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public static ActivityAgFeedbackBinding inflate(LayoutInflater inflater) {
        return new ActivityAgFeedbackBinding((LinearLayout) inflater.inflate(R.layout.activity_ag_feedback, null, false));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
