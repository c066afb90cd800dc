/*
 * The status text and progress bar are created in the constructor as the first children, and every
 * other child counts as content. Each state goes through show(), which sets the visibility of the
 * content, the progress bar and the status text; the status caption and top image come from
 * resource ids, where 0 means none. When a content source is set, showContent shows the empty
 * caption and image whenever the source has no rows.
 */
package com.goinnovo.sdk.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.republicsupplyco.oetouch.R;

/**
 * Hosts a content view (its children from the layout) and switches it with a loading indicator,
 * an empty caption and image, or an error message.
 */
public class ContentHost extends FrameLayout {

    private final TextView statusView;
    private final ProgressBar progressView;
    private Adapter contentSource;
    private int emptyCaption;
    private int emptyImage;
    private boolean contentShown;

    public ContentHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        statusView = new TextView(context);
        statusView.setId(android.R.id.empty);
        statusView.setGravity(Gravity.CENTER);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressView = new ProgressBar(context);
        progressView.setId(android.R.id.progress);
        addView(progressView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Starts in the content state, with the status view hidden because no source is set yet.
        showContent();
    }

    public void setEmptyCaption(int captionId) {
        emptyCaption = captionId;
    }

    public void setEmptyImage(int imageId) {
        emptyImage = imageId;
    }

    // The empty caption and image follow the source's rows while the content is shown.
    public void setContentSource(Adapter source) {
        contentSource = source;
        source.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Refreshes only in the content state, so a data change during loading or after an
                // error does not replace that state.
                if (contentShown)
                    showContent();
            }
        });
        showContent();
    }

    public void showLoading() {
        show(false, true, 0, 0);
    }

    public void showContent() {
        // Without a source, the content is never treated as empty. For example, a source with no
        // rows, caption X and image 0 shows the content plus the caption.
        boolean empty = contentSource != null && contentSource.isEmpty();
        show(true, false, empty ? emptyCaption : 0, empty ? emptyImage : 0);
    }

    public void showLoadError() {
        setContentLoadingFailed(R.string.msg_load_error);
    }

    public void setContentLoadingFailed(int messageId) {
        show(false, false, messageId, 0);
    }

    private void show(boolean content, boolean loading, int captionId, int imageId) {
        contentShown = content;
        // Children added from the layout after construction are caught by this loop, so all of
        // them are shown or hidden together.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != statusView && child != progressView)
                child.setVisibility(content ? VISIBLE : GONE);
        }

        progressView.setVisibility(loading ? VISIBLE : GONE);
        // Image id 0 also clears any drawable left from an earlier state.
        statusView.setVisibility(captionId != 0 || imageId != 0 ? VISIBLE : GONE);
        statusView.setText(captionId != 0 ? getResources().getText(captionId) : null);
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0, 0);
    }
}
