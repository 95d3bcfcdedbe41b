/*
 * Stand-in for the ultra pull-to-refresh library's load-more variant (in.srain.cube.views.ptr),
 * which no registry here serves. Written from this app's callers, with only the members they use.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A PtrFrameLayout with a plain text header and footer that tell the pull's state; the header also
 * tells when the screen named by setLastUpdateTimeRelateObject last refreshed in this run.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final Map<String, Long> LAST_UPDATES = new HashMap<>();

    private final TextView mHeader;
    private final TextView mFooter;
    private String mLastUpdateKey;
    private boolean mWasRefreshing;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = newIndicator(context);
        mFooter = newIndicator(context);
        setHeaderView(mHeader);
        setFooterView(mFooter);
        onPullStateChanged(false, false, false);
    }

    private static TextView newIndicator(Context context) {
        TextView v = new TextView(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setGravity(Gravity.CENTER);
        v.setTextSize(14);
        v.setMinHeight((int) (56 * context.getResources().getDisplayMetrics().density));
        return v;
    }

    /** Keys the last-update time shown in the header by the given object's class. */
    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateKey = object.getClass().getName();
        onPullStateChanged(false, false, false);
    }

    @Override
    protected void onPullStateChanged(boolean refreshing, boolean loadingMore, boolean pastThreshold) {
        if (mWasRefreshing && !refreshing && mLastUpdateKey != null) {
            LAST_UPDATES.put(mLastUpdateKey, System.currentTimeMillis());
        }
        mWasRefreshing = refreshing;
        String header = refreshing ? "正在刷新…" : pastThreshold ? "松开刷新" : "下拉刷新";
        Long last = mLastUpdateKey == null ? null : LAST_UPDATES.get(mLastUpdateKey);
        if (last != null) {
            header += "\n上次更新 " + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(last));
        }
        mHeader.setText(header);
        mFooter.setText(loadingMore ? "正在加载…" : pastThreshold ? "松开加载" : "上拉加载更多");
    }
}
